package com.welmenex.irib.ui.widgets;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridAutofitLayoutManager extends GridLayoutManager {
    public int columnWidthPx;
    public boolean needsSpanRecalc = true;
    public int spanCount;
    public boolean spanMeasured;

    /**
     * Creates a grid layout manager whose span count fits columns of the given width
     * @param context     Current context, will be used to access resources.
     * @param columnWidth The width in DP for a single item view.
     */
    public GridAutofitLayoutManager(Context context, int columnWidth) {
        super(context, 1);

        if (columnWidth <= 0)
            columnWidth = 48;
        int calculatedColumnWidthPx = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, columnWidth, context.getResources().getDisplayMetrics());

        if (calculatedColumnWidthPx > 0 && calculatedColumnWidthPx != columnWidthPx) {
            columnWidthPx = calculatedColumnWidthPx;
            needsSpanRecalc = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The span count is measured once, on the first layout
        if (needsSpanRecalc && columnWidthPx > 0) {
            if (!spanMeasured) {
                int totalSpace;
                if (getOrientation() == VERTICAL) {
                    totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
                } else {
                    totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
                }
                spanCount = Math.max(1, totalSpace / columnWidthPx);
                spanMeasured = true;
            }
            setSpanCount(spanCount);
            needsSpanRecalc = false;
        }
        super.onLayoutChildren(recycler, state);
    }
}
