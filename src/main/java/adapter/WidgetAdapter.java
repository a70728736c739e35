/*
 * Inflates one row per widget and binds its title and preview from the WidgetItem's resource ids.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eliferun.music.R;

import ui.adapter.BaseItemAdapter;
import widget.WidgetItem;

/**
 * The widgets to add, each a name over its preview.
 */
public class WidgetAdapter extends BaseItemAdapter {

    public WidgetAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new WidgetHolder(this, inflater.inflate(R.layout.activity_widget_item, parent, false));
    }

    /**
     * One holder type for every row; both views are looked up once and reused on each bind.
     */
    static class WidgetHolder extends BaseItemHolder {
        private final TextView titleView;
        private final ImageView previewView;

        WidgetHolder(BaseItemAdapter adapter, View itemView) {
            super(adapter, itemView);
            titleView = itemView.findViewById(R.id.widget_item_title);
            previewView = itemView.findViewById(R.id.widget_item_preview);
        }

        @Override
        public void bind(Object item) {
            // Every item is cast to WidgetItem, so the adapter must be given only those; the title
            // and image are set straight from resource ids.
            WidgetItem widget = (WidgetItem) item;
            titleView.setText(widget.getTitleRes());
            previewView.setImageResource(widget.getPreviewRes());
        }
    }
}
