/*
 * Turns a throwable into its full stack trace text through Android's Log helper.
 */
package util;

import android.util.Log;

public class ThrowableUtil {

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
