/*
 * Runs the app's media downloads as an ExoPlayer foreground service and posts notifications about
 * them. The base service calls getDownloadManager to get the shared manager from App's
 * DownloadController, and getForegroundNotification to build the live progress notification under
 * id 1. Its getScheduler returns null. A DownloadStateListener attached to the manager posts a
 * separate notification for each completed or failed download. Every notification built here opens
 * DownloadsActivity through the same kind of PendingIntent when tapped.
 */
package com.welmenex.irib.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.welmenex.irib.App;
import com.welmenex.tdh.visor.R;

import com.google.android.exoplayer2.ui.DownloadNotificationHelper;

import app.product.ui.DownloadController;

import java.util.List;

/**
 * A service to download media streams.
 */
public class DownloadService extends com.google.android.exoplayer2.offline.DownloadService {

    /**
     * Uses foreground notification id 1 and channel id download_channel, with the channel name
     * taken from a string resource and the update interval left at the base class default.
     */
    public DownloadService() {
        super(
                /* foregroundNotificationId= */ 1,
                DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
                /* channelId= */ "download_channel",
                R.string.exo_download_notification_channel_name,
                /* channelDescriptionResourceId= */ 0);
    }

    /**
     * Request code 0 and the same target activity give one matching PendingIntent for every
     * notification. FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
     */
    public static PendingIntent createDownloadsPendingIntent(Context context) {
        return PendingIntent.getActivity(
                context, 0, new Intent(context, DownloadsActivity.class), PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The app's one download manager, from App's DownloadController. The base service asks for it
     * once per process, so the listener that posts the completed and failed notifications is added
     * once; its ids start after the foreground notification's id 1.
     */
    @Override
    protected DownloadManager getDownloadManager() {
        DownloadController downloadController = App.getDownloadController();
        // The manager is initialised through the controller before its field is read and returned.
        downloadController.initDownloadManager();
        downloadController.downloadManager.addListener(
                new DownloadStateListener(this, downloadController.getNotificationHelper(), 2));
        return downloadController.downloadManager;
    }

    /**
     * No scheduler: downloads go on only while the service runs and are not restarted by the
     * system when requirements are met again.
     */
    @Override
    protected Scheduler getScheduler() {
        return null;
    }

    /** The progress notification of the running downloads; tapping it opens DownloadsActivity. */
    @Override
    protected Notification getForegroundNotification(List<Download> downloads) {
        return App.getDownloadController().getNotificationHelper().buildProgressNotification(
                this,
                android.R.drawable.stat_sys_download,
                createDownloadsPendingIntent(this),
                /* message= */ null,
                downloads);
    }

    /** Listens for download state. */
    public static final class DownloadStateListener implements DownloadManager.Listener {

        /**
         * Holds the application context, so the listener keeps no reference to the service that
         * created it.
         */
        public final Context appContext;
        public final DownloadNotificationHelper notificationHelper;

        /**
         * Next id to post under. It grows by one for each posted notification, so a new post never
         * replaces an earlier one.
         */
        public int notificationId;

        public DownloadStateListener(
                Context context, DownloadNotificationHelper notificationHelper, int firstNotificationId) {
            appContext = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            notificationId = firstNotificationId;
        }

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
            Notification notification;
            // Only final states post anything. Queued, stopped, downloading, removing, restarting
            // and any other state return without touching notifications, since the foreground
            // notification already shows progress.
            switch (download.state) {
                case Download.STATE_COMPLETED:
                    notification = notificationHelper.buildDownloadCompletedNotification(
                            appContext,
                            R.drawable.ic_download_done,
                            createDownloadsPendingIntent(appContext),
                            /* message= */ null);
                    break;
                case Download.STATE_FAILED:
                    notification = notificationHelper.buildDownloadFailedNotification(
                            appContext,
                            R.drawable.ic_download_done,
                            createDownloadsPendingIntent(appContext),
                            /* message= */ null);
                    break;
                case Download.STATE_QUEUED:
                case Download.STATE_STOPPED:
                case Download.STATE_DOWNLOADING:
                case Download.STATE_REMOVING:
                case Download.STATE_RESTARTING:
                default:
                    return;
            }
            // Takes the current id and then advances it. Starting at 2, a completion posts as 2
            // and a later failure as 3, so both stay visible.
            int id = notificationId++;
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // If the helper returned no notification, the id is cancelled instead.
            if (notification != null) {
                notificationManager.notify(id, notification);
            } else {
                notificationManager.cancel(id);
            }
        }

    }
}
