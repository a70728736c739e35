package util;

import error.LoadException;

public class ExceptionUtil {

    /**
     * The failure's message with its causes, for the log.
     */
    public static String getMessage(LoadException e) {
        // A null failure logs as the text "null" instead of throwing.
        return e == null ? "null" : ThrowableUtil.getStackTraceString(e);
    }
}
