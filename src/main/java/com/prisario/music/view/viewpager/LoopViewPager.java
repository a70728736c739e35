package com.prisario.music.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager that wraps around: swiping past the last page shows the first one and back. The
 * adapter given to setAdapter counts the real pages; with two or more pages the pager shows a copy
 * of the last page before the first and of the first after the last, and jumps from a copy to the
 * real page once the scroll settles. Positions in and out (getCurrentItem, setCurrentItem,
 * listeners) are real positions. While disabled it can't be swiped.
 */
public class LoopViewPager extends ViewPager {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * @param fromUser false when the page was changed by setCurrentItem
         */
        void onPageSelected(int position, boolean fromUser);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private LoopAdapter loopAdapter;
    private boolean changingInCode;
    private int realPosition = -1;

    private final ViewPager.OnPageChangeListener innerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int real = toReal(position);
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageScrolled(real, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int real = toReal(position);
            if (real != realPosition) {
                realPosition = real;
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageSelected(real, !changingInCode);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == SCROLL_STATE_IDLE && loopAdapter != null) {
                // Settled on a copy: jump to the real page, which looks the same.
                int inner = LoopViewPager.super.getCurrentItem();
                int target = loopAdapter.toInner(loopAdapter.toReal(inner));
                if (inner != target) {
                    changingInCode = true;
                    LoopViewPager.super.setCurrentItem(target, false);
                    changingInCode = false;
                }
            }
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(innerListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (loopAdapter != null) {
            loopAdapter.release();
        }
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        realPosition = -1;
        super.setAdapter(loopAdapter);
        setCurrentItem(0, false);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getCurrentItem() {
        return toReal(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        changingInCode = true;
        super.setCurrentItem(loopAdapter == null ? item : loopAdapter.toInner(item), smoothScroll);
        changingInCode = false;
    }

    private int toReal(int inner) {
        return loopAdapter == null ? inner : loopAdapter.toReal(inner);
    }

    /**
     * After the real adapter changed, goes back to the same real page, clamped to the new count.
     */
    private void onRealDataChanged() {
        int count = loopAdapter.realAdapter.getCount();
        if (count > 0) {
            setCurrentItem(Math.max(0, Math.min(realPosition, count - 1)), false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    /**
     * Shows the pages of the real adapter with the two copies around them.
     */
    private class LoopAdapter extends PagerAdapter {
        final PagerAdapter realAdapter;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // A page the pager moves to while it updates is not the user's choice.
                changingInCode = true;
                notifyDataSetChanged();
                changingInCode = false;
                onRealDataChanged();
            }
        };

        LoopAdapter(PagerAdapter realAdapter) {
            this.realAdapter = realAdapter;
            realAdapter.registerDataSetObserver(observer);
        }

        void release() {
            realAdapter.unregisterDataSetObserver(observer);
        }

        private boolean loops() {
            return realAdapter.getCount() > 1;
        }

        int toReal(int inner) {
            if (!loops()) {
                return inner;
            }
            int count = realAdapter.getCount();
            // Inner 0 is the copy of the last page, inner count + 1 the copy of the first.
            return ((inner - 1) % count + count) % count;
        }

        int toInner(int real) {
            return loops() ? real + 1 : real;
        }

        @Override
        public int getCount() {
            int count = realAdapter.getCount();
            return count > 1 ? count + 2 : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return realAdapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            realAdapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            realAdapter.setPrimaryItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return realAdapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = realAdapter.getItemPosition(object);
            return position >= 0 ? toInner(position) : position;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            realAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            realAdapter.finishUpdate(container);
        }

        @Override
        public Parcelable saveState() {
            return realAdapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            realAdapter.restoreState(state, loader);
        }
    }
}
