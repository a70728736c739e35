package q8;

/**
 * Null-safe array helpers.
 */
public abstract class ArrayUtil {

    public static int length(Object[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * The first index holding value, or -1.
     */
    public static int indexOf(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
