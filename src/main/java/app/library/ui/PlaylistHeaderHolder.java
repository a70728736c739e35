/*
 * Builds the playlist list header: it inflates the header layout, fills its grid through a
 * HeaderGridAdapter and makes the add button open a CreatePlaylistDialog. Once the grid is laid
 * out, and again after each configuration change, highlightLines gives every title the adapter
 * collects the same line count. The owner attaches the view from getView and forwards
 * configuration changes and count updates to the public methods, which hand the grid to the
 * adapter.
 */
package app.library.ui;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.TextView;

import com.eliferun.music.R;
import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import util.ScreenUtil;
import util.ViewUtil;

import app.dialog.CreatePlaylistDialog;

public class PlaylistHeaderHolder implements View.OnClickListener {

    private final BaseActivity activity;
    private final View headerView;
    private final GridView gridView;
    private final TextView artistText;
    private final HeaderGridAdapter adapter;

    public PlaylistHeaderHolder(BaseActivity baseActivity, ViewGroup rootView) {
        this.activity = baseActivity;
        // Inflated with attachToRoot false, so the header is not added to rootView here; the
        // caller places the view returned by getView.
        headerView = baseActivity.getLayoutInflater()
                .inflate(R.layout.layout_playlist_header, rootView, false);

        gridView = (GridView) headerView.findViewById(R.id.playlist_header_grid);
        gridView.setNumColumns(columnCount(baseActivity.getResources().getConfiguration()));
        adapter = new HeaderGridAdapter(activity);
        gridView.setAdapter(adapter);

        artistText = (TextView) headerView.findViewById(R.id.main_list_artist);

        View addButton = headerView.findViewById(R.id.main_playlist_add);
        addButton.setOnClickListener(this);

        // Deferred to pre-draw because a title's line count is only known after it has been laid
        // out.
        ViewUtil.runOnPreDraw(gridView, this::highlightLines);
    }

    private int columnCount(Configuration configuration) {
        // Four columns in landscape, two in portrait.
        return ScreenUtil.isLandscape(configuration) ? 4 : 2;
    }

    // Gives all item titles the same number of lines as the tallest one
    private void highlightLines() {
        // Example: titles with 1, 3 and 2 lines all get setLines(3); if every title fits on one
        // line nothing changes.
        List<TextView> textViews = adapter.collectChecked(gridView);
        int maxLine = 0;
        for (TextView textView : textViews) {
            maxLine = Math.max(maxLine, textView.getLineCount());
        }
        if (maxLine > 1) {
            for (TextView textView : textViews) {
                textView.setLines(maxLine);
            }
        }
    }

    public View getView() {
        return headerView;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (gridView != null) {
            gridView.setNumColumns(columnCount(newConfig));
            // One-shot listener: it removes itself on its first call, and returning false cancels
            // that frame, so the next frame draws the new column count with equalized lines.
            gridView.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            gridView.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            highlightLines();
                            return false;
                        }
                    });
        }
    }

    public void updateOrder(int[] playlistIds) {
        adapter.updateCounts(gridView, playlistIds);
    }

    public void setCount(int itemCount) {
        // Shown in parentheses, e.g. 12 becomes "(12)".
        artistText.setText("(" + itemCount + ")");
    }

    public void updateItem(int pos, int count) {
        adapter.refreshCounts(gridView, pos, count);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_list_banner) {
        } else if (id == R.id.main_playlist_add) {
            CreatePlaylistDialog.newInstance(0)
                    .show(activity.getSupportFragmentManager(), null);
        }
    }

}
