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
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.welmenex.irib.App;
import com.welmenex.irib.player.PlayerActivity;
import com.welmenex.tdh.visor.R;

import app.media.core.VisorUtils;
import app.product.ui.DownloadController;
import app.product.ui.DownloadState;
import app.player.track.RetryErrorPolicy;

import d.u.s;

import f.f.a.b.b0;
import f.f.a.b.i1.q;
import f.f.a.b.k1.d0;
import f.f.a.b.k1.m0;
import f.f.a.b.k1.n;
import f.f.a.b.n0;
import f.f.a.b.o0;
import f.f.a.b.o1.m;
import f.f.a.b.o1.v;
import f.f.a.b.o1.w;
import f.f.a.b.o1.y;
import f.f.a.b.p0;
import f.f.a.b.p1.f0;
import f.f.a.b.q1.r;
import f.f.a.b.t;
import f.f.a.b.v0;
import f.f.a.b.w0;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Objects;

/**
 * Builds and drives the player for one MediaInfo and forwards player events to the host. Every
 * handler casts the host to PlayerActivity.
 */
public final class PlaybackController implements o0.b, n0, r, f.e.e.a.f_2 {
    public f.f.a.b.e1.a.b adsLoader;
    public Context context;
    public DefaultTrackSelector trackSelector;
    public long resumePosition;

    public PlayerHost host;

    public ImageView artworkView;

    @Override
    public void E(boolean z) {
    }

    @Override
    public void F(int width, int height) {
        f.f.a.b.q1.q.b(this, width, height);
    }

    @Override
    public void G(f.f.a.b.m0 parameters) {
    }

    @Override
    public void L(boolean z) {
        p0.a(this, z);
    }

    @Override
    public void b() {
        f.f.a.b.q1.q.a(this);
    }

    @Override
    public void c() {
    }

    @Override
    public void e(int reason) {
        p0.d(this, reason);
    }

    /**
     * While playing, states 1 and 2 call animatePlayPause(false), and state 3 does the same after
     * the demo check. State 4 shows the end dialog and calls animatePlayPause(true). Any other
     * state returns with no call. When not playing, this always calls animatePlayPause(true).
     */
    @Override
    public void f(boolean playWhenReady, int playbackState) {
        if (playWhenReady) {
            if (!(playbackState == 1 || playbackState == 2)) {
                if (playbackState != 3) {
                    if (playbackState == 4) {
                        PlayerActivity playerActivity = (PlayerActivity) this.host;
                        if (playerActivity.streamIsDemo) {
                            // Demo streams offer a purchase button at the end instead of exit.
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
                        v0 activityPlayer = playerActivity.playerManager.player;
                        if (!(activityPlayer != null && activityPlayer.f())) {
                            // Duration in whole minutes, shown as at least 1. For example, 150000
                            // ms gives 2, and 30000 ms gives 0, which shows as 1.
                            int minutes = (int) playerActivity.playerManager.player.a() / 60000;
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
    public void g(boolean z) {
    }

    @Override
    public void h(int reason) {
    }

    @Override
    public void o(int reason) {
    }

    @Override
    public void p(b0 error) {
        // Saved before any reload so load() can resume from here when media.resume is set.
        this.resumePosition = this.player.g();
        int type = error.a;
        boolean shouldReload = false;
        if (type == 0) {
            s.v(type == 0);
            Throwable cause = error.e;
            Objects.requireNonNull(cause);
            // Assumes the cause of a type 0 error is an IOException. Only a cause chain containing
            // an n reloads the same media.
            for (Throwable current = (IOException) cause; current != null; current = current.getCause()) {
                if (current instanceof n) {
                    shouldReload = true;
                    break;
                }
            }
        }
        if (shouldReload) {
            load(this.media);
        }
    }

    @Override
    public void t(w0 timeline, int reason) {
        p0.j(this, timeline, reason);
    }

    public PlaybackController(Context context, PlayerView playerView, ImageView imageView, PlayerHost playerHost, AdEvent.AdEventListener adEventListener) {
        this.context = context;
        this.playerView = playerView;
        this.adListener = adEventListener;
        this.host = playerHost;
        this.artworkView = imageView;
    }
    public PlayerView playerView;
    public v0 player;
    public MediaInfo media;
    public Bitmap artwork;
    public AdEvent.AdEventListener adListener;

    @Override
    public void a(int width, int height, int rotation, float pixelRatio) {
        PlayerActivity playerActivity = (PlayerActivity) this.host;
        // The label shows the new video height, for example 720 for a 1280x720 stream, and the
        // resize mode follows the new size.
        String format = String.format(playerActivity.getString(R.string.player_quality_label), new Object[]{Integer.valueOf(height)});

        playerActivity.qualitySelectorButton.setText(format);
        playerActivity.toggleResizeMode(width, height, true);
    }

    /**
     * A track change closes the quality menu.
     */
    @Override
    public void B(TrackGroupArray trackGroupArray, f.f.a.b.m1.g_2 selections) {
        ((PlayerActivity) this.host).dismissQualityMenu();
    }

    public final m.a createDataSourceFactory(boolean useCache) {
        if (useCache) {
            f.f.a.b.o1.l0.b cache = App.getDownloadController().getDownloadCache();
            // The cache-backed factory wraps an uncached one as its upstream. 5242880 is 5 × 1024
            // × 1024.
            return new f.f.a.b.o1.l0.f_2(cache, createDataSourceFactory(false), new y.a(), new f.f.a.b.o1.l0.d_2(cache, 5242880L), 0, null, null);
        }
        return new v(f0.x(this.context, "Visor"), null,
                8000, 8000, true);
    }

    public final f.f.a.b.k1.y buildMediaSource(m.a factory, Uri uri) {
        f.f.a.b.f1.f_2 extractors = new f.f.a.b.f1.f_2();
        f.f.a.b.d1.e_2<f.f.a.b.d1.g_2> sessionManager = f.f.a.b.d1.e_2.a;
        RetryErrorPolicy retryErrorPolicy = new RetryErrorPolicy();
        s.v(true);
        return new f.f.a.b.k1.f0(uri, factory, extractors, sessionManager, retryErrorPolicy, null, 1048576, null);
    }

    public void load(MediaInfo mediaInfo) {
        // Every call builds a fresh track selector and player. The builder is marked used and must
        // not be reused.
        this.media = mediaInfo;
        this.trackSelector = new DefaultTrackSelector(this.context, new f.f.a.b.m1.a.d_2());
        v0.b builder = new v0.b(this.context);
        DefaultTrackSelector defaultTrackSelector = this.trackSelector;
        s.v(!builder.i);
        builder.d = defaultTrackSelector;
        s.v(!builder.i);
        builder.i = true;
        v0 a = new v0(builder.a, builder.b, builder.d, builder.e, builder.f_4, builder.g, builder.c, builder.h);
        this.player = a;
        a.U();
        a.c.h.addIfAbsent(new t.a(this));
        this.player.f_4.add(this);
        PlayerView view = this.playerView;
        // Without a view, the new player is released at once and context is cleared, which also
        // stops later artwork loads.
        if (view == null) {
            this.context = null;
            v0 currentPlayer = this.player;
            if (currentPlayer != null) {
                currentPlayer.M();
                this.player = null;
            }
            releaseAdsLoader();
            return;
        }
        view.setPlayer(this.player);
        this.playerView.setPlaybackPreparer(this);
        this.playerView.setShowBuffering(1);
        Uri parse = Uri.parse(mediaInfo.url);
        DownloadController downloadController = App.getDownloadController();
        downloadController.load();
        DownloadState downloadState = downloadController.downloadState;
        f.f.a.b.i1.m download = downloadState.downloads.get(mediaInfo.url);
        // A download entry counts only when its b is not 4. Otherwise the URL streams without the
        // cache.
        boolean isDownloaded = download != null && download.b != 4;
        m.a dataSourceFactory = createDataSourceFactory(isDownloaded);
        f.f.a.b.k1.y mediaSource;
        if (isDownloaded) {
            if (mediaInfo.isHlsOrPhp()) {
                DownloadRequest downloadRequest = download.a;
                DefaultTrackSelector.Parameters parameters = q.a;
                String type = downloadRequest.b;
                Constructor constructor;
                // Downloaded HLS or PHP media is rebuilt from the stored request type. An unknown
                // type throws IllegalStateException.
                switch (type) {
                    case "ss":
                        constructor = q.c;
                        mediaSource = q.a(constructor, downloadRequest.c, dataSourceFactory, null, downloadRequest.d_5);
                        break;
                    case "hls":
                        constructor = q.d_5;
                        mediaSource = q.a(constructor, downloadRequest.c, dataSourceFactory, null, downloadRequest.d_5);
                        break;
                    case "dash":
                        constructor = q.b;
                        mediaSource = q.a(constructor, downloadRequest.c, dataSourceFactory, null, downloadRequest.d_5);
                        break;
                    case "progressive": {
                        f.f.a.b.f1.f_2 extractors = new f.f.a.b.f1.f_2();
                        f.f.a.b.d1.e_2<f.f.a.b.d1.g_2> sessionManager = f.f.a.b.d1.e_2.a;
                        w errorPolicy = new w();
                        String cacheKey = downloadRequest.e;
                        s.v(true);
                        Uri contentUri = downloadRequest.c;
                        mediaSource = new f.f.a.b.k1.f0(contentUri, dataSourceFactory, extractors, sessionManager, errorPolicy, cacheKey, 1048576, null);
                        break;
                    }
                    default:
                        throw new IllegalStateException("Unsupported type: " + type);
                }
            } else {
                mediaSource = buildMediaSource(dataSourceFactory, parse);
            }
        } else if (mediaInfo.isHlsOrPhp()) {
            HlsMediaSource.Factory factory3 = new HlsMediaSource.Factory(dataSourceFactory);
            s.v(!factory3.k);
            factory3.i = true;
            RetryErrorPolicy retryErrorPolicy = new RetryErrorPolicy();
            s.v(!factory3.k);
            factory3.h = retryErrorPolicy;
            mediaSource = factory3.c(parse);
        } else {
            mediaSource = buildMediaSource(dataSourceFactory, parse);
        }
        String str3 = mediaInfo.subtitleUrl;
        // Subtitles are merged only for a non-empty URL, read as SubRip through the same data
        // source factory.
        boolean hasSubtitle = VisorUtils.isNotEmpty(str3);
        d0 d0Var;
        if (hasSubtitle) {
            // White text on a black background at alpha 128 of 255, in the app's default font.
            f.f.a.b.l1.a style = new f.f.a.b.l1.a(-1, Color.argb(128, 0, 0, 0), 0, 0, -16777216, TypefaceUtils.load(this.context.getAssets(), this.context.getString(R.string.font_default_file)));
            this.playerView.getSubtitleView().setStyle(style);
            this.playerView.getSubtitleView().setFractionalTextSize(0.08f);
            Format subtitleFormat = Format.C(null, "application/x-subrip", null, -1, -1, null, null, 0L);
            w errorPolicy = new w();
            Uri parse3 = Uri.parse(str3);
            m0 m0Var = new m0(parse3, dataSourceFactory, subtitleFormat, -9223372036854775807L, errorPolicy, false, null, null);
            d0Var = new d0(mediaSource, m0Var);
        } else {
            d0Var = null;
        }
        if (mediaInfo.hasAds) {
            ImaSdkSettings createImaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
            createImaSdkSettings.setLanguage("fa");
            Context adContext = this.context;
            Objects.requireNonNull(adContext);
            f.f.a.b.e1.a.b.d_2 adsConfig = new f.f.a.b.e1.a.b.d_2(null);
            s.i(true);
            AdEvent.AdEventListener listener = this.adListener;
            Objects.requireNonNull(listener);
            Uri adTagUri = Uri.parse("http://vast.example/vast/vast-v1.php?client=Visor");
            f.f.a.b.e1.a.b bVar2 = new f.f.a.b.e1.a.b(adContext, adTagUri, createImaSdkSettings, null, 10000L, 5000, -1, -1, true, true, null,
                    listener, adsConfig, null);
            this.adsLoader = bVar2;
            v0 v0Var = this.player;
            // The ads setup must run on the main thread with a player on the main looper, and
            // these checks enforce that.
            s.v(Looper.myLooper() == Looper.getMainLooper());
            s.v(v0Var == null || v0Var.A() == Looper.getMainLooper());
            bVar2.u = v0Var;
            bVar2.t = true;
            // Ads wrap the subtitle-merged source when there is one, and the plain source
            // otherwise.
            f.f.a.b.k1.o0.g_2 adsMediaSource = new f.f.a.b.k1.o0.g_2(hasSubtitle ? d0Var : mediaSource, dataSourceFactory, this.adsLoader, this.playerView);
            this.player.L(adsMediaSource);
        } else {
            this.player.L(hasSubtitle ? d0Var : mediaSource);
        }
        if (mediaInfo.resume) {
            v0 v0Var2 = this.player;
            long savedPosition = this.resumePosition;
            // A position saved by an error wins. A value of 0 or less falls back to
            // media.position: saved 0 with media.position 42000 starts at 42000.
            long startPosition = savedPosition <= 0L ? mediaInfo.position : savedPosition;
            v0Var2.i(v0Var2.E(), startPosition);
        }
        this.player.d(true);
        if (this.player.r_2 == null) {
            String str4 = mediaInfo.title;
            if (str4 != null) {
                f.c.a.h_2 request = f.c.a.b.e(this.context).m();
                request.F = str4;
                request.I = true;
                request.w(new ArtworkListener(this));
                f.c.a.r.d_2 target = new f.c.a.r.d_2<>(Integer.MIN_VALUE, Integer.MIN_VALUE);
                request.u(target, target, request, f.c.a.t.e_2.b);
            }
        }
    }

    public final void releaseAdsLoader() {
        // Does nothing when no ads loader was created.
        f.f.a.b.e1.a.b loader = this.adsLoader;
        if (loader != null) {
            loader.v_2 = null;
            loader.j();
            loader.q.removeAdsLoadedListener(loader.n);
            loader.q.removeAdErrorListener(loader.n);
            loader.J = false;
            loader.K = 0;
            loader.L = null;
            loader.z();
            loader.M = null;
            loader.F = null;
            loader.I = f.f.a.b.k1.o0.e_2.a_4;
            loader.E = true;
            loader.A();
        }
    }

    @Override
    public void n(w0 w0Var, Object obj, int reason) {
        // Each timeline change schedules one artwork load a second later on the calling thread's
        // looper.
        new Handler().postDelayed(new ArtworkLoadRunnable(this), 1000L);
    }

    public interface PlayerHost {
    }
}
