package app.product.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.welmenex.irib.download.DownloadService;

import app.catalog.StreamFile;

import f.f.a.b.a0;
import f.f.a.b.i1.k_2;
import f.f.a.b.i1.l;
import f.f.a.b.i1.m;
import f.f.a.b.i1.q;
import f.f.a.b.i1.r;
import f.f.a.b.i1.w;
import f.f.a.b.o1.l0.s;
import f.f.a.b.o1.l0.u;
import f.f.a.b.o1.t;
import f.f.a.b.o1.v;
import f.f.a.b.o1.y;
import f.f.a.b.p1.f0;

import java.io.File;

/**
 * Builds the cache, manager and tracker lazily and holds them. The builder methods lock this
 * object, so concurrent callers get one shared instance.
 */
public class DownloadController {

    public f.f.a.b.b1.b databaseProvider;

    public f.f.a.b.o1.l0.b downloadCache;

    public File downloadFolder;

    public DownloadState downloadTracker;

    public f.f.a.b.n1.f_2 dataSourceFactory;

    public Context context;

    public String userAgent;
    public r downloadManager;

    public DownloadController(Context context) {

        this.context = context;
        this.userAgent = f0.x(context, "Visor");
    }

    public synchronized f.f.a.b.o1.l0.b getDownloadCache() {
        if (downloadCache == null) {
            // getExternalFilesDir returns null when shared storage is unavailable, so internal
            // storage is the fallback.
            if (downloadFolder == null)
                downloadFolder = context.getExternalFilesDir(null);
            if (downloadFolder == null)
                downloadFolder = context.getFilesDir();

            File downloadContentDirectory = new File(downloadFolder, "downloads");
            s cacheEvictor = new s();
            // Shared with initDownloadManager; whichever runs first creates it, so both use the
            // same provider.
            if (databaseProvider == null) {
                databaseProvider = new f.f.a.b.b1.c_2(context);
            }

            downloadCache = new u(downloadContentDirectory, cacheEvictor, databaseProvider);
        }
        return downloadCache;
    }

    /**
     * Does nothing once downloadManager exists. downloadTracker stays null until this has run, so
     * callers invoke it before touching the tracker.
     */
    public final synchronized void initDownloadManager() {

        if (downloadManager == null) {

            if (databaseProvider == null) {
                databaseProvider = new f.f.a.b.b1.c_2(context);
            }
            k_2 downloadIndex = new k_2(databaseProvider);

            // Calling a synchronized method while holding the same lock is reentrant, so this
            // cannot deadlock.
            f.f.a.b.o1.l0.b downloadCache = getDownloadCache();
            v upstreamFactory = new v(userAgent, null, 8000, 8000, false);
            w downloaderConstructorHelper = new w(downloadCache, upstreamFactory);
            downloadManager = new r(context, downloadIndex, new l(downloaderConstructorHelper));

            // download tracker
            v httpDataSourceFactory = new v(userAgent, null, 8000, 8000, false);
            t downloadDataSourceFactory = new t(context, httpDataSourceFactory);
            // Reads through the same cache instance as the manager; the second getDownloadCache
            // call returns the existing cache.
            f.f.a.b.o1.l0.f_2 cacheDataSourceFactory = new f.f.a.b.o1.l0.f_2(getDownloadCache(), downloadDataSourceFactory, new y.a(), null, 2, null, null);
            downloadTracker = new DownloadState(context, cacheDataSourceFactory, downloadManager);
        }
    }

    public void startDownloadService(Context context) {
        // startService throws IllegalStateException when the app may not start services from the
        // background; the fallback goes through f0.Q instead.
        try {
            context.startService(f.f.a.b.i1.u.b(context, DownloadService.class,
                    "com.google.android.exoplayer.downloadService.action.INIT"));
        } catch (IllegalStateException e) {
            // App is in background
            f0.Q(context, f.f.a.b.i1.u.c(context, DownloadService.class,
                    "com.google.android.exoplayer.downloadService.action.INIT", true));
        }
    }

    /**
     * Requires initDownloadManager to have run. downloads is keyed by a.a_4 and looked up with
     * item.file; an untracked item is ignored.
     */
    public void stopDownload(StreamFile item) {

        DownloadState downloadTracker = this.downloadTracker;
        m download = downloadTracker.downloads.get(item.file);

        if (download != null) {
            // Same call as startDownload makes for a tracked item, but with 1 instead of 0.
            f.f.a.b.i1.u.g(downloadTracker.context, DownloadService.class, download.a.a_4, 1, false);
        }
    }

    /**
     * url is not read. A tracked item only gets the service call with 0. Otherwise any pending
     * start is discarded and a new DownloadStarter is created.
     */
    public void startDownload(FragmentManager fragmentManager, StreamFile item, String url) {

        DownloadState tracker = downloadTracker;
        Context context = this.context;
        a0 renderersFactory = new a0(context);
        renderersFactory.b = 0;

        m download = tracker.downloads.get(item.file);

        if (download != null) {

            f.f.a.b.i1.u.g(tracker.context, DownloadService.class, download.a.a_4, 0, false);
            return;
        }

        // Only one start is kept at a time. The previous helper and any open dialog are dealt with
        // before pendingStart is replaced at the end.
        if (tracker.pendingStart != null) {

            tracker.pendingStart.downloadHelper.e(); // release previous

            if (tracker.pendingStart.trackSelectionDialog != null) {
                tracker.pendingStart.trackSelectionDialog.g(false, false);
            }
        }

        Uri uri = Uri.parse(item.file);

        // infer the content type from the uri path
        String overrideExtension = null;
        int contentType;
        if (TextUtils.isEmpty(overrideExtension)) {
            String path = uri.getPath();
            // A URI without a path is treated as type 3, the progressive case.
            contentType = path == null ? 3 : f0.z(path);
        } else {
            contentType = f0.z("." + overrideExtension);
        }

        q helper;
        DefaultTrackSelector.Parameters parameters;

        switch (contentType) {
            case 0: // dash
                parameters = q.c(tracker.context);
                helper = new q("dash", uri, null, q.a(q.b, uri, tracker.mediaSourceFactory, null, null), parameters, f0.t(renderersFactory));
                break;
            case 1: // smooth streaming
                parameters = q.c(tracker.context);
                helper = new q("ss", uri, null, q.a(q.c, uri, tracker.mediaSourceFactory, null, null), parameters, f0.t(renderersFactory));
                break;
            case 2: // hls
                parameters = q.c(tracker.context);
                helper = new q("hls", uri, null, q.a(q.d_5, uri, tracker.mediaSourceFactory, null, null), parameters, f0.t(renderersFactory));
                break;
            case 3: // progressive
                // Unlike the streaming cases, this one passes no media source and an empty array.
                helper = new q("progressive", uri, null, null, q.c(tracker.context), new f.f.a.b.u[0]);
                break;
            default:
                // Any other value from f0.z throws before pendingStart is replaced.
                throw new IllegalStateException("Unsupported type: " + contentType);
        }

        // Bound to tracker as an inner-class instance; its constructor starts preparing the
        // helper.
        tracker.pendingStart = tracker.new DownloadStarter(fragmentManager, helper, item);
    }
}
