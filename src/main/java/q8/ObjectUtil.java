package q8;

/**
 * Null-safe equality.
 */
public class ObjectUtil {

    public static boolean isSame(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
