package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur by RenderScript; radius must be above 0 and at most 25. Throws
 * RSRuntimeException where RenderScript is not available.
 */
public final class RenderScriptBlur {

    private RenderScriptBlur() {
    }

    /**
     * Returns a blurred ARGB_8888 copy; the bitmap itself is left as it is.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        // The U8_4 blur needs ARGB_8888 allocations, hence the copy for other configs.
        Bitmap input = bitmap.getConfig() == Bitmap.Config.ARGB_8888
                ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        // The context is destroyed in finally, so a failing blur does not keep it open.
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation in = Allocation.createFromBitmap(rs, input);
            Allocation out = Allocation.createFromBitmap(rs, output);
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(radius);
            script.setInput(in);
            script.forEach(out);
            // Copies the blurred allocation back into output's pixels.
            out.copyTo(output);
            in.destroy();
            out.destroy();
            script.destroy();
        } finally {
            rs.destroy();
        }
        return output;
    }
}
