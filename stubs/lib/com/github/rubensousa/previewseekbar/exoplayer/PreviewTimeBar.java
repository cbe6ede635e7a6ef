// Stand-in for PreviewTimeBar of the previewseekbar library (com.github.rubensousa:previewseekbar-exoplayer),
// which the registry does not serve: an ExoPlayer DefaultTimeBar that, while the user scrubs with the
// preview enabled, shows its attached preview view and asks its PreviewLoader for the scrubbed frame.
package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;

public class PreviewTimeBar extends DefaultTimeBar {

    private PreviewLoader previewLoader;
    private View previewView;
    private boolean previewEnabled;
    private long duration;

    public PreviewTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                if (previewEnabled && previewView != null) {
                    previewView.setVisibility(View.VISIBLE);
                    loadPreview(position);
                }
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                if (previewEnabled && previewView != null) {
                    loadPreview(position);
                }
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                hidePreview();
            }
        });
    }

    /** The view shown while scrubbing, usually a frame holding the preview image. */
    public void attachPreviewView(View previewView) {
        this.previewView = previewView;
        previewView.setVisibility(View.GONE);
    }

    public void setPreviewLoader(PreviewLoader previewLoader) {
        this.previewLoader = previewLoader;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
        if (!previewEnabled) {
            hidePreview();
        }
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        this.duration = duration;
    }

    private void loadPreview(long position) {
        if (previewLoader != null) {
            previewLoader.loadPreview(position, duration);
        }
    }

    private void hidePreview() {
        if (previewView != null) {
            previewView.setVisibility(View.GONE);
        }
    }
}
