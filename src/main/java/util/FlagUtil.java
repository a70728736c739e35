/*
 * Flags are bits of an int; hasFlag needs every bit of flag set, so a flag of 0 always counts as
 * present.
 */
package util;

/**
 * Bit flag helpers.
 */
public class FlagUtil {

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    public static int addFlags(int flags, int... added) {
        for (int flag : added) {
            flags |= flag;
        }
        return flags;
    }

    public static int removeFlag(int flags, int flag) {
        return flags & ~flag;
    }
}
