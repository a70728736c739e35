/*
 * Watches the attached list's scroll state: when a scroll starts while a row is set, showing is
 * allowed and that row is not fully on screen, the button appears, and when scrolling goes idle a
 * hide is scheduled HIDE_DELAY ms later. A click scrolls the row to about the middle and hides the
 * button at once. The owner must keep setPosition and setAllowShown current; the view only reads
 * them on scroll changes and clicks.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import ui.adapter.BaseRecyclerAdapter;

/**
 * Button that appears while the attached list is scrolled away from the playing row, and a
 * little after; a click scrolls that row to the middle of the list (first collapsing the app bar
 * when asked to, so the row is not covered).
 */
public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {
    /**
     * Milliseconds the button stays after scrolling stops.
     */
    private static final long HIDE_DELAY = 2000;

    private RecyclerView recyclerView;
    private int position = -1;
    private boolean allowShown = true;
    private boolean collapsedAppBar;
    /**
     * A single Runnable instance, so removeCallbacks can cancel whichever hide is pending.
     */
    private final Runnable hideTask = () -> setVisibility(GONE);

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Each stop restarts the countdown, so the button stays for the full delay after the
            // last scroll.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                removeCallbacks(hideTask);
                postDelayed(hideTask, HIDE_DELAY);
            } else if (allowShown && position >= 0 && !isPositionVisible()) {
                // A new scroll cancels a hide still pending from the previous one, so the button
                // does not vanish mid-scroll.
                removeCallbacks(hideTask);
                setVisibility(VISIBLE);
            }
        }
    };

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        setOnClickListener(this);
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        // Re-attaching moves the scroll listener, so only one list drives the button at a time.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void attach(RecyclerView recyclerView) {
        attachRecyclerView(recyclerView);
    }

    public void detachRecyclerView(RecyclerView recyclerView) {
        // The listener always leaves the given list, but state is cleared only when it is the one
        // attached.
        recyclerView.removeOnScrollListener(scrollListener);
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
            setVisibility(GONE);
        }
    }

    public void detach(RecyclerView recyclerView) {
        detachRecyclerView(recyclerView);
    }

    /**
     * Adapter position of the playing row, or -1 for none.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        // Disallowing hides at once; allowing again shows nothing until the next scroll.
        if (!allowShown) {
            setVisibility(GONE);
        }
    }

    public void setCollapsedAppBar(boolean collapsedAppBar) {
        this.collapsedAppBar = collapsedAppBar;
    }

    /**
     * Only fully visible rows count, so a half-shown playing row still brings up the button; other
     * layout managers always count as not visible.
     */
    private boolean isPositionVisible() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return false;
        }
        LinearLayoutManager linear = (LinearLayoutManager) manager;
        return position >= linear.findFirstCompletelyVisibleItemPosition()
                && position <= linear.findLastCompletelyVisibleItemPosition();
    }

    @Override
    public void onClick(View v) {
        if (recyclerView == null || position < 0) {
            return;
        }
        if (collapsedAppBar) {
            collapseAppBar();
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            // Row height comes from the adapter when it is a BaseRecyclerAdapter, else from the
            // first child on screen, else stays 0.
            int rowHeight = 0;
            if (recyclerView.getAdapter() instanceof BaseRecyclerAdapter) {
                rowHeight = ((BaseRecyclerAdapter) recyclerView.getAdapter()).getItemHeightAt(position);
            }
            // The offset (list height - row height) / 2 centers the row: a 1200 px list and 160 px
            // row put its top 520 px down.
            if (rowHeight == 0 && recyclerView.getChildCount() > 0) {
                rowHeight = recyclerView.getChildAt(0).getHeight();
            }
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, (recyclerView.getHeight() - rowHeight) / 2);
        } else {
            recyclerView.scrollToPosition(position);
        }
        // Cancels a pending hide so it cannot fire after the button is already gone.
        removeCallbacks(hideTask);
        setVisibility(GONE);
    }

    /**
     * Collapses the AppBarLayout of the CoordinatorLayout the list is in.
     */
    private void collapseAppBar() {
        ViewParent parent = recyclerView.getParent();
        // Walks up until the first CoordinatorLayout or a parent that is not a ViewGroup, where
        // the search stops without collapsing anything.
        while (parent instanceof ViewGroup && !(parent instanceof CoordinatorLayout)) {
            parent = parent.getParent();
        }
        if (parent instanceof CoordinatorLayout) {
            ViewGroup coordinator = (ViewGroup) parent;
            // Every AppBarLayout directly inside that coordinator is collapsed with animation.
            for (int i = 0; i < coordinator.getChildCount(); i++) {
                if (coordinator.getChildAt(i) instanceof AppBarLayout) {
                    ((AppBarLayout) coordinator.getChildAt(i)).setExpanded(false, true);
                }
            }
        }
    }
}
