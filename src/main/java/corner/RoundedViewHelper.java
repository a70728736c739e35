package corner;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view and its children to a rectangle with rounded corners.
 */
public class RoundedViewHelper {

    public static void setRoundRadius(View view, final int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // Read on every outline request, so it uses the view's current size; radius is in
                // pixels.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without this the outline only shapes shadows, and children draw past the corners.
        view.setClipToOutline(true);
    }
}
