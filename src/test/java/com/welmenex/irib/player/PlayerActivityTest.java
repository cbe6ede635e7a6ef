/*
 * Runs PlayerActivity through its entry points: a file picked on a product, live HLS from a bundle
 * and from a channel, a teaser, a completed download, a demo that ends in a buy offer, a broken
 * link, a server outage and the on-screen controls. Playback goes through playerManager's
 * SimpleExoPlayer, and the tests move the clock with Phone.advance. waitForState and
 * assertPlaysLive step the clock half a second at a time until the player reaches a state or
 * StandInServer has seen a request. Most tests check the media URL the activity chose, the player
 * state, the requests made, and then the end dialog or result code.
 */
package com.welmenex.irib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.welmenex.irib.App;
import com.welmenex.irib.MainActivity;
import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.tdh.visor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.core.main.channels.ChannelCategoryFragment;
import app.product.ui.DownloadController;
import app.ui.listener.VisorUtils;
import standin.StandInServer;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private static final String VOD = "https://player.example/vod/";

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    /** Product 101 is free: the watch button offers its files and the pick plays in the player. */
    @Test
    public void watchButtonPlaysTheChosenFile() {
        Phone.signIn();
        // openProduct returns only after the product's buttons are visible, so the watch button
        // exists and can be clicked.
        ProductActivity product = openProduct(101);
        product.findViewById(R.id.product_watch_btn).performClick();
        // The watch click opens a dialog listing the files; its list is read from the dialog, not
        // from the activity layout.
        ListView files = product.dialog.findViewById(R.id.base_list);
        // Position 1 is the second row, and the URL check below shows that this row is the 360p
        // file.
        files.performItemClick(null, 1, 0);

        PlayerActivity player = (PlayerActivity) Phone.follow(product);
        assertEquals(VOD + "101/360p.mp4", player.playerManager.media.url);
        assertEquals("The Long Road", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        assertFalse(player.streamIsDemo);

        // The stand-in's file has no tracks, so it ends at once: the end dialog offers exit.
        assertTrue(waitForState(player, Player.STATE_ENDED));
        // a live stream's window moved on: the same media again on a new player, the failed one released
        SimpleExoPlayer failed = player.playerManager.player;
        // Calls the error handler directly with a BehindLiveWindowException source error; the
        // handler replaces the player instead of stopping on the error.
        player.playerManager.onPlayerError(ExoPlaybackException.createForSource(new BehindLiveWindowException()));
        // failed still points to the old instance, captured before the error, which must now be
        // idle.
        assertEquals(Player.STATE_IDLE, failed.getPlaybackState());
        // waitForState reads playerManager.player on each poll, so this waits on the replacement
        // player reaching the end.
        assertTrue(waitForState(player, Player.STATE_ENDED));
        assertFalse(StandInServer.requests("/vod/101/360p.mp4").isEmpty());
        // The fa.srt request shows that the subtitle file was fetched alongside the video.
        assertFalse(StandInServer.requests("/vod/101/fa.srt").isEmpty());
        assertEquals(player.getString(R.string.player_playback_end_message), dialogMessage(player));
        player.findViewById(R.id.player_dialog_action_btn).performClick();
        // The end dialog's action button closes the player, and the result stays RESULT_CANCELED.
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
    }

    /** Bundle 105 plays its live stream_link as HLS: the playlist and its segment are fetched. */
    @Test
    public void bundlePlaysItsLiveStream() {
        Phone.signIn();
        ProductActivity product = openProduct(105);
        product.findViewById(R.id.product_watch_btn).performClick();

        assertPlaysLive((PlayerActivity) Phone.follow(product), 105);
    }

    /** A channel of the main screen's ziarat tab plays its live stream. */
    @Test
    public void channelPlaysItsLiveStream() {
        MainActivity main = Phone.launch(MainActivity.class);
        main.findViewById(R.id.tab_ziarat).performClick();
        // The tab click swaps the container fragment asynchronously, so the test waits for the
        // channel fragment before casting.
        assertTrue(Phone.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChannelCategoryFragment));
        ChannelCategoryFragment ziarat = (ChannelCategoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(Phone.waitFor(() -> ziarat.recyclerView.getAdapter() != null && ziarat.recyclerView.getAdapter().getItemCount() > 0));
        // After the adapter has rows, idling lays them out so that row 0 has a view holder to
        // click.
        Phone.idle();
        ziarat.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();

        PlayerActivity player = (PlayerActivity) Phone.follow(main);
        assertEquals("Mountain Camera", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
        assertPlaysLive(player, 322);
    }

    /** An HLS source on the stand-in's live playlist: the playlist and its segment are fetched. */
    private static void assertPlaysLive(PlayerActivity player, int id) {
        assertEquals("https://player.example/live/" + id + "/index.m3u8", player.playerManager.media.url);
        assertTrue(Phone.waitFor(() -> {
            // Each poll advances half a second so the loader can fetch the playlist and then the
            // segment; a segment0.ts request shows that the playlist was parsed.
            Phone.advance(500);
            return !StandInServer.requests("/live/" + id + "/segment0.ts").isEmpty();
        }));
    }

    /** The teaser button of the info tab plays the teaser, with no product id and no subtitle. */
    @Test
    public void teaserButtonPlaysTheTeaser() {
        ProductActivity product = openProduct(101);
        assertTrue(Phone.waitFor(() -> product.findViewById(R.id.product_teaser_btn) != null));
        product.findViewById(R.id.product_teaser_btn).performClick();

        PlayerActivity player = (PlayerActivity) Phone.follow(product);
        assertEquals(VOD + "101/teaser.mp4", player.playerManager.media.url);
        // Neither check names a file: the URL is the product's teaser.mp4, and no product id is
        // passed on.
        assertNull(player.productID);
        // Either READY or ENDED shows that the teaser loaded, whichever one the player reaches
        // first.
        assertTrue(waitForState(player, Player.STATE_READY, Player.STATE_ENDED));
    }

    /** A finished download plays through the download cache, from the start time it is given. */
    @Test
    public void finishedDownloadPlaysFromTheCache() {
        String url = VOD + "101/720p.mp4";
        DownloadController downloads = App.getDownloadController();
        // The download manager is set up before downloadTracker is used, since the next line
        // writes into its map.
        downloads.initDownloadManager();
        // Adds a completed download keyed by the URL, with zero start and update times and a
        // 4096-byte length, so the player finds the URL already downloaded without any real
        // download.
        downloads.downloadTracker.downloads.put(url, new Download(new DownloadRequest.Builder(url, Uri.parse(url)).build(),
                Download.STATE_COMPLETED, 0, 0, 4096, Download.STOP_REASON_NONE, Download.FAILURE_REASON_NONE));
        Activity from = Phone.launch(ProductActivity.class);
        // 1500L is the start position passed to the player; the other arguments give the product
        // id, title and file URL.
        VisorUtils.openPlayer(from, "101", "The Long Road - 720p", url, null, null, 1500L, null, false, false);

        // The activity is built by hand and only created, so the position can be read before start
        // and resume let playback move it.
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, Phone.nextStarted(from)).create();
        PlayerActivity player = screen.get();
        // Right after create the position is exactly 1500 ms, so the start time is applied when
        // the player is built.
        assertEquals(1500L, player.playerManager.player.getCurrentPosition());
        screen.start().postCreate(null).resume().visible();
        assertTrue(waitForState(player, Player.STATE_READY, Player.STATE_ENDED));
        // The URL showing up among the download cache's keys shows that playback went through that
        // cache.
        assertTrue(downloads.getDownloadCache().getKeys().contains(url));
    }

    /** Product 102's demo ends with the buy dialog; buy returns RESULT_OK and the product opens buying. */
    @Test
    public void demoEndOffersBuying() {
        Phone.signIn();
        ProductActivity product = openProduct(102);
        product.findViewById(R.id.product_watch_btn).performClick();
        // The demo is started for a result, here with request code 102, the same number as the
        // product id.
        ShadowActivity.IntentForResult demo = shadowOf(product).getNextStartedActivityForResult();
        assertEquals(102, demo.requestCode);

        PlayerActivity player = (PlayerActivity) Phone.open(demo.intent);
        assertTrue(player.streamIsDemo);
        assertEquals(VOD + "102/demo.mp4", player.playerManager.media.url);
        assertTrue(waitForState(player, Player.STATE_ENDED));
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_dialog_layout).getVisibility());
        assertEquals(player.getString(R.string.player_demo_end_message), dialogMessage(player));
        // On the demo end dialog the action button means buy, so the player finishes with
        // RESULT_OK instead of RESULT_CANCELED.
        player.findViewById(R.id.player_dialog_action_btn).performClick();
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // Passing that result back to the product starts the purchase for a result with request
        // code 101 and the product's id as an extra.
        shadowOf(product).receiveResult(demo.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult buying = shadowOf(product).getNextStartedActivityForResult();
        assertEquals(101, buying.requestCode);
        assertEquals(102, buying.intent.getIntExtra("productID", 0));
    }

    /** A link that is no media fails the source: the player stops with the error and the screen stays. */
    @Test
    public void badLinkEndsInThePlayerError() {
        Activity from = Phone.launch(ProductActivity.class);
        // The URL ends at a directory and has no file, so the source fails instead of loading
        // media.
        VisorUtils.openPlayer(from, null, "Broken", VOD + "101/", null, null, 0L, null, false, false);

        PlayerActivity player = (PlayerActivity) Phone.follow(from);
        // waitForState accepts IDLE only together with a player error, so the idle state before
        // preparing does not count here.
        assertTrue(waitForState(player, Player.STATE_IDLE));
        assertNotNull(player.playerManager.player.getPlayerError());
        // Going one second past the controls' hide delay shows that after an error the controls
        // stay up and the screen stays open.
        Phone.advance(PlayerActivity.controlsHideDelayMs + 1000);
        assertTrue(player.controlsShown);
        assertFalse(player.isFinishing());
    }

    /** While the server is down the load is retried; the shown controls hide meanwhile, a tap brings them back. */
    @Test
    public void serverDownKeepsRetryingUntilItIsBack() {
        StandInServer.setDown(true);
        Activity from = Phone.launch(ProductActivity.class);
        // Requests are cleared after the product screen has launched, so the count below covers
        // only the player's requests.
        StandInServer.clearRequests();
        VisorUtils.openPlayer(from, "101", "The Long Road", VOD + "101/360p.mp4", null, null, 0L, null, false, false);

        PlayerActivity player = (PlayerActivity) Phone.follow(from);
        // Two or more requests for the file show that the load was retried at least once.
        assertTrue(Phone.waitFor(() -> {
            Phone.advance(1000);
            return StandInServer.requests("/vod/101/360p.mp4").size() >= 2;
        }));
        // While it retries, the player stays in BUFFERING and does not fall back to IDLE with an
        // error.
        assertEquals(Player.STATE_BUFFERING, player.playerManager.player.getPlaybackState());
        // The controls hid by themselves while the retries went on, and the tap below brings them
        // back.
        assertFalse(player.controlsShown);
        player.playerView.performClick();
        assertTrue(player.controlsShown);

        StandInServer.setDown(false);
        assertTrue(waitForState(player, Player.STATE_ENDED));
    }

    /** The preview sprite, the quality menu, taps on the controls and the player, the size toggle and exit. */
    @Test
    public void controlsRespond() {
        Activity from = Phone.launch(ProductActivity.class);
        VisorUtils.openPlayer(from, "101", "The Long Road", VOD + "101/720p.mp4", null,
                "https://media.example/img/p/101-sprite.png", 0L, null, false, false);
        PlayerActivity player = (PlayerActivity) Phone.follow(from);
        assertTrue(waitForState(player, Player.STATE_ENDED));
        // The file ends at once, and at the end the controls are shown.
        assertTrue(player.controlsShown);
        assertTrue(Phone.waitFor(() -> {
            Phone.advance(500);
            // artwork is set once the sprite image has loaded, and loadPreview needs it to cut a
            // frame.
            return player.playerManager.artwork != null;
        }));
        // scrubbing shows the frame of the position: minute 23 is the sprite's row 2, column 3
        player.findViewById(R.id.previewFrameLayout).setVisibility(View.VISIBLE);
        // The position is given in milliseconds: 23 × 60000 = 1,380,000 ms.
        player.playerManager.loadPreview(23 * 60000L, 0);
        ImageView preview = player.findViewById(R.id.imageView);
        assertTrue(Phone.waitFor(() -> preview.getDrawable() != null));

        player.qualitySelectorButton.performClick();
        assertEquals(View.VISIBLE, player.qualityMenu.getVisibility());
        assertTrue(player.qualitySelectorButton.isActivated());
        View controls = player.findViewById(R.id.exo_controller);
        // With the quality menu open, the first tap on the controls only closes the menu and the
        // controls stay up; the second tap hides them and the title bar with them.
        controls.performClick();
        Phone.idle();
        assertEquals(View.GONE, player.qualityMenu.getVisibility());
        assertFalse(player.qualitySelectorButton.isActivated());
        assertTrue(player.controlsShown);
        controls.performClick();
        assertFalse(player.controlsShown);
        assertEquals(View.GONE, player.findViewById(R.id.player_title_layout).getVisibility());
        // A tap on the player view itself shows the controls again.
        player.playerView.performClick();
        assertTrue(player.controlsShown);

        player.findViewById(R.id.exo_size_toggle).performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, player.playerView.getResizeMode());
        player.findViewById(R.id.player_exit_btn).performClick();
        assertTrue(player.isFinishing());
    }

    private static String dialogMessage(PlayerActivity player) {
        return ((TextView) player.findViewById(R.id.player_dialog_message)).getText().toString();
    }

    private static ProductActivity openProduct(int id) {
        // The id goes in as an int extra named productID.
        Intent intent = new Intent(Phone.context(), ProductActivity.class).putExtra("productID", id);
        ProductActivity product = Phone.launch(ProductActivity.class, intent);
        // The buttons layout becomes visible only after the product has loaded, so callers can
        // click the watch button at once.
        assertTrue(Phone.waitFor(() -> product.findViewById(R.id.product_buttons_layout).getVisibility() == View.VISIBLE));
        return product;
    }

    /** Moves the clock in steps of half a second (the media arrives meanwhile) until the player is in a state. */
    private static boolean waitForState(PlayerActivity player, int... states) {
        // Each poll moves the clock half a second first, so media can arrive between checks.
        return Phone.waitFor(() -> {
            Phone.advance(500);
            SimpleExoPlayer exo = player.playerManager.player;
            for (int state : states)
                if (exo.getPlaybackState() == state && (state != Player.STATE_IDLE || exo.getPlayerError() != null))
                    return true;
            return false;
        });
    }
}
