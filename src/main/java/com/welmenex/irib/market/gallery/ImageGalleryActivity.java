/*
 * Builds a swipeable, zoomable gallery from the "galleryImages" URL list in the extras, then moves
 * to the "galleryPosition" page. Each URL is wrapped in a PlaceholderImage and added as a media
 * loader. The jump to the start page is posted to the main thread's queue, so it runs only after
 * onCreate has finished setting up the gallery.
 */
package com.welmenex.irib.market.gallery;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import com.welmenex.tdh.visor.R;
import com.veinhorn.scrollgalleryview.HackyViewPager;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import com.veinhorn.scrollgalleryview.MediaInfo;

import com.bumptech.glide.request.RequestOptions;

import app.ui.listener.VisorUtils;
import ui.gallery.ScrollToPageRunnable;
import app.ui.main.image.PlaceholderImage;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;

public class ImageGalleryActivity extends BetterActivity {
    public ScrollGalleryView galleryView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_gallery);

        // Init. the gallery
        galleryView = findViewById(R.id.scroll_gallery_view);

        RequestOptions placeholderOptions = VisorUtils.defaultPlaceholderOptions;
        // Thumbnail size of 120dp in pixels
        galleryView.setThumbnailSize(Math.round(getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * 120));
        // The thumbnail size set above is xdpi divided by the baseline density of 160, times 120.
        // For example, an xdpi of 320 gives 320 / 160 * 120 = 240 pixels.
        galleryView.setZoom(true);
        galleryView.hideThumbnailsOnClick(true);

        // Set up the pager and its adapter
        galleryView.setFragmentManager(getSupportFragmentManager());

        correctViewDirection(galleryView);

        // Load the image list
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final ArrayList<String> images = bundle.getStringArrayList("galleryImages");
            if (images != null) {
                // Add gallery's images
                for (String url : images) {
                    PlaceholderImage image = new PlaceholderImage(url);
                    galleryView.addMedia(MediaInfo.mediaLoader(image));
                }
            }

            // Scroll to the requested position using handler
            int startIndex = bundle.getInt("galleryPosition", 0);
            // The position defaults to 0, the first page. The scroll is posted even when no images
            // were added.
            new Handler().post(new ScrollToPageRunnable(this, startIndex));
        }

    }
}
