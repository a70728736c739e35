package q8;

import util.ArrayUtils;

/**
 * Null-safe array helpers; the names of util.ArrayUtils used by some screens.
 */
public abstract class ArrayUtil {

    public static int length(Object[] array) {
        // Gives the result of ArrayUtils.getLength, under the name these screens call.
        return ArrayUtils.getLength(array);
    }

    /**
     * The first index holding value, or -1.
     */
    public static int indexOf(int[] array, int value) {
        return ArrayUtils.indexOf(array, value);
    }
}
