/*
 * Shows one image full screen from the "url" extra, with an optional caption from the "caption"
 * extra. Tapping the image closes the activity. Glide loads the drawable into the ImageView. The
 * progress view is hidden only once the resource is ready, so it stays visible if loading fails.
 */
package com.welmenex.irib.market.gallery;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmenex.tdh.visor.R;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

import ir.yrajabi.BetterActivity;

public class FullImageActivity extends BetterActivity {
    public ImageView imageView;

    public static final int DEFAULT_FLAGS = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullimage);

        imageView = findViewById(R.id.full_image);
        Bundle extras = getIntent().getExtras();
        final String url = extras.getString("url");

        // supportFinishAfterTransition reverses a shared-element entry transition when one was
        // used, and otherwise just finishes.
        imageView.setOnClickListener(view -> supportFinishAfterTransition());

        // Load the image, then hide the progress bar
        RequestBuilder<Drawable> imageRequest = Glide.with(this).load(url);
        imageRequest.into(new com.bumptech.glide.request.target.DrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        super.onResourceReady(resource, transition);
                        findViewById(R.id.full_image_progress).setVisibility(View.GONE);
                    }
                });

        TextView imageCaptionView = findViewById(R.id.full_image_text);
        String imageCaption;
        // A missing caption gives null, which TextView.setText shows as empty text.
        try {
            imageCaption = extras.getString("caption");
            imageCaptionView.setText(imageCaption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
