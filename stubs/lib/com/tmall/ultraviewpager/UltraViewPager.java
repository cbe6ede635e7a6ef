// Stand-in for UltraViewPager's UltraViewPager (library only served pre-AndroidX): only what this app calls.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager in a RelativeLayout, adding endless looping, timed auto scroll, pages narrower than
 * the view, a height taken from a width ratio, and a dot indicator drawn over the pages.
 */
public class UltraViewPager extends RelativeLayout {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    /** Pages on each side of the middle when looping; the pager starts in the middle. */
    private static final int LOOP_MULTIPLIER = 1000;

    private final ViewPager viewPager;
    private LoopAdapter wrapAdapter;
    private UltraViewPagerIndicator pagerIndicator;

    private boolean infiniteLoop;
    private float multiScreen = 1f;
    private boolean autoMeasureHeight;
    private float ratio = Float.NaN;
    private double itemRatio = Double.NaN;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int autoScrollInterval;
    private boolean autoScrollRunning;
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            autoScrollRunning = false;
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (next >= adapter.getCount())
                    next = 0;
                viewPager.setCurrentItem(next, true);
            }
            startAutoScroll();
        }
    };

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain androidx ViewPager is used here. The library's getViewPager hands out its own
        // ViewPager subclass instead.
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        if (wrapAdapter != null)
            wrapAdapter.release();
        wrapAdapter = adapter == null ? null : new LoopAdapter(adapter);
        viewPager.setAdapter(wrapAdapter);
        moveToLoopMiddle();
        if (pagerIndicator != null)
            pagerIndicator.invalidate();
    }

    /** Makes the pages run on endlessly in both directions (when there are two or more). */
    public void setInfiniteLoop(boolean enable) {
        if (infiniteLoop == enable)
            return;
        int realPosition = currentRealItem();
        infiniteLoop = enable;
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(infiniteLoop ? loopMiddle() + realPosition : realPosition, false);
        }
    }

    /** Each page takes this fraction of the pager's width. */
    public void setMultiScreen(float ratio) {
        multiScreen = ratio > 0f && ratio <= 1f ? ratio : 1f;
        if (wrapAdapter != null)
            wrapAdapter.notifyDataSetChanged();
        requestLayout();
    }

    /** With an item ratio set, the height becomes the page width divided by that ratio. */
    public void setAutoMeasureHeight(boolean enable) {
        autoMeasureHeight = enable;
        requestLayout();
    }

    /** Width-to-height ratio of the whole view. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    /** Width-to-height ratio of one page. */
    public void setItemRatio(double ratio) {
        itemRatio = ratio;
        requestLayout();
    }

    /** Moves to the next page every intervalInMillis ms while shown and not touched. */
    public void setAutoScroll(int intervalInMillis) {
        stopAutoScroll();
        autoScrollInterval = intervalInMillis;
        startAutoScroll();
    }

    /** Replaces any indicator by a new one bound to the pager and returns it for set-up. */
    public UltraViewPagerIndicator initIndicator() {
        if (pagerIndicator != null) {
            pagerIndicator.unbind();
            removeView(pagerIndicator);
        }
        pagerIndicator = new UltraViewPagerIndicator(this);
        return pagerIndicator;
    }

    public UltraViewPagerIndicator getIndicator() {
        return pagerIndicator;
    }

    // ---- used by the indicator ----

    int getRealCount() {
        return wrapAdapter == null ? 0 : wrapAdapter.getRealCount();
    }

    int currentRealItem() {
        int count = getRealCount();
        return count == 0 ? 0 : viewPager.getCurrentItem() % count;
    }

    // ---- internals ----

    private int loopMiddle() {
        int count = getRealCount();
        return count * (LOOP_MULTIPLIER / 2);
    }

    private void moveToLoopMiddle() {
        if (wrapAdapter != null && infiniteLoop && getRealCount() > 1)
            viewPager.setCurrentItem(loopMiddle(), false);
    }

    private void startAutoScroll() {
        if (autoScrollInterval > 0 && !autoScrollRunning && isAttachedToWindow()) {
            autoScrollRunning = true;
            handler.postDelayed(autoScrollTask, autoScrollInterval);
        }
    }

    private void stopAutoScroll() {
        autoScrollRunning = false;
        handler.removeCallbacks(autoScrollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN)
            stopAutoScroll();
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            startAutoScroll();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > 0) {
            int height = -1;
            if (autoMeasureHeight && !Double.isNaN(itemRatio) && itemRatio > 0)
                height = (int) Math.round(width * multiScreen / itemRatio);
            else if (!Float.isNaN(ratio) && ratio > 0)
                height = Math.round(width / ratio);
            if (height >= 0)
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Hands the app's adapter to the pager, repeating it when looping and narrowing pages. */
    private class LoopAdapter extends PagerAdapter {
        private final PagerAdapter adapter;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        LoopAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        int getRealCount() {
            return adapter.getCount();
        }

        private int toReal(int position) {
            int count = adapter.getCount();
            return count == 0 ? 0 : position % count;
        }

        @Override
        public int getCount() {
            int count = adapter.getCount();
            return infiniteLoop && count > 1 ? count * LOOP_MULTIPLIER : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return adapter.getItemPosition(object);
        }

        @Override
        public float getPageWidth(int position) {
            return multiScreen;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, toReal(position), object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(toReal(position));
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
