package app.entry;

import java.util.Locale;

/**
 * A row of a mixed list of tracks and sets (search results, the hidden folders picker).
 */
public abstract class MusicItem<T> {
    protected final T data;

    protected MusicItem(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /** True for a track, false for a set. */
    public abstract boolean isMusic();

    /** The second line of the row. */
    public abstract String getDescription();

    /** The text a search keyword is matched against. */
    protected abstract String getTitle();

    /** Whether the title or description holds the keyword, ignoring case. */
    public boolean matches(String keyword) {
        // A null or empty keyword matches every row.
        if (keyword == null || keyword.isEmpty()) return true;
        // Both sides are lowercased in the same default locale, so case is ignored.
        String lower = keyword.toLowerCase(Locale.getDefault());
        return contains(getTitle(), lower) || contains(getDescription(), lower);
    }

    private static boolean contains(String text, String lowerKeyword) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(lowerKeyword);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equal only when the same row type wraps equal data, so a track row never equals a set
        // row.
        return data.equals(((MusicItem) o).data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }
}
