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

import d.u.s;

import app.catalog.StreamFile;

import f.f.a.b.i1.c0;
import f.f.a.b.i1.k_2;
import f.f.a.b.i1.m;
import f.f.a.b.i1.o;
import f.f.a.b.i1.q;
import f.f.a.b.i1.r;
import f.f.a.b.i1.u;
import f.f.a.b.k1.y;
import f.f.a.b.p1.p;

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

  public final Context context;
  public final f.f.a.b.o1.m.a mediaSourceFactory;
  /**
   * Copy-on-write, so a listener can add or remove itself while notifications are being delivered.
   */
  public final CopyOnWriteArraySet<DownloadListener> listeners;
  /**
   * Keyed by a.a_4. It is filled from the index at construction and kept current by
   * DownloadManagerListener. It is a plain HashMap without synchronization.
   */
  public final HashMap<String, m> downloads;
  public final c0 downloadIndex;
  public final DefaultTrackSelector.Parameters trackSelectorParameters;

  /**
   * At most one start in flight; DownloadController.startDownload replaces it.
   */
  public DownloadStarter pendingStart;

  public DownloadState(
          Context context, f.f.a.b.o1.m.a mediaSourceFactory, r downloadManager) {
    // The application context is kept so the tracker does not hold an activity past its lifetime.
    this.context = context.getApplicationContext();
    this.mediaSourceFactory = mediaSourceFactory;
    listeners = new CopyOnWriteArraySet<>();
    downloads = new HashMap<>();
    downloadIndex = downloadManager.c;
    trackSelectorParameters = q.c(context);
    downloadManager.f_4.add(new DownloadManagerListener());

    // load the stored downloads
    try {
      // The cursor is closed on both the success path and the failure path.
      o loadedDownloads = ((k_2) downloadIndex).e(new int[0]);
      try {
        while (loadedDownloads.A()) {
          m download = ((k_2.b) loadedDownloads).a();
          downloads.put(download.a.a_4, download);
        }
      } catch (Throwable e) {
        try {
          ((k_2.b) loadedDownloads).a.close();
        } catch (Throwable closeError) {
          e.addSuppressed(closeError);
        }
        throw e;
      }
      ((k_2.b) loadedDownloads).a.close();
    } catch (IOException e) {
      // Only IOException is logged here. Any other throwable escapes the constructor.
      p.a("Failed to query downloads", e);
    }
  }

  /**
   * Returns a copy, so callers can iterate while listener callbacks change the map.
   */
  public List<m> getDownloads() {
    return new ArrayList<>(downloads.values());
  }

  public class DownloadManagerListener implements r.d_2 {

    @Override
    public void b(r dm, m download) {
      // Uses the same key as the initial load, so an update replaces the stored entry.
      downloads.put(download.a.a_4, download);
      for (DownloadListener listener : listeners) {
        listener.onDownloadChanged(download);
      }
    }

    @Override
    public void d(r dm, m download) {

      downloads.remove(download.a.a_4);
      for (DownloadListener listener : listeners) {
        listener.onDownloadRemoved(download);
      }
    }

    @Override
    public void a(r dm, Requirements requirements, int notMetRequirements) {
      // These callbacks only delegate to static methods of f.f.a.b.i1.s, passing this listener
      // first.
      f.f.a.b.i1.s.e(this, dm, requirements, notMetRequirements);
    }

    @Override
    public void c(r dm, boolean waitingForRequirements) {
      f.f.a.b.i1.s.b(this, dm, waitingForRequirements);
    }

    @Override
    public void e(r dm) {
      f.f.a.b.i1.s.c(this, dm);
    }

    @Override
    public void f(r dm, boolean initialized) {
      f.f.a.b.i1.s.f(this, dm, initialized);
    }

    @Override
    public void g(r dm) {
      f.f.a.b.i1.s.d(this, dm);
    }
  }

  /**
   * Receives the same m instances that are stored in downloads.
   */
  public interface DownloadListener {
    void onDownloadChanged(m download);

    void onDownloadRemoved(m download);
  }

  /**
   * Lives from startDownload until dismissal. It either queues the download straight away or shows
   * a TrackSelectionDialog for the first period.
   */
  public final class DownloadStarter implements q.b, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    public final FragmentManager fragmentManager;
    public final q downloadHelper;
    public final StreamFile item;

    public f.f.a.b.m1.d_2.a trackInfo;
    public TrackSelectionDialog trackSelectionDialog;

    public DownloadStarter(
            FragmentManager fragmentManager, q downloadHelper, StreamFile item) {
      this.fragmentManager = fragmentManager;
      this.downloadHelper = downloadHelper;
      this.item = item;
      // Start preparing the download helper.
      s.v(downloadHelper.n == null);
      // s.v receives whether n was still unset, so a helper takes only one starter.
      downloadHelper.n = this;
      y mediaSource = downloadHelper.h;
      if (mediaSource != null) {
        downloadHelper.o = new q.f_2(mediaSource, downloadHelper);
      } else {
        downloadHelper.l.post(new f.f.a.b.i1.e_2(downloadHelper, this));
      }
    }

    // Download helper callback implementation

    @Override
    public void b(q helper) {

      int periodCount;
      if (helper.h == null) {
        periodCount = 0;
      } else {
        s.v(helper.m);
        periodCount = helper.p.length;
      }

      if (periodCount == 0) {
        sendAddDownload(buildDownloadRequest(item.file));
        downloadHelper.e();
        return;
      }

      // only the first period is relevant for now to keep the UI simple
      s.v(downloadHelper.m);
      trackInfo = downloadHelper.q[0];
      boolean hasTracks = false;
      // The loop index is the same value later stored as rendererIndex, not a period.
      for (int periodIndex = 0; periodIndex < trackInfo.a; periodIndex++) {
        if (TrackSelectionDialog.isTrackSupported(trackInfo, periodIndex)) {
          hasTracks = true;
          break;
        }
      }

      if (!hasTracks) {
        sendAddDownload(buildDownloadRequest(item.file));
        downloadHelper.e();
        return;
      }

      int titleRes = R.string.exo_download_description;

      DefaultTrackSelector.Parameters trackSelectorParameters = DownloadState.this.trackSelectorParameters;

      TrackSelectionDialog trackSelectionDialog = new TrackSelectionDialog();

      trackSelectionDialog.titleRes = titleRes;
      trackSelectionDialog.clickListener = this;
      trackSelectionDialog.dismissListener = this;

      for (int i = 0; i < trackInfo.a; i++) {
        if (TrackSelectionDialog.isTrackSupported(trackInfo, i)) {

          int trackType = trackInfo.b[i];
          TrackGroupArray trackGroups = trackInfo.c[i];
          TrackSelectionDialog.TrackSelectionFragment trackSelectionFragment = new TrackSelectionDialog.TrackSelectionFragment();

          // This value is stored as showDisableOption; onClick skips any index where it is true.
          boolean allowAdaptiveSelections2 = trackSelectorParameters.i(i);
          DefaultTrackSelector.SelectionOverride override = trackSelectorParameters.j(i, trackGroups);

          trackSelectionFragment.mappedTrackInfo = trackInfo;
          trackSelectionFragment.rendererIndex = i;
          trackSelectionFragment.showDisableOption = allowAdaptiveSelections2;
          // At most one override per index is prefilled from the parameters.
          trackSelectionFragment.overrides = override == null ? Collections.emptyList() : Collections.singletonList(override);

          trackSelectionFragment.allowAdaptiveSelections = false;
          trackSelectionFragment.allowMultipleOverrides = true;

          // Only supported indices get a fragment, so trackFragments can have gaps; onClick treats
          // a missing entry as null.
          trackSelectionDialog.trackFragments.put(i, trackSelectionFragment);
          trackSelectionDialog.trackTypes.add(trackType);
        }
      }

      // Stored before o so that onClick and onDismiss can reach the dialog.
      this.trackSelectionDialog = trackSelectionDialog;
      trackSelectionDialog.o(fragmentManager, null);
    }

    @Override
    public void a(q helper, IOException e) {
      Toast.makeText(context, R.string.download_start_error, Toast.LENGTH_LONG).show();
      // Every failure shows the same toast; only the log message tells q.e_2 apart from other
      // errors.
      p.a((e instanceof q.e_2)
              ? "Downloading live content unsupported" : "Failed to start download", e);
    }

    // DialogInterface.OnClickListener implementation

    @Override
    public void onClick(DialogInterface dialog, int which) {

      // For each period, clears the selections and then reapplies them per index. Every other
      // index is passed true to d. Overrides are added one at a time, with f called after each.
      int periodIndex = 0;
      while (true) {

        int periodCount;
        if (downloadHelper.h == null) {
          periodCount = 0;
        } else {
          s.v(downloadHelper.m);
          periodCount = downloadHelper.p.length;
        }
        if (periodIndex >= periodCount) {
          break;
        }

        // clear the track selections of this period
        s.v(downloadHelper.m);
        for (int j = 0; j < downloadHelper.j.length; j++) {
          downloadHelper.r[periodIndex][j].clear();
        }

        for (int i = 0; i < trackInfo.a; i++) {

          TrackSelectionDialog.TrackSelectionFragment trackSelectionFragment = trackSelectionDialog.trackFragments.get(i);
          // Indices without a fragment are still processed, with an empty override list.
          if (!(trackSelectionFragment != null && trackSelectionFragment.showDisableOption)) {

            DefaultTrackSelector.Parameters trackSelectorParameters =
                    DownloadState.this.trackSelectorParameters;

            TrackSelectionDialog.TrackSelectionFragment trackSelectionFragment2 = trackSelectionDialog.trackFragments.get(i);
            List<DefaultTrackSelector.SelectionOverride> overrides = trackSelectionFragment2 == null
                    ? Collections.emptyList() : trackSelectionFragment2.overrides;

            s.v(downloadHelper.m);
            DefaultTrackSelector.d_2 parametersBuilder = trackSelectorParameters.e();

            // The count is read per period, while i ranges over the first period's trackInfo.
            int rendererCount = downloadHelper.q[periodIndex].a;
            for (int j = 0; j < rendererCount; j++) {
              parametersBuilder.d(j, j != i);
            }

            if (overrides.isEmpty()) {

              DefaultTrackSelector.Parameters parameters = parametersBuilder.b();
              s.v(downloadHelper.m);
              downloadHelper.i.k(parameters);
              downloadHelper.f(periodIndex);

            } else {

              TrackGroupArray trackGroup = downloadHelper.q[periodIndex].c[i];

              for (int o = 0; o < overrides.size(); o++) {
                DefaultTrackSelector.SelectionOverride override = overrides.get(o);

                parametersBuilder.e(i, trackGroup, override);
                DefaultTrackSelector.Parameters parameters = parametersBuilder.b();
                s.v(downloadHelper.m);
                downloadHelper.i.k(parameters);
                downloadHelper.f(periodIndex);
              }
            }
          }
        }
        periodIndex++;
      }

      // Built from the helper's state after every period has been reselected.
      DownloadRequest downloadRequest = buildDownloadRequest(item.file);

      if (downloadRequest.d_5.isEmpty()) { // no tracks selected
        return;
      }

      sendAddDownload(downloadRequest);
    }

    // DialogInterface.OnDismissListener implementation

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
      // Cleared so that a later startDownload does not call g on a dialog that is already
      // dismissed.
      trackSelectionDialog = null;
      downloadHelper.e();
    }

    public final void sendAddDownload(DownloadRequest downloadRequest) {

      // The request is sent as an Intent extra, and every add carries stop_reason 0.
      context.startService(
              u.c(context, DownloadService.class, "com.google.android.exoplayer.downloadService.action.ADD_DOWNLOAD", false)
                      .putExtra("download_request", downloadRequest)
                      .putExtra("stop_reason", 0));
    }


    /**
     * mp3 is passed to d along with the serialized item. DownloadsFragment.loadDownloads reads a
     * StreamFile back from a.f_4. StreamFile must stay serializable, otherwise this returns null.
     */
    public final DownloadRequest buildDownloadRequest(String mp3) {
      try {
        // the item is stored serialized as the request data
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
        objectStream.writeObject(item);
        // Flushed before toByteArray, or bytes still buffered in the object stream would be
        // missing.
        objectStream.flush();
        byte[] data = byteStream.toByteArray();
        byteStream.close();
        objectStream.close();
        return downloadHelper.d(mp3, data);
      } catch (IOException e) {
        e.printStackTrace();
        return null;
      }
    }
  }
}
