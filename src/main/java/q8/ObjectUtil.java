/*
 * Passes the comparison of any two objects to MusicUtil.isEqual.
 */
package q8;

import util.MusicUtil;

/**
 * Null-safe equality.
 */
public class ObjectUtil {

    public static boolean isSame(Object a, Object b) {
        return MusicUtil.isEqual(a, b);
    }
}
