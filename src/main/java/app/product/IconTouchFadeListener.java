/*
 * Dims a product row's icon while it is pressed or hovered and fades it back when the touch or
 * hover ends, acting on the holder given at construction.
 */
package app.product;

import android.view.MotionEvent;
import android.view.View;

public final class IconTouchFadeListener implements View.OnTouchListener {
    public final ProductRecyclerAdapter.ProductViewHolder holder;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Down and hover-enter dim the icon quickly. Up, cancel, outside and hover-exit restore
        // it more slowly.
        switch (event.getAction()) {
            case 0:
            case 9:
                holder.icon.animate().alpha(0.1f).setDuration(100L).start();
                break;
            case 1:
            case 3:
            case 4:
            case 10:
                holder.icon.animate().alpha(1.0f).setDuration(400L).start();
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }

    public IconTouchFadeListener(ProductRecyclerAdapter.ProductViewHolder holder) {
	    this.holder = holder;
    }
}
