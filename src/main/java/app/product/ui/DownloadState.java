/*
 * Keeps an in-memory copy of the download index and turns a chosen StreamFile into a
 * DownloadRequest. At construction it copies every stored Download into downloads.
 * DownloadManagerListener then keeps that map current and passes each change on to the registered
 * DownloadListeners. DownloadStarter prepares a DownloadHelper. When the helper reports no periods
 * or no supported renderer, the request is queued at once; otherwise a TrackSelectionDialog is
 * filled and the request is built from the user's choices when it is clicked. The StreamFile
 * travels inside each request as serialized data, which is how the downloads list rebuilds its
 * items.
 */
package app.product.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.welmenex.irib.download.DownloadService;
import com.welmenex.tdh.visor.R;


import app.catalog.StreamFile;

import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/** Tracks the downloads of the download manager. */
public class DownloadState {

  public static final String TAG = "DownloadState";

  /**
   * Holds the application context rather than the context passed in, since the tracker lives as
   * long as the controller.
   */
  public final Context context;
  /**
   * Given to DownloadHelper for DASH, SmoothStreaming and HLS, so preparing the manifest goes
   * through the shared cache.
   */
  public final DataSource.Factory mediaSourceFactory;
  /**
   * A copy-on-write set lets listeners add or remove themselves while a notification loop is
   * iterating. Adding the same listener twice has no effect.
   */
  public final CopyOnWriteArraySet<DownloadListener> listeners;
  /**
   * Keyed by request.id. It is filled from the index at construction and kept current by
   * DownloadManagerListener. It is a plain HashMap without synchronization.
   */
  public final HashMap<String, Download> downloads;
  public final DownloadIndex downloadIndex;
  /**
   * The library's default selection parameters. Every dialog starts from them, and each
   * addTrackSelection is built up from them.
   */
  public final DefaultTrackSelector.Parameters trackSelectorParameters;

  /**
   * Replaced on each DownloadController.startDownload, which first releases the previous starter's
   * helper and dismisses its dialog.
   */
  public DownloadStarter pendingStart;

  public DownloadState(
          Context context, DataSource.Factory mediaSourceFactory, DownloadManager downloadManager) {
    this.context = context.getApplicationContext();
    this.mediaSourceFactory = mediaSourceFactory;
    listeners = new CopyOnWriteArraySet<>();
    downloads = new HashMap<>();
    downloadIndex = downloadManager.getDownloadIndex();
    trackSelectorParameters = DownloadHelper.getDefaultTrackSelectorParameters(context);
    // The listener is registered before the stored downloads are loaded below.
    downloadManager.addListener(new DownloadManagerListener());

    // load the stored downloads
    try {
      DownloadCursor loadedDownloads = downloadIndex.getDownloads();
      try {
        while (loadedDownloads.moveToNext()) {
          Download download = loadedDownloads.getDownload();
          downloads.put(download.request.id, download);
        }
      } catch (Throwable e) {
        try {
          loadedDownloads.close();
        } catch (Throwable closeError) {
          e.addSuppressed(closeError);
        }
        throw e;
      }
      loadedDownloads.close();
    } catch (IOException e) {
      Log.e(TAG, "Failed to query downloads", e);
    }
  }

  public List<Download> getDownloads() {
    // Returns a copy, so callers can loop over it while listener callbacks change the map.
    return new ArrayList<>(downloads.values());
  }

  public class DownloadManagerListener implements DownloadManager.Listener {

    @Override
    public void onDownloadChanged(DownloadManager dm, Download download, Exception finalException) {
      // Each Download is a snapshot of the download's state, so every change replaces the stored
      // entry with the same id.
      downloads.put(download.request.id, download);
      for (DownloadListener listener : listeners) {
        listener.onDownloadChanged(download);
      }
    }

    @Override
    public void onDownloadRemoved(DownloadManager dm, Download download) {

      downloads.remove(download.request.id);
      for (DownloadListener listener : listeners) {
        listener.onDownloadRemoved(download);
      }
    }

    /**
     * The remaining manager callbacks do nothing here.
     */
    @Override
    public void onRequirementsStateChanged(DownloadManager dm, Requirements requirements, int notMetRequirements) {
    }

    @Override
    public void onWaitingForRequirementsChanged(DownloadManager dm, boolean waitingForRequirements) {
    }

    @Override
    public void onInitialized(DownloadManager dm) {
    }

    @Override
    public void onDownloadsPausedChanged(DownloadManager dm, boolean downloadsPaused) {
    }

    @Override
    public void onIdle(DownloadManager dm) {
    }
  }

  /**
   * Receives the same Download instances that are stored in downloads.
   */
  public interface DownloadListener {
    void onDownloadChanged(Download download);

    void onDownloadRemoved(Download download);
  }

  /**
   * Owns one DownloadHelper from prepare until release. It releases the helper right after queuing
   * when there are no periods or no supported tracks; otherwise it releases it in onDismiss.
   */
  public final class DownloadStarter implements DownloadHelper.Callback, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    public final FragmentManager fragmentManager;
    public final DownloadHelper downloadHelper;
    public final StreamFile item;

    public MappingTrackSelector.MappedTrackInfo trackInfo;
    public TrackSelectionDialog trackSelectionDialog;

    public DownloadStarter(
            FragmentManager fragmentManager, DownloadHelper downloadHelper, StreamFile item) {
      this.fragmentManager = fragmentManager;
      this.downloadHelper = downloadHelper;
      this.item = item;
      // Start preparing the download helper.
      downloadHelper.prepare(this);
    }

    // Download helper callback implementation

    @Override
    public void onPrepared(DownloadHelper helper) {

      // Zero periods is the progressive case, where there are no tracks to choose, so the whole
      // file is queued at once.
      int periodCount = helper.getPeriodCount();

      if (periodCount == 0) {
        sendAddDownload(buildDownloadRequest(item.file));
        downloadHelper.release();
        return;
      }

      // only the first period is relevant for now to keep the UI simple
      trackInfo = downloadHelper.getMappedTrackInfo(0);
      boolean hasTracks = false;
      // Stops at the first renderer the dialog can show. If none exists, the dialog would be empty
      // and is skipped.
      for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
        if (TrackSelectionDialog.isTrackSupported(trackInfo, rendererIndex)) {
          hasTracks = true;
          break;
        }
      }

      if (!hasTracks) {
        sendAddDownload(buildDownloadRequest(item.file));
        downloadHelper.release();
        return;
      }

      int titleRes = R.string.exo_download_description;

      DefaultTrackSelector.Parameters trackSelectorParameters = DownloadState.this.trackSelectorParameters;

      TrackSelectionDialog trackSelectionDialog = new TrackSelectionDialog();

      trackSelectionDialog.titleRes = titleRes;
      trackSelectionDialog.clickListener = this;
      trackSelectionDialog.dismissListener = this;

      // One fragment is made per supported renderer, keyed by renderer index. Example: with video
      // at 0, unsupported audio at 1 and text at 2, fragments go to keys 0 and 2, and trackTypes
      // becomes [video, text].
      for (int i = 0; i < trackInfo.getRendererCount(); i++) {
        if (TrackSelectionDialog.isTrackSupported(trackInfo, i)) {

          int trackType = trackInfo.getRendererType(i);
          TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
          TrackSelectionDialog.TrackSelectionFragment trackSelectionFragment = new TrackSelectionDialog.TrackSelectionFragment();

          // This value is stored as isDisabled; onClick skips any index where it is true.
          boolean rendererDisabled = trackSelectorParameters.getRendererDisabled(i);
          DefaultTrackSelector.SelectionOverride override = trackSelectorParameters.getSelectionOverride(i, trackGroups);

          trackSelectionFragment.mappedTrackInfo = trackInfo;
          trackSelectionFragment.rendererIndex = i;
          trackSelectionFragment.isDisabled = rendererDisabled;
          // Seeded with the default parameters' override for this renderer, if any, as a list of
          // zero or one entries.
          trackSelectionFragment.overrides = override == null ? Collections.emptyList() : Collections.singletonList(override);

          // Each chosen track becomes its own override rather than one adaptive selection, which
          // is why onClick adds one selection per override.
          trackSelectionFragment.allowAdaptive = false;
          trackSelectionFragment.allowMultipleOverrides = true;

          trackSelectionDialog.trackFragments.put(i, trackSelectionFragment);
          trackSelectionDialog.trackTypes.add(trackType);
        }
      }

      // Stored before show() so that onClick and onDismiss can reach the dialog.
      this.trackSelectionDialog = trackSelectionDialog;
      // Shown with no fragment tag.
      trackSelectionDialog.show(fragmentManager, null);
    }

    @Override
    public void onPrepareError(DownloadHelper helper, IOException e) {
      // Preparation failed, so no request is queued and no dialog is shown.
      Toast.makeText(context, R.string.download_start_error, Toast.LENGTH_LONG).show();
      // Every failure shows the same toast; only the log message tells LiveContentUnsupportedException apart from other
      // errors.
      Log.e(TAG, (e instanceof DownloadHelper.LiveContentUnsupportedException)
              ? "Downloading live content unsupported" : "Failed to start download", e);
    }

    // DialogInterface.OnClickListener implementation

    @Override
    public void onClick(DialogInterface dialog, int which) {

      // For each period, clears the selections and then reapplies them per index. Every other
      // index is passed true to setRendererDisabled. Overrides are added one at a time, with
      // addTrackSelection called after each.
      int periodIndex = 0;
      while (true) {

        // The period count is read again on each pass. Every period gets selections, although the
        // dialog was built from period 0 only.
        int periodCount = downloadHelper.getPeriodCount();
        if (periodIndex >= periodCount) {
          break;
        }

        // clear the track selections of this period
        downloadHelper.clearTrackSelections(periodIndex);

        // Runs over every renderer of period 0. A renderer with no fragment, because it was
        // unsupported, still gets a selection with empty overrides.
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {

          TrackSelectionDialog.TrackSelectionFragment trackSelectionFragment = trackSelectionDialog.trackFragments.get(i);
          if (!(trackSelectionFragment != null && trackSelectionFragment.isDisabled)) {

            DefaultTrackSelector.Parameters trackSelectorParameters =
                    DownloadState.this.trackSelectorParameters;

            TrackSelectionDialog.TrackSelectionFragment fragment = trackSelectionDialog.trackFragments.get(i);
            List<DefaultTrackSelector.SelectionOverride> overrides = fragment == null
                    ? Collections.emptyList() : fragment.overrides;

            // Rebuilt from the defaults for each renderer, so disabled flags and overrides from
            // one renderer do not carry over to the next.
            DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelectorParameters.buildUpon();

            int rendererCount = downloadHelper.getMappedTrackInfo(periodIndex).getRendererCount();
            for (int j = 0; j < rendererCount; j++) {
              // Leaves only renderer i enabled. Example: with three renderers and i = 1, the flags
              // are true, false, true.
              parametersBuilder.setRendererDisabled(j, j != i);
            }

            if (overrides.isEmpty()) {

              DefaultTrackSelector.Parameters parameters = parametersBuilder.build();
              downloadHelper.addTrackSelection(periodIndex, parameters);

            } else {

              TrackGroupArray trackGroup = downloadHelper.getMappedTrackInfo(periodIndex).getTrackGroups(i);

              for (int o = 0; o < overrides.size(); o++) {
                DefaultTrackSelector.SelectionOverride override = overrides.get(o);

                // setSelectionOverride for the same renderer and track groups replaces the earlier
                // override, so each built Parameters carries exactly one override.
                parametersBuilder.setSelectionOverride(i, trackGroup, override);
                DefaultTrackSelector.Parameters parameters = parametersBuilder.build();
                downloadHelper.addTrackSelection(periodIndex, parameters);
              }
            }
          }
        }
        periodIndex++;
      }

      // The helper turns all the selections added above into the request's stream keys.
      DownloadRequest downloadRequest = buildDownloadRequest(item.file);

      // No stream keys means nothing was chosen, so nothing is queued.
      if (downloadRequest.streamKeys.isEmpty()) { // no tracks selected
        return;
      }

      sendAddDownload(downloadRequest);
    }

    // DialogInterface.OnDismissListener implementation

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
      // Cleared so that a later startDownload does not call dismiss on a dialog that is already
      // dismissed.
      trackSelectionDialog = null;
      // Releases the helper once the dialog is gone, whether or not a download was queued.
      downloadHelper.release();
    }

    public final void sendAddDownload(DownloadRequest downloadRequest) {

      // The final false asks the service not to start in the foreground.
      DownloadService.sendAddDownload(context, DownloadService.class, downloadRequest, false);
    }


    /**
     * id is passed to getDownloadRequest along with the serialized item. DownloadsFragment.loadDownloads
     * reads a StreamFile back from request.data. StreamFile must stay serializable, otherwise this returns null.
     */
    public final DownloadRequest buildDownloadRequest(String id) {
      try {
        // the item is stored serialized as the request data
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
        objectStream.writeObject(item);
        // Flushed before reading the bytes, so data buffered in the object stream reaches
        // byteStream.
        objectStream.flush();
        byte[] data = byteStream.toByteArray();
        byteStream.close();
        objectStream.close();
        // The stream keys come from the helper's current track selections. In the zero-period case
        // none are added.
        return downloadHelper.getDownloadRequest(id, data);
      } catch (IOException e) {
        e.printStackTrace();
        // Returns null when serializing the item fails.
        return null;
      }
    }
  }
}
