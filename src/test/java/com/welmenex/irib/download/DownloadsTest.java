/*
 * Robolectric tests that drive offline downloads end to end. The path runs from a product page's
 * download button, through ExoPlayer's DownloadManager and the app's DownloadService, to the
 * downloads screen and the service's notifications. Robolectric records started services instead
 * of running them, so deliver hands each recorded intent to one ServiceController. until pairs
 * that with clock moves so ExoPlayer's threads make progress. State is read from the download
 * tracker's map, keyed by file URL. StandInServer.setMute holds replies back so a download stays
 * in progress long enough to be observed or stopped.
 */
package com.welmenex.irib.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.welmenex.irib.App;
import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.irib.profile.ProfileActivity;
import com.welmenex.tdh.visor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.product.ui.DownloadsFragment;
import app.product.ui.ProductFilesAdapter;
import app.product.ui.TrackSelectionDialog;
import standin.StandInServer;
import testsupport.Phone;

/** Downloading a product's file for offline, the downloads screen and the download service's notifications. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Screen classes are compared by name as strings. FILE is product 101's 360p file and ADAPTIVE
     * its HLS playlist; both URLs are also keys in the tracker's map.
     */
    static final String PLAYER = "com.welmenex.irib.player.PlayerActivity";
    static final String PURCHASE = "com.welmenex.irib.market.PurchaseActivity";
    static final String FILE = "https://player.example/vod/101/360p.mp4";
    static final String ADAPTIVE = "https://player.example/vod/101/index.m3u8";

    /**
     * Created by deliver on the first intent. It stays null in tests that never start a download.
     */
    private ServiceController<DownloadService> service;
    /**
     * Every screen opened through launch is kept, so tearDown can pause, stop and destroy each
     * one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Phone.boot();
        // ExoPlayer's DownloadService keeps each class's manager in a static map: forget the last test's.
        Field helpers = com.google.android.exoplayer2.offline.DownloadService.class.getDeclaredField("downloadManagerHelpers");
        // The field is private and static, so access must be opened and null passed as the
        // instance.
        helpers.setAccessible(true);
        ((Map<?, ?>) helpers.get(null)).clear();
        // Runs in every setUp because tearDown releases the manager the previous test used.
        App.getDownloadController().initDownloadManager();
        App.getDownloadController().downloadManager.setRequirements(new Requirements(0)); // no network check here
    }

    @After
    public void tearDown() {
        // Unmuted first, in case a test ended while replies were held back.
        StandInServer.setMute(false);
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy(); // ends the file lists' refresh timers
        if (service != null)
            service.destroy();
        // Released last, after the screens and the service have been destroyed.
        App.getDownloadController().downloadManager.release();
        Phone.shutdown();
    }

    /** Hands what the app sent to DownloadService to the service, as the system does. */
    private void deliver() {
        Intent intent;
        // Drains all recorded service intents in order. The first one also creates the service,
        // and every later one goes to that same instance, as new commands do for a running
        // service.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null)
                service = Robolectric.buildService(DownloadService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Moves the clock (ExoPlayer's threads) until the condition holds. */
    private void until(BooleanSupplier condition) {
        // Each poll delivers pending service intents and then moves the clock 200 ms, so a
        // download can advance between checks. The test fails if the condition never holds.
        assertTrue(Phone.waitFor(() -> {
            deliver();
            Phone.advance(200);
            return condition.getAsBoolean();
        }));
    }

    private static Download download(String file) {
        return App.getDownloadController().downloadTracker.downloads.get(file);
    }

    private static int state(String file) {
        Download d = download(file);
        // -1 means no record at all, a value no Download state uses, so a removed download can be
        // told apart from a stopped one.
        return d == null ? -1 : d.state;
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so its views and fragments
        // exist when it is returned.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private ProductActivity product(int id) {
        ProductActivity page = launch(ProductActivity.class, new Intent(Phone.context(), ProductActivity.class).putExtra("productID", id));
        // The product's own reply shows the buttons; the rating's reply, which may come first, also sets product.
        assertTrue(Phone.waitFor(() -> page.findViewById(R.id.product_buttons_layout).getVisibility() == View.VISIBLE));
        return page;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // The adapter may be set or filled later by a reply, so the row count is waited for first.
        assertTrue(Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position));
        // The list is measured and laid out by hand at 480 by 4000 pixels, tall enough for the
        // wanted row to be bound. Without this, findViewHolderForAdapterPosition would return
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String stateText(RecyclerView.ViewHolder row) {
        return ((TextView) row.itemView.findViewById(R.id.file_download_progress_state)).getText().toString();
    }

    /** The product's download button, then the 360p file's button (its reply held back if asked); returns the file list. */
    private RecyclerView startFromProduct(boolean holdReply) {
        Phone.signIn();
        ProductActivity page = product(101);
        StandInServer.setMute(holdReply);
        page.findViewById(R.id.product_download_btn).performClick();
        // The file list is in the dialog that the download button opens.
        RecyclerView files = ShadowDialog.getLatestDialog().findViewById(R.id.base_list);
        // Row 1 is the 360p file, and before any download its state reads not found.
        assertEquals(page.getString(R.string.download_state_not_found), stateText(row(files, 1)));
        // The row's own download button starts the download of FILE, which sends an intent to
        // DownloadService.
        row(files, 1).itemView.findViewById(R.id.file_download_btn).performClick();
        Phone.idle();
        return files;
    }

    private static boolean shows(RecyclerView list, int position, int textRes) {
        // The row is looked up again on every poll, so the text read is always from the holder
        // currently bound.
        return Phone.waitFor(() -> list.getContext().getString(textRes).equals(stateText(row(list, position))));
    }

    private DownloadsFragment downloadsScreen() {
        DownloadsActivity screen = launch(DownloadsActivity.class, new Intent(Phone.context(), DownloadsActivity.class));
        // Any intent the screen sent to DownloadService is delivered before the fragment is read.
        deliver();
        return (DownloadsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void productDownloadFetchesTheFileAndTheListShowsItFinished() {
        RecyclerView files = startFromProduct(false);
        // With replies flowing, the download runs to completion. The wait also delivers the start
        // intent the click produced.
        until(() -> state(FILE) == Download.STATE_COMPLETED);
        assertTrue(shows(files, 1, R.string.download_state_finished)); // the list's one-second refresh
        // The whole 4096-byte body came in a single request, and the cache keeps it under the file
        // URL as its key.
        assertEquals(4096, download(FILE).getBytesDownloaded());
        assertEquals(1, StandInServer.requests("/vod/101/360p.mp4").size());
        assertTrue(App.getDownloadController().getDownloadCache().getKeys().contains(FILE));
    }

    /** The track dialog the product page shows once the adaptive file is prepared. */
    private TrackSelectionDialog trackDialog(ProductActivity page) {
        // A one-element array lets the lambda record the dialog, because locals captured by a
        // lambda must be effectively final.
        TrackSelectionDialog[] shown = new TrackSelectionDialog[1];
        until(() -> {
            // A dialog counts only once its view exists, so that its buttons can be found.
            for (Fragment f : page.getSupportFragmentManager().getFragments())
                if (f instanceof TrackSelectionDialog && f.getView() != null)
                    shown[0] = (TrackSelectionDialog) f;
            return shown[0] != null;
        });
        return shown[0];
    }

    private static void checkedViews(View v, List<CheckedTextView> out) {
        if (v instanceof CheckedTextView)
            out.add((CheckedTextView) v);
        // The tree is walked depth first, so the choices come out in screen order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            checkedViews(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void adaptiveFileOffersItsQualitiesAndDownloadsTheChosenOne() {
        // The phone's AAC decoder, so that the file's (audio) qualities can be chosen.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.decoder").setCapabilities(MediaCodecInfoBuilder
                .CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)).build()).build());
        // ExoPlayer's cached decoder lookups are cleared so the codec just added is found.
        MediaCodecUtil.clearDecoderInfoCache();
        Phone.signIn();
        ProductActivity page = product(101);
        page.findViewById(R.id.product_download_btn).performClick();
        RecyclerView files = ShadowDialog.getLatestDialog().findViewById(R.id.base_list);
        // Row 0 is the adaptive file. Tapping the row itself, not a button, prepares it and opens
        // the track dialog.
        row(files, 0).itemView.performClick();
        trackDialog(page).requireView().findViewById(R.id.track_selection_dialog_cancel_button).performClick();
        Phone.advance(1000);
        // Cancelling the dialog must leave no download record for the playlist.
        assertNull(download(ADAPTIVE));

        row(files, 0).itemView.performClick();
        TrackSelectionDialog tracks = trackDialog(page);
        List<CheckedTextView> choices = new ArrayList<>();
        // The choices appear only once preparation ends, so the tree is collected again on every
        // poll.
        until(() -> {
            choices.clear();
            checkedViews(tracks.requireView(), choices);
            return choices.size() == 4; // none, automatic, low, high
        });
        // Index 3 is the high quality, which matches the trackIndex of 1 asserted after the
        // download, since low is track 0.
        choices.get(3).performClick();
        tracks.requireView().findViewById(R.id.track_selection_dialog_ok_button).performClick();
        until(() -> state(ADAPTIVE) == Download.STATE_COMPLETED);
        // Only the chosen stream is in the request, and that stream's playlist and segment were
        // fetched.
        assertEquals(1, download(ADAPTIVE).request.streamKeys.size());
        assertEquals(1, download(ADAPTIVE).request.streamKeys.get(0).trackIndex);
        assertFalse(StandInServer.requests("/vod/101/high.m3u8").isEmpty());
        assertFalse(StandInServer.requests("/vod/101/segment0.aac").isEmpty());
    }

    @Test
    public void guestsLogInFirstAndUnpaidProductsGoToBuying() {
        ProductActivity guest = product(101);
        // With no signed-in user, the button asks the guest to log in first.
        guest.findViewById(R.id.product_download_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick(); // its login button
        Phone.idle();
        assertEquals(ProfileActivity.class.getName(), Phone.nextStarted(guest).getComponent().getClassName());

        Phone.signIn();
        // This user has not paid for product 102, so the button starts the purchase screen instead
        // of opening a file list.
        ProductActivity unpaid = product(102);
        unpaid.findViewById(R.id.product_download_btn).performClick();
        assertEquals(PURCHASE, Phone.nextStarted(unpaid).getComponent().getClassName());
    }

    @Test
    public void cancelStopsTheDownload() {
        // Replies are held, so the download stays in progress until it is stopped.
        RecyclerView files = startFromProduct(true);
        until(() -> state(FILE) == Download.STATE_DOWNLOADING);
        // Pressing the same button on a running download stops it.
        row(files, 1).itemView.findViewById(R.id.file_download_btn).performClick();
        until(() -> state(FILE) == Download.STATE_STOPPED);
        assertTrue(shows(files, 1, R.string.download_state_stopped));
    }

    @Test
    public void downloadsScreenListsRowsThatPlayOpenTheProductAndStartOrStop() {
        startFromProduct(true);
        until(() -> state(FILE) == Download.STATE_DOWNLOADING);
        // The downloads screen is opened only once the download is running, so the list has its
        // row.
        DownloadsFragment downloads = downloadsScreen();
        RecyclerView list = downloads.recyclerView;
        RecyclerView.ViewHolder r = row(list, 0);
        assertEquals("The Long Road", ((TextView) r.itemView.findViewById(R.id.file_product_title)).getText().toString());
        r.itemView.performClick();
        // Tapping an unfinished row shows this toast instead of starting the player.
        assertEquals(list.getContext().getString(R.string.download_not_finished_yet), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // Stop all is one of the fragment's own menu items.
        downloads.onOptionsItemSelected(new RoboMenuItem(R.id.downloads_stop_all));
        until(() -> state(FILE) == Download.STATE_STOPPED);
        assertTrue(shows(list, 0, R.string.download_state_stopped));
        // Replies are let through before the restart, so the restarted download can finish.
        StandInServer.setMute(false);
        r.itemView.findViewById(R.id.file_download_options).performClick();
        ((ProductFilesAdapter.FileViewHolder) r).onMenuItemClick(new RoboMenuItem(R.id.download_item_start));
        until(() -> state(FILE) == Download.STATE_COMPLETED);
        assertTrue(shows(list, 0, R.string.download_state_finished));

        // Once the download has finished, the same tap starts the player.
        r.itemView.performClick();
        Intent play = Phone.nextStarted(downloads.getActivity());
        assertEquals(PLAYER, play.getComponent().getClassName());
        r.itemView.findViewById(R.id.file_product_btn).performClick();
        Intent page = Phone.nextStarted(downloads.getActivity());
        assertEquals(ProductActivity.class.getName(), page.getComponent().getClassName());
        // The product button reopens the download's own product page, id 101.
        assertEquals(101, page.getIntExtra("productID", 0));
    }

    @Test
    public void removeAllEmptiesTheListAndTheCache() {
        startFromProduct(false);
        until(() -> state(FILE) == Download.STATE_COMPLETED);
        DownloadsFragment downloads = downloadsScreen();
        assertEquals(1, downloads.recyclerView.getAdapter().getItemCount());
        downloads.onOptionsItemSelected(new RoboMenuItem(R.id.download_remove_all));
        // Removal runs on ExoPlayer's threads, so the test waits for the record to disappear
        // before checking the list and the cache.
        until(() -> download(FILE) == null);
        assertEquals(0, downloads.recyclerView.getAdapter().getItemCount());
        assertTrue(App.getDownloadController().getDownloadCache().getKeys().isEmpty());
    }

    @Test
    public void turningTheDownloadsScreenKeepsOneList() {
        ActivityController<DownloadsActivity> screen = Robolectric.buildActivity(DownloadsActivity.class,
                new Intent(Phone.context(), DownloadsActivity.class)).setup();
        screens.add(screen);
        // recreate rebuilds the activity as a rotation would, and exactly one DownloadsFragment
        // must be left afterwards.
        screen.recreate();
        int lists = 0;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments())
            lists += f instanceof DownloadsFragment ? 1 : 0;
        assertEquals(1, lists);
    }

    @Test
    public void serviceShowsProgressWhileWorkingThenANotificationThatOpensDownloads() {
        startFromProduct(true);
        // Replies stay held until the foreground notification is seen, because that notification
        // is only expected while work is running.
        until(() -> state(FILE) == Download.STATE_DOWNLOADING && shadowOf(service.get()).getLastForegroundNotification() != null);
        assertEquals("download_channel", shadowOf(service.get()).getLastForegroundNotification().getChannelId());
        StandInServer.setMute(false);
        until(() -> state(FILE) == Download.STATE_COMPLETED);
        NotificationManager manager = (NotificationManager) Phone.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the completed notification under id 2, titled with ExoPlayer's
        // download-completed string.
        Notification done = shadowOf(manager).getNotification(2);
        assertEquals(Phone.context().getString(R.string.exo_download_completed), done.extras.getString(Notification.EXTRA_TITLE));
        // The intent saved in the notification's PendingIntent shows that tapping it opens
        // DownloadsActivity.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(DownloadsActivity.class.getName(), open.getComponent().getClassName());
    }
}
