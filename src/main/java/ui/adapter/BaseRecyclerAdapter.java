package ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the list adapters. A subclass either overrides the RecyclerView methods directly, or
 * gives getDataCount, onCreateHolder and onBindHolder. It also tells the row height of each view
 * type, which the list helpers (the location button) use to place a row.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Number of rows; used when getItemCount is not overridden.
     */
    public int getDataCount() {
        return 0;
    }

    public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // A subclass taking this path must override it; the default gives no holder.
        return null;
    }

    public void onBindHolder(BaseViewHolder holder, int position) {
    }

    /**
     * Height in pixels of a row of the given view type, or 0 when unknown.
     */
    protected int getItemHeight(int viewType) {
        return 0;
    }

    /**
     * Height in pixels of the row at an adapter position, or 0 when unknown.
     */
    public int getItemHeightAt(int position) {
        // Looks up the view type first, so a subclass with several row types only maps each type
        // to a height.
        return getItemHeight(getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast needs every holder to be a BaseViewHolder; a subclass creating other holders
        // overrides onBindViewHolder too.
        onBindHolder((BaseViewHolder) holder, position);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
