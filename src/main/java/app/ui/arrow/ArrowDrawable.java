package app.ui.arrow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Property;

/**
 * Two filled bars whose shape, gap and rotation follow progress from 0 to 1. progress starts at 1,
 * and flipped picks the rotation direction.
 */
public class ArrowDrawable extends Drawable {
    /**
     * Animatable handle on progress; every set redraws the drawable.
     */
    public static final Property<ArrowDrawable, Float> PROGRESS
            = new Property<ArrowDrawable, Float>(Float.class, "progress") {
        @Override
        public Float get(ArrowDrawable object) {
            return object.progress;
        }

        @Override
        public void set(ArrowDrawable object, Float value) {
            object.progress = value;
            object.invalidateSelf();
        }
    };

    /**
     * Linear blend, so progress 0 gives start and 1 gives end; interpolate(10, 0, 0.5) = 5.
     */
    public static float interpolate(float start, float end, float progress) {
        return start + (end - start) * progress;
    }

    public final Path firstPath = new Path();
    public final Path secondPath = new Path();
    public final Paint paint = new Paint();
    public final RectF bounds = new RectF();
    public float barThickness;
    public float topBottomLength;
    public float spacing;
    public float progress = 1f;
    public boolean flipped;

    public ArrowDrawable(int color) {
        flipped = true;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    @Override
    public void
    draw(final Canvas canvas) {
        // Rewinding drops the last frame's geometry; without it each draw would append to the old
        // paths.
        firstPath.rewind();
        secondPath.rewind();

        // Half of the bar thickness.
        final float arrowEdge = barThickness / 2f;
        // The gap between the two shapes, closing as progress grows.
        final float arrowHeadLength = interpolate(spacing, 0, progress) - 1;
        // The width of the shapes
        final float arrowHeadWidth = interpolate(topBottomLength, arrowEdge, progress);

        // The top corner of the first shape.
        final float barLength = interpolate(0, arrowHeadWidth, progress);

        // Determine the rectangles.
        final float secondBarHead = arrowHeadWidth * 2 + arrowHeadLength;
        final float firstBarHead = arrowHeadLength + arrowHeadWidth;
        // At progress 1 the tail meets firstBarHead, so the second shape's top edge shrinks to a
        // point.
        final float secondBarTail = interpolate(secondBarHead, firstBarHead, progress);

        // Draw the rectangles from an origin at (0, 0).
        firstPath.moveTo(0, 0);
        firstPath.lineTo(barLength, -barThickness);
        firstPath.lineTo(arrowHeadWidth, -barThickness);
        firstPath.lineTo(arrowHeadWidth, 0);
        firstPath.close();
        secondPath.moveTo(firstBarHead, 0);
        secondPath.lineTo(firstBarHead, -barThickness);
        secondPath.lineTo(secondBarTail, -barThickness);
        secondPath.lineTo(secondBarHead, 0);
        secondPath.close();

        // save and restore keep the translations and rotation below from leaking into the caller's
        // canvas.
        canvas.save();
        canvas.translate(interpolate(0, barThickness / 8f, progress), 0);

        // At progress 1 both directions end at 90 degrees. At progress 0 a flipped arrow sits at
        // 180 degrees and an unflipped one at 0.
        final float rotationProgress = flipped ? 1 - progress : progress;
        final float rotationAngle = interpolate(0, 90f, rotationProgress);
        final float rotationOffset = flipped ? 90f : 0f;

        // Rotate the rectangles around the center of the view, no matter our actual size.
        canvas.rotate(rotationOffset + rotationAngle, width / 2f, height / 2f);

        // Ensure the rectangles are positioned at the center of the view.
        canvas.translate(width / 2f - secondBarHead / 2f, height / 2f + barThickness / 2f);

        // Draw the rectangles onto the canvas.
        canvas.drawPath(firstPath, paint);
        canvas.drawPath(secondPath, paint);
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        // Antialiased edges and setAlpha leave partly transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        width = this.bounds.width();
        height = this.bounds.height();

        // Determine how the bars can be sized so they could fit into our bounds.
        barThickness = height / 2.5f;
        topBottomLength = barThickness / 2.5f;
        spacing = topBottomLength / 1.5f;
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    public float width;
    public float height;
}
