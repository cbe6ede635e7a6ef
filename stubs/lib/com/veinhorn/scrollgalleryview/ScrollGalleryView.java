// Stand-in for ScrollGalleryView's ScrollGalleryView (library not served): only what this app calls.
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * An image pager (id R.id.viewPager) above a scrolling strip of thumbnails. Tapping a thumbnail
 * opens its image; the strip follows the pager. Items come from addMedia.
 */
public class ScrollGalleryView extends LinearLayout {

    /** The pager showing the full images. */
    public HackyViewPager viewPager;

    private final HorizontalScrollView thumbnailScroll;
    private final LinearLayout thumbnailContainer;
    private final List<MediaInfo> mediaInfos = new ArrayList<>();
    private final List<ImageView> thumbnails = new ArrayList<>();
    private int thumbnailSize;
    private boolean zoomEnabled;
    private boolean hideThumbnailsOnClick;
    private FragmentManager fragmentManager;

    private final MediaLoader.SuccessCallback noCallback = new MediaLoader.SuccessCallback() {
        @Override
        public void onSuccess() {
        }
    };

    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mediaInfos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The library zooms its pages with the PhotoView widget, while this stub uses its own
            // ZoomImageView, limited to 1x to 4x with a fixed 2.5x double tap.
            ImageView page = zoomEnabled ? new ZoomImageView(getContext()) : new ImageView(getContext());
            if (!zoomEnabled)
                page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hideThumbnailsOnClick)
                        thumbnailScroll.setVisibility(
                                thumbnailScroll.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
            });
            container.addView(page, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mediaInfos.get(position).getLoader().loadMedia(getContext(), page, noCallback);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    public ScrollGalleryView(Context context) {
        this(context, null);
    }

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (getBackground() == null)
            setBackgroundColor(Color.BLACK);
        thumbnailSize = Math.round(100 * getResources().getDisplayMetrics().density);

        viewPager = new HackyViewPager(context);
        viewPager.setId(R.id.viewPager);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        thumbnailScroll = new HorizontalScrollView(context);
        thumbnailScroll.setHorizontalScrollBarEnabled(false);
        thumbnailContainer = new LinearLayout(context);
        thumbnailContainer.setOrientation(HORIZONTAL);
        thumbnailScroll.addView(thumbnailContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(thumbnailScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markThumbnail(position);
            }
        });
    }

    /** Edge length of the thumbnails, in pixels. */
    public ScrollGalleryView setThumbnailSize(int size) {
        thumbnailSize = size;
        for (ImageView thumbnail : thumbnails) {
            ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
            params.width = size;
            params.height = size;
            thumbnail.setLayoutParams(params);
        }
        return this;
    }

    /** Lets pages created from now on be pinch- and double-tap-zoomed. */
    public ScrollGalleryView setZoom(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        return this;
    }

    /** A tap on the image then shows or hides the thumbnail strip. */
    public ScrollGalleryView hideThumbnailsOnClick(boolean hide) {
        hideThumbnailsOnClick = hide;
        return this;
    }

    /** Kept for the caller's set-up; this gallery's pages are plain views, not fragments. */
    public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public ScrollGalleryView addMedia(MediaInfo mediaInfo) {
        final int position = mediaInfos.size();
        mediaInfos.add(mediaInfo);

        ImageView thumbnail = new ImageView(getContext());
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams params = new LayoutParams(thumbnailSize, thumbnailSize);
        int margin = Math.round(2 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        thumbnail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position, true);
            }
        });
        thumbnailContainer.addView(thumbnail, params);
        thumbnails.add(thumbnail);
        mediaInfo.getLoader().loadThumbnail(getContext(), thumbnail, noCallback);

        pagerAdapter.notifyDataSetChanged();
        markThumbnail(viewPager.getCurrentItem());
        return this;
    }

    public ScrollGalleryView setCurrentItem(int position) {
        viewPager.setCurrentItem(position, false);
        return this;
    }

    private void markThumbnail(int position) {
        for (int i = 0; i < thumbnails.size(); i++)
            thumbnails.get(i).setAlpha(i == position ? 1f : 0.5f);
        if (position >= 0 && position < thumbnails.size()) {
            final View thumbnail = thumbnails.get(position);
            thumbnailScroll.post(new Runnable() {
                @Override
                public void run() {
                    int x = thumbnail.getLeft() - (thumbnailScroll.getWidth() - thumbnail.getWidth()) / 2;
                    thumbnailScroll.smoothScrollTo(Math.max(0, x), 0);
                }
            });
        }
    }

    /**
     * Image page that fits the picture and lets it be pinch-zoomed (1x to 4x), panned while
     * zoomed, and double-tapped between 1x and 2.5x. While zoomed the pager does not take its
     * drags.
     */
    private static final class ZoomImageView extends AppCompatImageView {
        private static final float MAX_SCALE = 4f;
        private static final float DOUBLE_TAP_SCALE = 2.5f;

        private final Matrix baseMatrix = new Matrix();
        private final Matrix zoomMatrix = new Matrix();
        private final Matrix drawMatrix = new Matrix();
        private final RectF rect = new RectF();
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;

        ZoomImageView(Context context) {
            super(context);
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    if (scale() > 1f) {
                        zoomMatrix.postTranslate(-dx, -dy);
                        apply();
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    float target = scale() > 1.01f ? 1f : DOUBLE_TAP_SCALE;
                    zoomBy(target / scale(), e.getX(), e.getY());
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    performClick();
                    return true;
                }
            });
        }

        private float scale() {
            float[] values = new float[9];
            zoomMatrix.getValues(values);
            return values[Matrix.MSCALE_X];
        }

        private void zoomBy(float factor, float focusX, float focusY) {
            float current = scale();
            float target = Math.max(1f, Math.min(MAX_SCALE, current * factor));
            zoomMatrix.postScale(target / current, target / current, focusX, focusY);
            apply();
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            resetMatrix();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            resetMatrix();
        }

        private void resetMatrix() {
            if (zoomMatrix == null)
                return; // called from the ImageView constructor, before the fields exist
            Drawable drawable = getDrawable();
            zoomMatrix.reset();
            baseMatrix.reset();
            if (drawable != null && getWidth() > 0 && getHeight() > 0
                    && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                baseMatrix.setRectToRect(
                        new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                        new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            }
            apply();
        }

        /** Keeps the zoomed picture covering the view (or centred where it is smaller) and shows it. */
        private void apply() {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(zoomMatrix);
                rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawMatrix.mapRect(rect);
                float dx = 0;
                float dy = 0;
                if (rect.width() <= getWidth())
                    dx = (getWidth() - rect.width()) / 2f - rect.left;
                else if (rect.left > 0)
                    dx = -rect.left;
                else if (rect.right < getWidth())
                    dx = getWidth() - rect.right;
                if (rect.height() <= getHeight())
                    dy = (getHeight() - rect.height()) / 2f - rect.top;
                else if (rect.top > 0)
                    dy = -rect.top;
                else if (rect.bottom < getHeight())
                    dy = getHeight() - rect.bottom;
                zoomMatrix.postTranslate(dx, dy);
            }
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            setImageMatrix(drawMatrix);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            boolean zoomed = scale() > 1.01f || event.getPointerCount() > 1;
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(zoomed);
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
