package util;

/**
 * Null-safe array helpers.
 */
public abstract class ArrayUtils {

    public static int getLength(Object[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * The first index holding value, or -1.
     */
    public static int indexOf(int[] array, int value) {
        // Unlike getLength, a null array is not accepted here: it throws NullPointerException.
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
