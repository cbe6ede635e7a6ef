package com.welmenex.irib.market.gallery;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.welmenex.tdh.visor.R;
import com.veinhorn.scrollgalleryview.HackyViewPager;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import d.u.l;

import f.c.a.r.f_2;

import app.market.core.AppUtils;
import ui.gallery.ScrollToPageRunnable;
import app.ui.main.image.PlaceholderImage;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;

/**
 * Shows the "galleryImages" URLs in a ScrollGalleryView and opens at "galleryPosition", which
 * defaults to 0.
 */
public class ImageGalleryActivity extends BetterActivity {
    public ScrollGalleryView galleryView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_gallery);

        // Init. the gallery
        galleryView = (ScrollGalleryView) findViewById(R.id.scroll_gallery_view);

        f_2 placeholderOptions = AppUtils.defaultPlaceholderOptions;
        // Thumbnail size of 120dp in pixels
        galleryView.g = Math.round(getResources().getDisplayMetrics().xdpi / 160.0F * 120);
        galleryView.h = true;
        if (galleryView.i) {
            if (galleryView.o) {
                l.a(galleryView.l_2, null);
            }
            galleryView.l_2.setVisibility(View.VISIBLE);
        }
        galleryView.i = false;
        galleryView.j = true;
        galleryView.o = true;

        // Set up the pager and its adapter
        galleryView.b_3 = getSupportFragmentManager();
        // The pager adapter is built after the settings above, so its constructor receives
        // galleryView.h as the true assigned here.
        galleryView.m = (HackyViewPager) galleryView.findViewById(com.veinhorn.scrollgalleryview.R.id.viewPager);
        f.j.a.d_2 pagerAdapter = galleryView.e = new f.j.a.d_2(galleryView.b_3, galleryView.f_4, galleryView.h, galleryView.s, galleryView.t);
        galleryView.m.setAdapter(pagerAdapter);
        galleryView.m.addOnPageChangeListener(galleryView.q);

        correctViewDirection(galleryView);

        // Load the image list
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final ArrayList<String> images = bundle.getStringArrayList("galleryImages");
            // A missing list gives an empty gallery, but the scroll below is still posted.
            if (images != null) {
                // Add gallery's images
                for (String url : images) {
                    PlaceholderImage image = new PlaceholderImage(url);
                    f.j.a.c_2 item = new f.j.a.c_2();
                    item.a = image;
                    galleryView.b(item);
                }
            }

            // Scroll to the requested position using handler
            int startIndex = bundle.getInt("galleryPosition", 0);
            // Posting defers the scroll until onCreate returns, after all items have been added to
            // the gallery.
            new Handler().post(new ScrollToPageRunnable(this, startIndex));
        }

    }
}
