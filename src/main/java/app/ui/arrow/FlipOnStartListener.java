/*
 * Toggles the arrow's flipped flag when an animation starts, so ArrowDrawable.draw rotates it from
 * the opposite starting angle.
 */
package app.ui.arrow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class FlipOnStartListener extends AnimatorListenerAdapter {
    public final ArrowDrawable arrow;

    public FlipOnStartListener(ArrowDrawable arrow) {
        this.arrow = arrow;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        arrow.flipped = !arrow.flipped;
    }
}
