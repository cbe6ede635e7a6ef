// Stand-in for AndroidButtonProgress's DownloadButtonProgress (library not served): only what this app calls.
package com.github.abdularis.buttonprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Round download button with four states: idle (download arrow), indeterminate (spinning ring and
 * a cancel cross), determinate (progress ring and a cancel cross) and finished (check mark). A
 * click tells the registered listeners which of idle / cancel / finish was pressed; the state
 * itself only changes through the setters.
 */
public class DownloadButtonProgress extends View {

    /** Told which button face was clicked. */
    public interface OnClickListener {
        void onIdleButtonClick(View view);

        void onCancelButtonClick(View view);

        void onFinishButtonClick(View view);
    }

    public static final int STATE_IDLE = 1;
    public static final int STATE_INDETERMINATE = 2;
    public static final int STATE_DETERMINATE = 3;
    public static final int STATE_FINISHED = 4;

    /**
     * Colors and sizes here are fixed, and attrs only reaches View, whereas the library reads its
     * colors, icons and initial state from XML attributes.
     */
    private static final int BACKGROUND_COLOR = 0xFF1E88E5;
    private static final int FINISH_COLOR = 0xFF43A047;
    private static final int TRACK_COLOR = 0x40FFFFFF;
    private static final int MAX_PROGRESS = 100;
    private static final int DEFAULT_SIZE_DP = 40;

    private final List<OnClickListener> clickListeners = new ArrayList<>();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final Path path = new Path();
    private final ValueAnimator spinner;

    private int state = STATE_IDLE;
    private int currentProgress;
    private float spinAngle;

    public DownloadButtonProgress(Context context) {
        this(context, null);
    }

    public DownloadButtonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.FILL);
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        iconPaint.setStrokeJoin(Paint.Join.ROUND);
        iconPaint.setColor(0xFFFFFFFF);
        iconPaint.setStrokeWidth(2.5f * density);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(0xFFFFFFFF);
        ringPaint.setStrokeWidth(3f * density);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(TRACK_COLOR);
        trackPaint.setStrokeWidth(3f * density);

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

        setClickable(true);
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick();
            }
        });
    }

    /** Adds a listener once; adding the same listener again has no effect. */
    public void addOnClickListener(OnClickListener listener) {
        if (!clickListeners.contains(listener))
            clickListeners.add(listener);
    }

    public void setIdle() {
        setState(STATE_IDLE);
    }

    public void setIndeterminate() {
        setState(STATE_INDETERMINATE);
    }

    /** Shows the progress ring, starting from 0. */
    public void setDeterminate() {
        currentProgress = 0;
        setState(STATE_DETERMINATE);
        setVisibility(VISIBLE);
    }

    public void setFinish() {
        currentProgress = 0;
        setState(STATE_FINISHED);
    }

    /** Progress out of 100. */
    public void setCurrentProgress(int progress) {
        currentProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    private void setState(int newState) {
        state = newState;
        updateSpinner();
        invalidate();
    }

    private void updateSpinner() {
        if (state == STATE_INDETERMINATE && isAttachedToWindow()) {
            if (!spinner.isStarted())
                spinner.start();
        } else if (spinner.isStarted()) {
            spinner.end();
        }
    }

    private void dispatchClick() {
        for (OnClickListener listener : new ArrayList<>(clickListeners)) {
            switch (state) {
                case STATE_IDLE:
                    listener.onIdleButtonClick(this);
                    break;
                case STATE_INDETERMINATE:
                case STATE_DETERMINATE:
                    listener.onCancelButtonClick(this);
                    break;
                case STATE_FINISHED:
                    listener.onFinishButtonClick(this);
                    break;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateSpinner();
    }

    @Override
    protected void onDetachedFromWindow() {
        spinner.end();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0)
            return;
        backgroundPaint.setColor(state == STATE_FINISHED ? FINISH_COLOR : BACKGROUND_COLOR);
        canvas.drawCircle(cx, cy, radius, backgroundPaint);

        float inset = ringPaint.getStrokeWidth() * 1.5f;
        ring.set(cx - radius + inset, cy - radius + inset, cx + radius - inset, cy + radius - inset);
        float icon = radius * 0.35f;
        path.reset();
        switch (state) {
            case STATE_IDLE:
                // downward arrow over a base line
                path.moveTo(cx, cy - icon);
                path.lineTo(cx, cy + icon * 0.6f);
                path.moveTo(cx - icon * 0.6f, cy);
                path.lineTo(cx, cy + icon * 0.6f);
                path.lineTo(cx + icon * 0.6f, cy);
                path.moveTo(cx - icon, cy + icon);
                path.lineTo(cx + icon, cy + icon);
                break;
            case STATE_INDETERMINATE:
            case STATE_DETERMINATE:
                canvas.drawArc(ring, 0, 360, false, trackPaint);
                if (state == STATE_INDETERMINATE)
                    canvas.drawArc(ring, spinAngle - 90, 90, false, ringPaint);
                else
                    canvas.drawArc(ring, -90, 360f * currentProgress / MAX_PROGRESS, false, ringPaint);
                // cancel cross
                float cross = icon * 0.7f;
                path.moveTo(cx - cross, cy - cross);
                path.lineTo(cx + cross, cy + cross);
                path.moveTo(cx + cross, cy - cross);
                path.lineTo(cx - cross, cy + cross);
                break;
            case STATE_FINISHED:
                // check mark
                path.moveTo(cx - icon, cy);
                path.lineTo(cx - icon * 0.3f, cy + icon * 0.7f);
                path.lineTo(cx + icon, cy - icon * 0.6f);
                break;
        }
        canvas.drawPath(path, iconPaint);
    }
}
