package com.welmenex.irib.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBar;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.welmenex.tdh.visor.R;

import java.util.Collections;
import java.util.List;

import app.player.ControlsRunnable;
import app.player.HideIconRunnable;
import app.player.MediaInfo;
import app.player.NoOpClickListener;
import app.player.PlaybackController;
import app.player.PlayerClickListener;
import app.player.track.TrackLabelFormatter;
import ir.yrajabi.BetterActivity;

/**
 * The player screen of VisorUtils.openPlayer: plays one stream through PlaybackController, with a title
 * bar shown together with the player controls, the preview seek bar, a quality menu of the video tracks
 * and the end / demo dialog. A demo ends with RESULT_OK when the user picks buy.
 */
public class PlayerActivity extends BetterActivity implements PlaybackController.PlayerHost,
        AdEvent.AdEventListener, PlayerControlView.VisibilityListener, TimeBar.OnScrubListener,
        TrackSelectionView.TrackSelectionListener, View.OnClickListener {

    /** Milliseconds the controls stay up before ControlsRunnable hides them. */
    public static int controlsHideDelayMs = 3000;

    public boolean controlsShown;
    public boolean streamIsDemo;
    public String productID;

    public PlaybackController playerManager;
    public PlayerView playerView;
    public PreviewTimeBar previewTimeBar;
    public View titleLayout;
    public TextView qualitySelectorButton;
    public View qualityMenu;
    public TrackSelectionView qualitySelectorView;
    public int qualityRendererIndex = C.INDEX_UNSET;

    public View dialogLayout;
    public TextView dialogMessage;
    public Button dialogActionButton;
    public View dialogReplayButton;
    public int dialogButtonRes;

    public int videoWidth;
    public int videoHeight;
    public int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ControlsRunnable controlsRunnable = new ControlsRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);

        Bundle extras = getIntent().getExtras();
        String caption = extras.getString("caption");
        String streamLink = extras.getString("streamLink");
        String streamImage = extras.getString("streamImage");
        String streamSubtitle = extras.getString("streamSubtitle");
        String streamPreviewSprite = extras.getString("streamPreviewSprite");
        long startTime = extras.getLong("productStartTime");
        boolean showAds = extras.getBoolean("streamShowAds");
        productID = extras.getString("productID");
        streamIsDemo = extras.getBoolean("streamIsDemo");

        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        // Taps on the shown controls close the quality menu or hide them; taps while they are hidden
        // reach the player view, which shows them.
        playerView.findViewById(R.id.exo_controller).setOnClickListener(new PlayerClickListener(this));

        titleLayout = findViewById(R.id.player_title_layout);
        ((TextView) findViewById(R.id.player_title)).setText(caption);
        findViewById(R.id.player_exit_btn).setOnClickListener(this);
        findViewById(R.id.exo_size_toggle).setOnClickListener(this);
        qualitySelectorButton = findViewById(R.id.player_quality_selector);
        qualitySelectorButton.setOnClickListener(this);
        qualityMenu = findViewById(R.id.player_quality_selector_layout);
        qualityMenu.setOnClickListener(NoOpClickListener.INSTANCE);
        qualitySelectorView = findViewById(R.id.player_quality_selector_view);
        qualitySelectorView.setTrackNameProvider(new TrackLabelFormatter(getResources()));
        qualitySelectorView.setShowDisableOption(false);

        dialogLayout = findViewById(R.id.player_dialog_layout);
        dialogLayout.setOnClickListener(NoOpClickListener.INSTANCE);
        dialogMessage = findViewById(R.id.player_dialog_message);
        dialogActionButton = findViewById(R.id.player_dialog_action_btn);
        dialogActionButton.setOnClickListener(this);
        dialogReplayButton = findViewById(R.id.player_dialog_replay_btn);
        dialogReplayButton.setOnClickListener(this);
        findViewById(R.id.player_dialog_dismiss_btn).setOnClickListener(this);

        ImageView previewImage = findViewById(R.id.imageView);
        playerManager = new PlaybackController(this, playerView, previewImage, this, this);
        previewTimeBar = findViewById(R.id.exo_progress);
        previewTimeBar.setPreviewLoader(playerManager);
        previewTimeBar.attachPreviewView(findViewById(R.id.previewFrameLayout));
        previewTimeBar.addListener(this);

        // load() shows media.imageUrl as the artwork and, once the timeline is known, loads
        // previewSpriteUrl as the preview sprite. A start time resumes there, also after a reload.
        playerManager.load(new MediaInfo(streamLink, streamImage, streamSubtitle, streamPreviewSprite,
                showAds, startTime > 0, false, startTime));
    }

    @Override
    protected void onStop() {
        super.onStop();
        SimpleExoPlayer player = playerManager.player;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        SimpleExoPlayer player = playerManager.player;
        if (player != null) {
            player.release();
            playerManager.player = null;
        }
        playerManager.releaseAdsLoader();
        // As in load() without a view: no artwork or preview load starts for this screen any more.
        playerManager.context = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.player_exit_btn:
                finish();
                return;

            case R.id.exo_size_toggle:
                toggleResizeMode(videoWidth, videoHeight, false);
                return;

            case R.id.player_quality_selector:
                if (!dismissQualityMenu()) {
                    showQualityMenu();
                }
                return;

            case R.id.player_dialog_action_btn:
                // Buy goes back to the product screen, which opens buying on RESULT_OK.
                if (dialogButtonRes == R.string.player_dialog_buy_btn) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                return;

            case R.id.player_dialog_replay_btn:
                dialogLayout.setVisibility(View.GONE);
                playerManager.player.seekTo(0);
                playerManager.player.setPlayWhenReady(true);
                return;

            case R.id.player_dialog_dismiss_btn:
                dialogLayout.setVisibility(View.GONE);
                return;
        }
    }

    /** Shows the message with the action button buttonRes; ended adds the replay button. */
    public void showDialog(String message, int buttonRes, boolean ended) {
        dialogButtonRes = buttonRes;
        dialogMessage.setText(message);
        dialogActionButton.setText(buttonRes);
        dialogReplayButton.setVisibility(ended ? View.VISIBLE : View.GONE);
        dialogLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called with true when playback stops or ends and false when it plays: the button that the
     * controls now show fades in, and the hiding of the controls follows the new state.
     */
    public void animatePlayPause(boolean paused) {
        View shown = playerView.findViewById(paused ? R.id.exo_play : R.id.exo_pause);
        shown.setAlpha(0f);
        shown.animate().alpha(1f).setDuration(200);
        delayedHide();
    }

    /**
     * Hides the shown controls controlsHideDelayMs ms from now while the stream plays. Controls stay up while
     * the quality menu is open and when the player is paused, has ended or has failed.
     */
    public void delayedHide() {
        handler.removeCallbacks(controlsRunnable);
        SimpleExoPlayer player = playerManager.player;
        if (controlsShown && qualityMenu.getVisibility() != View.VISIBLE && player != null && player.getPlayWhenReady()
                && (player.getPlaybackState() == Player.STATE_BUFFERING || player.getPlaybackState() == Player.STATE_READY)) {
            handler.postDelayed(controlsRunnable, controlsHideDelayMs);
        }
    }

    public void hideControls() {
        handler.removeCallbacks(controlsRunnable);
        dismissQualityMenu();
        playerView.hideController();
    }

    /** The title bar follows the player controls. */
    @Override
    public void onVisibilityChange(int visibility) {
        controlsShown = visibility == View.VISIBLE;
        titleLayout.setVisibility(visibility);
        if (controlsShown) {
            delayedHide();
        } else {
            handler.removeCallbacks(controlsRunnable);
            dismissQualityMenu();
        }
    }

    @Override
    public void onScrubStart(TimeBar timeBar, long position) {
        handler.removeCallbacks(controlsRunnable);
    }

    @Override
    public void onScrubMove(TimeBar timeBar, long position) {
    }

    @Override
    public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
        delayedHide();
    }

    /** Opens the menu of the video tracks once the player knows them; the controls stay up meanwhile. */
    public void showQualityMenu() {
        MappingTrackSelector.MappedTrackInfo trackInfo = playerManager.trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }
        qualityRendererIndex = C.INDEX_UNSET;
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            if (trackInfo.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                qualityRendererIndex = i;
                break;
            }
        }
        if (qualityRendererIndex == C.INDEX_UNSET) {
            return;
        }
        DefaultTrackSelector.Parameters parameters = playerManager.trackSelector.getParameters();
        TrackGroupArray trackGroups = trackInfo.getTrackGroups(qualityRendererIndex);
        DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(qualityRendererIndex, trackGroups);
        List<DefaultTrackSelector.SelectionOverride> overrides = override == null
                ? Collections.<DefaultTrackSelector.SelectionOverride>emptyList() : Collections.singletonList(override);
        qualitySelectorView.init(trackInfo, qualityRendererIndex, parameters.getRendererDisabled(qualityRendererIndex),
                overrides, null, this);
        handler.removeCallbacks(controlsRunnable);
        qualityMenu.setVisibility(View.VISIBLE);
        qualitySelectorButton.setActivated(true);
    }

    /** Closes the quality menu; false when it was not open. */
    public boolean dismissQualityMenu() {
        if (qualityMenu.getVisibility() != View.VISIBLE) {
            return false;
        }
        qualityMenu.setVisibility(View.GONE);
        handler.post(new HideIconRunnable(this));
        delayedHide();
        return true;
    }

    /** A pick in the quality menu: the default item lets the player choose, a track is kept fixed. */
    @Override
    public void onTrackSelectionChanged(boolean isDisabled, List<DefaultTrackSelector.SelectionOverride> overrides) {
        MappingTrackSelector.MappedTrackInfo trackInfo = playerManager.trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }
        DefaultTrackSelector.ParametersBuilder builder = playerManager.trackSelector.buildUponParameters()
                .setRendererDisabled(qualityRendererIndex, isDisabled);
        if (overrides.isEmpty()) {
            builder.clearSelectionOverrides(qualityRendererIndex);
        } else {
            builder.setSelectionOverride(qualityRendererIndex, trackInfo.getTrackGroups(qualityRendererIndex), overrides.get(0));
        }
        playerManager.trackSelector.setParameters(builder);
    }

    /**
     * Applies the resize mode for a video of width x height. A new video size (keepMode) keeps the
     * chosen mode; the size toggle switches between showing the whole picture and filling the screen.
     */
    public void toggleResizeMode(int width, int height, boolean keepMode) {
        videoWidth = width;
        videoHeight = height;
        if (!keepMode) {
            resizeMode = resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT
                    ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM : AspectRatioFrameLayout.RESIZE_MODE_FIT;
        }
        playerView.setResizeMode(resizeMode);
    }

    /** No quality choice while an ad plays. */
    @Override
    public void onAdEvent(AdEvent adEvent) {
        if (adEvent.getType() == AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED) {
            dismissQualityMenu();
            qualitySelectorButton.setVisibility(View.GONE);
        } else if (adEvent.getType() == AdEvent.AdEventType.CONTENT_RESUME_REQUESTED) {
            qualitySelectorButton.setVisibility(View.VISIBLE);
        }
    }
}
