// Stand-in for loading-button-android's CircularProgressButton (library not served): only what this app calls.
package br.com.simplepass.loadingbutton.customViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that can turn into a busy state: startAnimation() hides the text, disables the button and
 * spins a ring in its middle; revertAnimation() brings the text and the enabled state back.
 */
public class CircularProgressButton extends AppCompatButton {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private ValueAnimator spinner;
    private float spinAngle;
    private boolean busy;
    private CharSequence savedText;
    private boolean savedEnabled;

    public CircularProgressButton(Context context) {
        super(context);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
    }

    /** Enters the busy state; does nothing if already busy. */
    public void startAnimation() {
        if (busy)
            return;
        busy = true;
        savedText = getText();
        savedEnabled = isEnabled();
        setText("");
        setEnabled(false);
        // Unlike the library's button, which shrinks into a circle while busy, this stub keeps its
        // size and shape and only draws a spinning arc over the blanked text.
        spinner = ValueAnimator.ofFloat(0f, 360f);
        spinner.setDuration(1000);
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spinAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinner.start();
    }

    /** Leaves the busy state; does nothing if not busy. */
    public void revertAnimation() {
        if (!busy)
            return;
        busy = false;
        if (spinner != null) {
            spinner.cancel();
            spinner = null;
        }
        setText(savedText);
        setEnabled(savedEnabled);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spinner != null)
            spinner.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (busy && spinner != null && !spinner.isStarted())
            spinner.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!busy)
            return;
        float size = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(),
                getWidth() - getPaddingLeft() - getPaddingRight()) * 0.6f;
        if (size <= 0)
            return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ring.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        ringPaint.setColor(getCurrentTextColor());
        canvas.drawArc(ring, spinAngle, 270, false, ringPaint);
    }
}
