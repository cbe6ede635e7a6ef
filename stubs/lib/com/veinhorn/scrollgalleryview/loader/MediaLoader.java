// Stand-in for ScrollGalleryView's loader.MediaLoader (library not served): only what this app calls.
package com.veinhorn.scrollgalleryview.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads one gallery item: the full image into a page and a small copy into a thumbnail. */
public interface MediaLoader {

    /** Told when an image has been put into its view. */
    interface SuccessCallback {
        void onSuccess();
    }

    void loadMedia(Context context, ImageView imageView, SuccessCallback callback);

    void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback);
}
