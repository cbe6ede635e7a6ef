/*
 * Builds and drives one ExoPlayer session for a MediaInfo and relays player events to the hosting
 * PlayerActivity. load() creates a fresh track selector and player, picks a source from the
 * download cache or the network, can merge a SubRip subtitle and wrap the result in IMA ads, then
 * starts playback with an optional resume seek. A player error saves the position; a source error
 * behind the live window also releases the player and calls load() again on the same media.
 * Timeline changes schedule the preview sprite fetch, PreviewListener stores the sprite in
 * artwork, and loadPreview crops tiles from it while scrubbing.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.bumptech.glide.Glide;
import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.welmenex.irib.App;
import com.welmenex.irib.player.PlayerActivity;
import com.welmenex.tdh.visor.R;

import app.ui.listener.VisorUtils;
import app.product.ui.DownloadController;
import app.product.ui.DownloadState;
import app.player.track.RetryErrorPolicy;

import com.google.android.exoplayer2.ExoPlaybackException;

import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Objects;

public final class PlaybackController implements Player.EventListener, PlaybackPreparer, VideoListener, PreviewLoader {
    /**
     * Set only when the current media has ads. releaseAdsLoader releases it but leaves the
     * reference in place.
     */
    public ImaAdsLoader adsLoader;
    /**
     * Becomes null when load() finds no PlayerView; loadPreview and ArtworkLoadRunnable then do
     * nothing.
     */
    public Context context;
    public DefaultTrackSelector trackSelector;
    /**
     * Position saved on each player error. A later load() with resume seeks here instead of
     * MediaInfo.position whenever this value is above zero.
     */
    public long resumePosition;

    /**
     * Declared as the empty PlayerHost type, but each callback casts it to PlayerActivity, so any
     * other host throws ClassCastException.
     */
    public PlayerHost host;

    /**
     * Target view for the cropped preview tile in loadPreview.
     */
    public ImageView artworkView;

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void preparePlayback() {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    /**
     * While playing, idle and buffering call animatePlayPause(false), and ready does the same after
     * the demo check. Ended shows the end dialog and calls animatePlayPause(true). Any other
     * state returns with no call. When not playing, this always calls animatePlayPause(true).
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playWhenReady) {
            if (!(playbackState == Player.STATE_IDLE || playbackState == Player.STATE_BUFFERING)) {
                if (playbackState != Player.STATE_READY) {
                    if (playbackState == Player.STATE_ENDED) {
                        PlayerActivity playerActivity = (PlayerActivity) this.host;
                        if (playerActivity.streamIsDemo) {
                            playerActivity.showDialog(playerActivity.getString(R.string.player_demo_end_message), R.string.player_dialog_buy_btn, true);
                        } else {
                            playerActivity.showDialog(playerActivity.getString(R.string.player_playback_end_message), R.string.player_dialog_exit_btn, true);
                        }
                        ((PlayerActivity) this.host).animatePlayPause(true);
                        return;
                    }
                    return;
                } else if (this.player.getCurrentPosition() == 0) {
                    PlayerActivity playerActivity = (PlayerActivity) this.host;
                    if (playerActivity.streamIsDemo) {
                        SimpleExoPlayer activityPlayer = playerActivity.playerManager.player;
                        if (!(activityPlayer != null && activityPlayer.isPlayingAd())) {
                            // The shown minutes never drop below 1. For example, 45000 ms gives 0
                            // and is shown as 1, while 150000 ms gives 2.
                            int minutes = (int) playerActivity.playerManager.player.getDuration() / 60000;
                            playerActivity.showDialog(playerActivity.getString(R.string.player_demo_start_message, new Object[]{Integer.valueOf(minutes >= 1 ? minutes : 1)}), R.string.player_dialog_buy_btn, false);
                        }
                    }
                }
            }
            ((PlayerActivity) this.host).animatePlayPause(false);
            return;
        }
        ((PlayerActivity) this.host).animatePlayPause(true);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Saved for every error type, even when no reload follows.
        this.resumePosition = this.player.getCurrentPosition();
        int type = error.type;
        boolean shouldReload = false;
        if (type == ExoPlaybackException.TYPE_SOURCE) {
            Throwable cause = error.getSourceException();
            Objects.requireNonNull(cause);
            // Assumes the cause of a type 0 error is an IOException. Only a cause chain containing
            // a BehindLiveWindowException reloads the same media.
            for (Throwable current = (IOException) cause; current != null; current = current.getCause()) {
                if (current instanceof BehindLiveWindowException) {
                    shouldReload = true;
                    break;
                }
            }
        }
        if (shouldReload) {
            // The failed player and its ads loader are released before load() replaces them.
            this.player.release();
            releaseAdsLoader();
            // The new player seeks back to the position saved above when media.resume is true.
            load(this.media);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    public PlaybackController(Context context, PlayerView playerView, ImageView imageView, PlayerHost playerHost, AdEvent.AdEventListener adEventListener) {
        this.context = context;
        this.playerView = playerView;
        this.adListener = adEventListener;
        this.host = playerHost;
        this.artworkView = imageView;
    }
    public PlayerView playerView;
    public SimpleExoPlayer player;
    public MediaInfo media;
    /**
     * Holds the preview sprite stored by PreviewListener, not the poster image; loadPreview crops
     * from it.
     */
    public Bitmap artwork;
    public AdEvent.AdEventListener adListener;

    @Override
    public void onVideoSizeChanged(int width, int height, int rotation, float pixelRatio) {
        PlayerActivity playerActivity = (PlayerActivity) this.host;
        // The height alone is formatted into the quality label, for example 720 for a 1280x720
        // stream.
        String format = String.format(playerActivity.getString(R.string.player_quality_label), new Object[]{Integer.valueOf(height)});

        playerActivity.qualitySelectorButton.setText(format);
        playerActivity.toggleResizeMode(width, height, true);
    }

    /**
     * Any change in tracks or selections closes the quality menu.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray selections) {
        ((PlayerActivity) this.host).dismissQualityMenu();
    }

    /**
     * With useCache the factory reads from the download cache and falls back to the plain HTTP
     * factory built by the false branch. Cached reads use FileDataSource, and writes are split
     * into 5242880-byte (5 MiB) fragments, with flags 0.
     */
    public final DataSource.Factory createDataSourceFactory(boolean useCache) {
        if (useCache) {
            Cache cache = App.getDownloadController().getDownloadCache();
            return new CacheDataSourceFactory(cache, createDataSourceFactory(false), new FileDataSource.Factory(), new CacheDataSinkFactory(cache, 5242880L), 0, null, null);
        }
        // The user agent is built from the context and a fixed app label, with default timeouts.
        // The final true allows redirects between http and https.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(this.context, "Visor"), null,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
    }

    /**
     * Used for any URL that is not HLS or .php, whether downloaded or streamed; load errors go to
     * RetryErrorPolicy.
     */
    public final MediaSource buildMediaSource(DataSource.Factory factory, Uri uri) {
        DefaultExtractorsFactory extractors = new DefaultExtractorsFactory();
        RetryErrorPolicy retryErrorPolicy = new RetryErrorPolicy();
        return new ProgressiveMediaSource.Factory(factory, extractors).setLoadErrorHandlingPolicy(retryErrorPolicy).createMediaSource(uri);
    }

    /**
     * Each call replaces trackSelector and player with new instances. Releasing the previous
     * player is left to the caller, as onPlayerError does before calling here.
     */
    public void load(MediaInfo mediaInfo) {
        this.media = mediaInfo;
        this.trackSelector = new DefaultTrackSelector(this.context, new AdaptiveTrackSelection.Factory());
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this.context);
        DefaultTrackSelector defaultTrackSelector = this.trackSelector;
        builder.setTrackSelector(defaultTrackSelector);
        SimpleExoPlayer newPlayer = builder.build();
        this.player = newPlayer;
        // This object receives both player state and error events and video size events.
        newPlayer.addListener(this);
        this.player.addVideoListener(this);
        PlayerView view = this.playerView;
        // Without a PlayerView, the new player is released at once and context is cleared, so
        // nothing plays and later context checks skip their work.
        if (view == null) {
            this.context = null;
            SimpleExoPlayer currentPlayer = this.player;
            if (currentPlayer != null) {
                currentPlayer.release();
                this.player = null;
            }
            releaseAdsLoader();
            return;
        }
        view.setPlayer(this.player);
        this.playerView.setPlaybackPreparer(this);
        this.playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
        Uri uri = Uri.parse(mediaInfo.url);
        DownloadController downloadController = App.getDownloadController();
        // The download manager is initialized before its tracker is read; downloads is keyed by
        // the media URL.
        downloadController.initDownloadManager();
        DownloadState downloadState = downloadController.downloadTracker;
        Download download = downloadState.downloads.get(mediaInfo.url);
        // A download entry counts only when its state is not STATE_FAILED. Otherwise the URL streams without the
        // cache.
        boolean isDownloaded = download != null && download.state != Download.STATE_FAILED;
        // The same choice picks the cache-backed or plain HTTP factory, and the subtitle and ad
        // sources below reuse it.
        DataSource.Factory dataSourceFactory = createDataSourceFactory(isDownloaded);
        MediaSource mediaSource;
        if (isDownloaded) {
            if (mediaInfo.isHlsOrPhp()) {
                // Downloaded HLS or .php media is rebuilt from the stored DownloadRequest rather
                // than from the URL.
                mediaSource = DownloadHelper.createMediaSource(download.request, dataSourceFactory);
            } else {
                mediaSource = buildMediaSource(dataSourceFactory, uri);
            }
        } else if (mediaInfo.isHlsOrPhp()) {
            // Streamed HLS uses chunkless preparation, which can prepare from the playlist without
            // first loading media chunks, and gets the same retry policy.
            HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
            hlsFactory.setAllowChunklessPreparation(true);
            RetryErrorPolicy retryErrorPolicy = new RetryErrorPolicy();
            hlsFactory.setLoadErrorHandlingPolicy(retryErrorPolicy);
            mediaSource = hlsFactory.createMediaSource(uri);
        } else {
            mediaSource = buildMediaSource(dataSourceFactory, uri);
        }
        String subtitleUrl = mediaInfo.subtitleUrl;
        boolean hasSubtitle = VisorUtils.isNotEmpty(subtitleUrl);
        MergingMediaSource mergedSource;
        if (hasSubtitle) {
            // Captions are white text on black at alpha 128 of 255, with a transparent window and
            // no edge, drawn in the app's default font asset.
            CaptionStyleCompat style = new CaptionStyleCompat(Color.WHITE, Color.argb(128, 0, 0, 0), Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.BLACK, TypefaceUtils.load(this.context.getAssets(), this.context.getString(R.string.font_default_file)));
            this.playerView.getSubtitleView().setStyle(style);
            // 0.08 sets caption text to 8% of the view height.
            this.playerView.getSubtitleView().setFractionalTextSize(0.08f);
            // SubRip format; setSelectionFlags(-1) sets every flag bit, and C.TIME_UNSET below
            // gives the subtitle an unknown duration.
            Format subtitleFormat = new Format.Builder().setSampleMimeType("application/x-subrip").setSelectionFlags(-1).setSubsampleOffsetUs(0L).build();
            DefaultLoadErrorHandlingPolicy errorPolicy = new DefaultLoadErrorHandlingPolicy();
            Uri subtitleUri = Uri.parse(subtitleUrl);
            SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(errorPolicy).createMediaSource(subtitleUri, subtitleFormat, C.TIME_UNSET);
            // Subtitle and main media are played together as one source. mergedSource stays null
            // without a subtitle and is then never used.
            mergedSource = new MergingMediaSource(mediaSource, subtitleSource);
        } else {
            mergedSource = null;
        }
        if (mediaInfo.hasAds) {
            // The IMA settings set the ad UI language code to fa, and VAST responses get 5000 ms
            // to load.
            ImaSdkSettings createImaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
            createImaSdkSettings.setLanguage("fa");
            Context adContext = this.context;
            Objects.requireNonNull(adContext);
            AdEvent.AdEventListener listener = this.adListener;
            Objects.requireNonNull(listener);
            Uri adTagUri = Uri.parse("http://vast.example/vast/vast-v1.php?client=Visor");
            ImaAdsLoader loader = new ImaAdsLoader.Builder(adContext).setImaSdkSettings(createImaSdkSettings).setVastLoadTimeoutMs(5000)
                    .setAdEventListener(listener).build();
            // Kept so that releaseAdsLoader can release it before a reload.
            this.adsLoader = loader;
            // setPlayer must run on the main thread with a player on the main looper.
            loader.setPlayer(this.player);
            // Wraps the subtitle-merged source when there is one. The ad tag URI serves as both
            // the ad request DataSpec and the ads id, and ad overlays are drawn in playerView.
            AdsMediaSource adsMediaSource = new AdsMediaSource(hasSubtitle ? mergedSource : mediaSource, new DataSpec(adTagUri), adTagUri, new DefaultMediaSourceFactory(dataSourceFactory), this.adsLoader, this.playerView);
            this.player.prepare(adsMediaSource);
        } else {
            this.player.prepare(hasSubtitle ? mergedSource : mediaSource);
        }
        if (mediaInfo.resume) {
            SimpleExoPlayer currentPlayer = this.player;
            long savedPosition = this.resumePosition;
            // For example, media.position 90000 with nothing saved gives 90000 ms; after an error
            // at 120000, the saved 120000 wins.
            long startPosition = savedPosition <= 0L ? mediaInfo.position : savedPosition;
            currentPlayer.seekTo(currentPlayer.getCurrentWindowIndex(), startPosition);
        }
        // Playback starts as soon as the player is ready.
        this.player.setPlayWhenReady(true);
        // While no video format is known, the poster is fetched and ArtworkListener shows it as
        // the default artwork.
        if (this.player.getVideoFormat() == null) {
            String imageUrl = mediaInfo.imageUrl;
            if (imageUrl != null) {
                Glide.with(this.context).asDrawable().load(imageUrl).listener(new ArtworkListener(this)).submit();
            }
        }
    }

    /**
     * Does nothing when no ads loader was built; the field keeps its value after release.
     */
    public final void releaseAdsLoader() {
        ImaAdsLoader loader = this.adsLoader;
        if (loader != null) {
            loader.release();
        }
    }

    /**
     * Shows the sprite tile of the scrubbed position in the preview image view. Nothing is shown
     * until PreviewListener has kept the sprite in artwork.
     */
    @Override
    public void loadPreview(long currentPosition, long max) {
        Bitmap sprite = this.artwork;
        if (sprite != null && this.context != null) {
            // Glide compares transformations by grid cell, so positions within the same minute
            // count as the same transformation.
            Glide.with(this.context).asBitmap().load(sprite)
                    .transform(new PreviewFrameTransformation(currentPosition, sprite.getWidth(), sprite.getHeight()))
                    .into(this.artworkView);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // new Handler() binds to the calling thread's looper. Each timeline change posts another
        // sprite fetch one second later; only this three-argument overload schedules one.
        new Handler().postDelayed(new ArtworkLoadRunnable(this), 1000L);
    }

    /**
     * Marker type for the host; the callbacks still require it to be a PlayerActivity.
     */
    public interface PlayerHost {
    }
}
