package recycler;

import android.view.ViewGroup;

import ui.adapter.BaseRecyclerAdapter;

/**
 * List adapter whose subclasses make and bind their rows through onCreateItemHolder and
 * onBindItem; the rows are BaseAdapter.BaseViewHolder, the holder of BaseRecyclerAdapter.
 */
public abstract class BaseAdapter extends BaseRecyclerAdapter {

    public abstract BaseViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    public abstract void onBindItem(BaseViewHolder holder, int position);

    @Override
    public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Both base hooks forward to the abstract ones, so subclasses implement only
        // onCreateItemHolder and onBindItem.
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, int position) {
        onBindItem(holder, position);
    }
}
