/*
 * The setters return the builder for chaining, and ToastManager reads the package-private fields
 * directly when it shows the toast.
 */
package toast;

import android.content.Context;

/**
 * A custom toast: its text, style and position; shown by ToastManager.
 */
public class ToastBuilder {
    final Context context;
    CharSequence text;
    ToastStyle style = new ToastStyle();
    ToastPosition position = new ToastPosition();

    public ToastBuilder(Context context) {
        // The application context is kept because the toast is built later on the main thread,
        // after the caller may be gone.
        this.context = context.getApplicationContext();
    }

    public ToastBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public ToastBuilder setStyle(ToastStyle style) {
        this.style = style;
        return this;
    }

    public ToastBuilder setPosition(ToastPosition position) {
        this.position = position;
        return this;
    }
}
