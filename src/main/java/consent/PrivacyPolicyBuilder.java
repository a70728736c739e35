package consent;

import android.graphics.drawable.Drawable;

/**
 * What the policy screen shows. The four page names come in the order BillingHelper hands them
 * on: setContent the page bundled in the app's assets, setAgreeText its Chinese version,
 * setDisagreeText the web address of the page, setUrl the web address of the Chinese version.
 */
public class PrivacyPolicyBuilder {
    String title;
    String assetPage;
    String assetPageChinese;
    String webPage;
    String webPageChinese;
    Drawable background;
    int textColor;
    int buttonTextColor;

    public PrivacyPolicyBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public PrivacyPolicyBuilder setContent(String assetPage) {
        this.assetPage = assetPage;
        return this;
    }

    public PrivacyPolicyBuilder setAgreeText(String assetPageChinese) {
        this.assetPageChinese = assetPageChinese;
        return this;
    }

    public PrivacyPolicyBuilder setDisagreeText(String webPage) {
        this.webPage = webPage;
        return this;
    }

    public PrivacyPolicyBuilder setUrl(String webPageChinese) {
        this.webPageChinese = webPageChinese;
        return this;
    }

    public PrivacyPolicyBuilder setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public PrivacyPolicyBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public PrivacyPolicyBuilder setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getBackground() {
        return background;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * The address to load: the bundled page when the assets hold it, else the web page; the
     * Chinese versions for a Chinese locale.
     */
    public String getPageUrl(boolean chinese, boolean bundled) {
        if (bundled) {
            return "file:///android_asset/" + (chinese ? assetPageChinese : assetPage);
        }
        return chinese ? webPageChinese : webPage;
    }

    public String getAssetPage(boolean chinese) {
        return chinese ? assetPageChinese : assetPage;
    }
}
