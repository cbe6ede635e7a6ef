/*
 * Builds the offline download stack on demand and hands it to the rest of the app: a SimpleCache
 * under a "downloads" folder, a DownloadManager that keeps its index in a database, and a
 * DownloadState tracker. initDownloadManager must run before downloadTracker is read.
 * startDownload calls it itself, but stopDownload does not. The cache and the database provider
 * are built once and shared by the manager's downloaders and the tracker's data source factory.
 * Starting, stopping and resuming downloads all go through DownloadService intents, not by calling
 * the manager directly.
 */
package app.product.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.welmenex.irib.download.DownloadService;

import app.catalog.StreamFile;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;

import java.io.File;

public class DownloadController {

    /**
     * Created by whichever of getDownloadCache or initDownloadManager runs first. The SimpleCache
     * and the DefaultDownloadIndex then use this same provider.
     */
    public DatabaseProvider databaseProvider;

    /**
     * Null until getDownloadCache runs. It is kept so the manager and the tracker read and write
     * one cache instance.
     */
    public Cache downloadCache;

    /**
     * Base folder for the cache. If it is unset when the cache is built, app-specific external
     * storage is tried first and internal storage second.
     */
    public File downloadFolder;

    /**
     * Null until initDownloadManager has run.
     */
    public DownloadState downloadTracker;

    public DownloadNotificationHelper notificationHelper;

    public Context context;

    /**
     * Used by both HTTP data source factories built in initDownloadManager.
     */
    public String userAgent;
    /**
     * Also serves as the guard that makes initDownloadManager do its work only once.
     */
    public DownloadManager downloadManager;

    public DownloadController(Context context) {

        this.context = context;
        this.userAgent = Util.getUserAgent(context, "Visor");
    }

    /**
     * Lazily builds the cache in the "downloads" subfolder of downloadFolder, creating
     * downloadFolder and the database provider first if they are still null.
     */
    public synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            if (downloadFolder == null)
                downloadFolder = context.getExternalFilesDir(null);
            if (downloadFolder == null)
                downloadFolder = context.getFilesDir();

            File downloadContentDirectory = new File(downloadFolder, "downloads");
            // The evictor never removes content by size, so downloaded media stays in the cache
            // until its download is removed.
            NoOpCacheEvictor cacheEvictor = new NoOpCacheEvictor();
            if (databaseProvider == null) {
                databaseProvider = new ExoDatabaseProvider(context);
            }

            downloadCache = new SimpleCache(downloadContentDirectory, cacheEvictor, databaseProvider);
        }
        return downloadCache;
    }

    /**
     * The helper that builds the download notifications on the service's "download_channel"
     * channel; created on first use.
     */
    public synchronized DownloadNotificationHelper getNotificationHelper() {
        if (notificationHelper == null) {
            notificationHelper = new DownloadNotificationHelper(context, "download_channel");
        }
        return notificationHelper;
    }

    /**
     * Calling this again is harmless: everything below is skipped once downloadManager exists.
     */
    public final synchronized void initDownloadManager() {

        if (downloadManager == null) {

            if (databaseProvider == null) {
                databaseProvider = new ExoDatabaseProvider(context);
            }
            DefaultDownloadIndex downloadIndex = new DefaultDownloadIndex(databaseProvider);

            Cache downloadCache = getDownloadCache();
            // This HTTP factory uses the library's default connect and read timeouts. The final
            // false disallows redirects that switch between http and https.
            DefaultHttpDataSourceFactory upstreamFactory = new DefaultHttpDataSourceFactory(userAgent, null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, false);
            // Downloaders fetch over HTTP and write the bytes into downloadCache through this
            // factory.
            CacheDataSource.Factory downloaderConstructorHelper = new CacheDataSource.Factory().setCache(downloadCache).setUpstreamDataSourceFactory(upstreamFactory);
            downloadManager = new DownloadManager(context, downloadIndex, new DefaultDownloaderFactory(downloaderConstructorHelper));

            // download tracker
            DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, false);
            DefaultDataSourceFactory downloadDataSourceFactory = new DefaultDataSourceFactory(context, httpDataSourceFactory);
            // Reads go through the shared cache and fall back to HTTP. With no write sink factory,
            // this path only reads the cache. It is handed to the tracker as the media source
            // factory for DownloadHelper.
            CacheDataSourceFactory cacheDataSourceFactory = new CacheDataSourceFactory(getDownloadCache(), downloadDataSourceFactory, new FileDataSource.Factory(), null, 2, null, null);
            // Built after the manager, because the tracker reads the manager's index and registers
            // a listener on it.
            downloadTracker = new DownloadState(context, cacheDataSourceFactory, downloadManager);
        }
    }

    public void startDownloadService(Context context) {
        // startService throws IllegalStateException when the app may not start services from the
        // background; the fallback goes through DownloadService.startForeground instead.
        try {
            DownloadService.start(context, DownloadService.class);
        } catch (IllegalStateException e) {
            // App is in background
            DownloadService.startForeground(context, DownloadService.class);
        }
    }

    /**
     * Requires initDownloadManager to have run. downloads is keyed by request.id and looked up with
     * item.file; an untracked item is ignored.
     */
    public void stopDownload(StreamFile item) {

        // This reads the tracker directly, so it throws NullPointerException if
        // initDownloadManager has not run yet.
        DownloadState downloadTracker = this.downloadTracker;
        Download download = downloadTracker.downloads.get(item.file);

        if (download != null) {
            // Stop reason 1 is non-zero, which stops the download while keeping it and its cached
            // data. Reason 0 clears it again.
            DownloadService.sendSetStopReason(downloadTracker.context, DownloadService.class, download.request.id, 1, false);
        }
    }

    /**
     * A download that is already tracked is resumed. Otherwise any earlier pending start is
     * cancelled, a DownloadHelper is chosen by content type, and a new DownloadStarter prepares
     * it.
     */
    public void startDownload(FragmentManager fragmentManager, StreamFile item, String url) {

        // Initialised first, so the tracker read below exists.
        initDownloadManager();
        DownloadState tracker = downloadTracker;
        Context context = this.context;
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        // With extension renderers off, DownloadHelper maps tracks only to the built-in renderers.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);

        // item.file serves both as the download id and, below, as the URI that is downloaded.
        Download download = tracker.downloads.get(item.file);

        if (download != null) {

            // Stop reason 0 clears any stop reason, so a stopped download resumes instead of being
            // added twice.
            DownloadService.sendSetStopReason(tracker.context, DownloadService.class, download.request.id, 0, false);
            return;
        }

        // Only one start can be pending. The earlier helper is released and its dialog closed
        // before the new starter replaces it.
        if (tracker.pendingStart != null) {

            tracker.pendingStart.downloadHelper.release(); // release previous

            if (tracker.pendingStart.trackSelectionDialog != null) {
                tracker.pendingStart.trackSelectionDialog.dismiss();
            }
        }

        Uri uri = Uri.parse(item.file);

        // infer the content type from the uri path
        String overrideExtension = null;
        int contentType;
        // Example: a path ending in .m3u8 infers C.TYPE_HLS, one ending in .mpd infers
        // C.TYPE_DASH, and a plain .mp4 falls through to C.TYPE_OTHER.
        if (TextUtils.isEmpty(overrideExtension)) {
            String path = uri.getPath();
            // A URI without a path is treated as C.TYPE_OTHER, the progressive case.
            contentType = path == null ? C.TYPE_OTHER : Util.inferContentType(path);
        } else {
            contentType = Util.inferContentType("." + overrideExtension);
        }

        DownloadHelper helper;

        switch (contentType) {
            case C.TYPE_DASH: // dash
                helper = DownloadHelper.forDash(tracker.context, uri, tracker.mediaSourceFactory, renderersFactory);
                break;
            case C.TYPE_SS: // smooth streaming
                helper = DownloadHelper.forSmoothStreaming(tracker.context, uri, tracker.mediaSourceFactory, renderersFactory);
                break;
            case C.TYPE_HLS: // hls
                helper = DownloadHelper.forHls(tracker.context, uri, tracker.mediaSourceFactory, renderersFactory);
                break;
            case C.TYPE_OTHER: // progressive
                // A progressive helper has no media source, so it reports zero periods. onPrepared
                // then queues the whole file without showing a dialog.
                helper = DownloadHelper.forProgressive(tracker.context, uri);
                break;
            default:
                // Any other value from Util.inferContentType throws before pendingStart is replaced.
                throw new IllegalStateException("Unsupported type: " + contentType);
        }

        // The inner-class constructor calls prepare on the helper, so track selection continues
        // asynchronously in DownloadStarter.onPrepared.
        tracker.pendingStart = tracker.new DownloadStarter(fragmentManager, helper, item);
    }
}
