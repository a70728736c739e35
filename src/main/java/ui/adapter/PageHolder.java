package ui.adapter;

import android.view.View;

/**
 * The view of one pager page and the position it shows.
 */
public class PageHolder {
    public final View itemView;
    /**
     * 0 until setPosition is called, so a new holder reports page 0.
     */
    private int position;

    public PageHolder(View itemView) {
        this.itemView = itemView;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
