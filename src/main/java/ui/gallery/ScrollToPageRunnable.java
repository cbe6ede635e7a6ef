/*
 * When run, moves the gallery activity's view pager straight to a stored page without smooth
 * scrolling, so the move can be posted to run later.
 */
package ui.gallery;

import com.welmenex.irib.market.gallery.ImageGalleryActivity;

public final class ScrollToPageRunnable implements Runnable {
    public final ImageGalleryActivity activity;
    public final int position;

    public ScrollToPageRunnable(ImageGalleryActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        activity.galleryView.viewPager.setCurrentItem(position, false);
    }
}
