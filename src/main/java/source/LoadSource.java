package source;

import com.bumptech.glide.load.DataSource;

/**
 * Where a loaded picture came from, as Glide's DataSource names it.
 */
public enum LoadSource {
    LOCAL, REMOTE, DATA_DISK_CACHE, RESOURCE_DISK_CACHE, MEMORY_CACHE;

    public static LoadSource of(DataSource dataSource) {
        // Matched by constant name, so a DataSource name not listed here throws
        // IllegalArgumentException.
        return valueOf(dataSource.name());
    }
}
