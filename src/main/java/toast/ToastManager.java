/*
 * show posts to the main thread. There it cancels the last toast, builds a TextView from the
 * builder's text, style and position, and keeps the new toast in the static current field.
 */
package toast;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

import util.MainThread;

/**
 * Shows custom toasts on the main thread, whatever thread asks; a new one replaces the last.
 */
public class ToastManager {
    private static Toast current;

    public static void show(ToastBuilder builder) {
        MainThread.getInstance().post(() -> {
            if (current != null) {
                // The earlier toast is cancelled before the new one is made, so quick calls
                // replace each other.
                current.cancel();
            }
            TextView view = new TextView(builder.context);
            view.setText(builder.text);
            view.setTextColor(Color.WHITE);
            int padding = builder.style.padding;
            // Horizontal padding is twice the vertical: padding 8 gives 16 left and right and 8
            // top and bottom.
            view.setPadding(padding * 2, padding, padding * 2, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(builder.style.backgroundColor);
            background.setCornerRadius(builder.style.cornerRadius);
            view.setBackground(background);
            current = new Toast(builder.context);
            current.setView(view);
            current.setDuration(Toast.LENGTH_SHORT);
            current.setGravity(builder.position.gravity, builder.position.offsetX, builder.position.offsetY);
            current.show();
        });
    }
}
