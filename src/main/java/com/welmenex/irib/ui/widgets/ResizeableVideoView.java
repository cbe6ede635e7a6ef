/*
 * Video view that always measures to a fixed size, 480 by 360 pixels unless the public fields are
 * changed, and ignores the parent's measure specs.
 */
package com.welmenex.irib.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ResizeableVideoView extends VideoView {
    public int fixedWidth, fixedHeight;

    public ResizeableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fixedWidth = 480;
        fixedHeight = 360;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Force a size
        setMeasuredDimension(fixedWidth, fixedHeight);
    }
}
