package consent;

/**
 * How the consent flow runs: whether to show Google's consent form, and who hears the result.
 */
public class ConsentOptions {
    private boolean showForm;
    private ConsentCallback callback;

    public ConsentOptions setShowForm(boolean showForm) {
        this.showForm = showForm;
        return this;
    }

    public ConsentOptions setCallback(ConsentCallback callback) {
        this.callback = callback;
        return this;
    }

    public boolean isShowForm() {
        return showForm;
    }

    public ConsentCallback getCallback() {
        return callback;
    }
}
