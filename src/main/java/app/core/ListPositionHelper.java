package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import config.ItemHeightUtil;
import skin.Theme;

/**
 * Maps between adapter positions and data indices of a list that may start with header rows,
 * then a native banner row, then the data, then extra (footer) rows. The banner row is only
 * placed while banners are enabled, ads are on, and the list is not a detail page.
 */
public class ListPositionHelper {

    private Context context;
    private final boolean detailPage;
    private boolean bannerEnabled = true;
    private int headerCount;
    private int extraCount;
    /**
     * Stays -1 until getItemCount runs. isBanner reads it because it gets no data count of its
     * own.
     */
    private int lastDataCount = -1;

    /**
     * @param detailPage true on the pages of one set (an artist, an album, ...), which never show
     *                   a banner row
     */
    public ListPositionHelper(Context context, boolean detailPage) {
        this.context = context;
        this.detailPage = detailPage;
    }

    public void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    /**
     * Returns 1 or 0, read afresh on every call rather than cached.
     */
    private int getBannerCount() {
        return bannerEnabled && !detailPage && ItemHeightUtil.adFlag ? 1 : 0;
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < headerCount;
    }

    /**
     * The banner row directly follows the headers.
     */
    public boolean isBanner(int position) {
        // With an empty list (last getItemCount was 0) there is no banner row.
        return getBannerCount() == 1 && lastDataCount != 0 && position == headerCount;
    }

    /**
     * Whether the position is one of the extra rows after the data.
     */
    public boolean isFooter(int position, int dataCount) {
        // Example: 1 header, a banner and 5 data rows make positions 7 and up the footers.
        return extraCount > 0 && position >= headerCount + (dataCount > 0 ? getBannerCount() : 0) + dataCount;
    }

    /**
     * An empty list has no banner row, so that its empty state shows.
     */
    public int getItemCount(int dataCount) {
        lastDataCount = dataCount;
        // Example: 1 header, banner on, 10 tracks and 1 extra row give 13.
        return headerCount + (dataCount > 0 ? getBannerCount() : 0) + dataCount + extraCount;
    }

    public int getTotalCount(int dataCount) {
        return getItemCount(dataCount);
    }

    /**
     * Data index of an adapter position, or -1 for a header or banner row.
     */
    public int toDataPosition(int position) {
        if (isHeader(position) || isBanner(position)) {
            return -1;
        }
        // Example: with 2 headers and a banner, position 3 is data index 0. Footer positions give
        // indices past the data, so check isFooter first.
        return position - headerCount - getBannerCount();
    }

    public int toListPosition(int position) {
        return toDataPosition(position);
    }

    /**
     * Adapter position of a data index; -1 stays -1.
     */
    public int toAdapterPosition(int index) {
        if (index < 0) {
            return -1;
        }
        // Inverse of toDataPosition: with 2 headers and a banner, index 0 is position 3.
        return index + headerCount + getBannerCount();
    }

    public View inflate(int layoutId) {
        // With a null parent, the layout's root layout params are not applied.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public View inflateLayout(int layoutId) {
        return inflate(layoutId);
    }

    /**
     * Lets go of the context once the list is destroyed; no more rows are inflated after this.
     */
    public void release() {
        context = null;
    }

    /**
     * Holder of the banner row. No ad is ever loaded into it in this build, so its ad container
     * stays collapsed; it only follows the theme.
     */
    public static class NativeBannerViewHolder extends RecyclerView.ViewHolder {

        public NativeBannerViewHolder(View itemView) {
            super(itemView);
        }

        public void bindTheme(Theme theme) {
            itemView.setBackgroundColor(theme.getFillColor());
        }

        public void applyTheme(Theme theme) {
            bindTheme(theme);
        }
    }
}
