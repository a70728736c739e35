package util;

import java.util.List;

/**
 * List helpers under the names the dialogs use.
 */
public class CollectionUtil {

    /**
     * The first item the filter accepts, or null.
     */
    public static <T> T findFirst(List<T> list, ListUtils.Filter<? super T> filter) {
        // Forwards to ListUtils.find, so both names give the same result.
        return ListUtils.find(list, filter);
    }
}
