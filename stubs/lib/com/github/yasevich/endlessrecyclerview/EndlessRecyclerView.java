// Stand-in for EndlessRecyclerView's EndlessRecyclerView (library not served): only what this app calls.
package com.github.yasevich.endlessrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView that asks its pager for the next page when the list is scrolled to within
 * THRESHOLD items of its end and the pager says a load may start.
 */
public class EndlessRecyclerView extends RecyclerView {

    /** Source of further pages. */
    public interface Pager {
        /** Whether a next page may be requested now (none loading, more to come). */
        boolean shouldLoad();

        /** Starts loading the next page. */
        void loadNextPage();
    }

    private static final int THRESHOLD = 1;

    private Pager pager;

    public EndlessRecyclerView(Context context) {
        this(context, null);
    }

    public EndlessRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EndlessRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                checkEnd();
            }
        });
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }

    private void checkEnd() {
        Adapter<?> adapter = getAdapter();
        LayoutManager layoutManager = getLayoutManager();
        if (pager == null || adapter == null || layoutManager == null)
            return;
        int itemCount = adapter.getItemCount();
        if (itemCount == 0)
            return;
        int lastVisible = lastVisiblePosition(layoutManager);
        if (lastVisible != NO_POSITION && lastVisible >= itemCount - 1 - THRESHOLD && pager.shouldLoad())
            pager.loadNextPage();
    }

    private static int lastVisiblePosition(LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager)
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = NO_POSITION;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null))
                last = Math.max(last, position);
            return last;
        }
        return NO_POSITION;
    }
}
