package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public abstract class ListUtils {

    public interface Filter<T> {
        boolean accept(T item);
    }

    public interface Mapper<T, R> {
        R map(T item);
    }

    /**
     * A new modifiable list holding just the item.
     */
    public static <T> List<T> asList(T item) {
        // Capacity 1 for the single item; the list still grows if more are added.
        List<T> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }

    public static <T> List<T> of(T item) {
        return asList(item);
    }

    /**
     * The size, with null counted as empty.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int getSize(Collection<?> collection) {
        return size(collection);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return size(collection) == 0;
    }

    /**
     * True when index is not a valid position of the list; a null list has none.
     */
    public static boolean isInvalidIndex(List<?> list, int index) {
        return index < 0 || index >= size(list);
    }

    public static boolean isIndexInvalid(List<?> list, int index) {
        return isInvalidIndex(list, index);
    }

    public static boolean isOutOfBounds(List<?> list, int index) {
        return isInvalidIndex(list, index);
    }

    /**
     * The first item the filter accepts, or null.
     */
    public static <T> T find(List<T> list, Filter<? super T> filter) {
        int index = indexOf(list, filter);
        // A non-negative index can only come from a non-null list, so get is reached only then; a
        // null list gives null.
        return index < 0 ? null : list.get(index);
    }

    /**
     * The index of the first item the filter accepts, or -1.
     */
    public static <T> int indexOf(List<T> list, Filter<? super T> filter) {
        // size(list) makes a null list loop zero times. It is read on every pass, so the filter
        // must not change the list.
        for (int i = 0; i < size(list); i++) {
            if (filter.accept(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public static <T, R> List<R> map(List<T> list, Mapper<? super T, ? extends R> mapper) {
        // A null list maps to a new empty list, never null.
        List<R> result = new ArrayList<>(size(list));
        for (int i = 0; i < size(list); i++) {
            result.add(mapper.map(list.get(i)));
        }
        return result;
    }

    /**
     * Removes the items the filter accepts and returns how many were removed.
     */
    public static <T> int removeIf(Collection<T> collection, Filter<? super T> filter) {
        int removed = 0;
        // Removing through the iterator keeps the loop valid; removing through the collection
        // while iterating would break it. The collection must be non-null and support removal.
        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (filter.accept(iterator.next())) {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * Same size and equal items in the same order; two null lists count as the same.
     */
    public static boolean isSame(List<?> a, List<?> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            // Items compare with MusicUtil.isEqual, so null items count as equal to each other.
            if (!MusicUtil.isEqual(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }
}
