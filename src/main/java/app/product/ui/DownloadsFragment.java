/*
 * Shows the tracked downloads as StreamFiles and sends the adapter's actions to DownloadController
 * and DownloadService. loadDownloads rebuilds the list by reading each request's data back into a
 * StreamFile, the reverse of DownloadStarter.buildDownloadRequest. Entries that cannot be read are
 * skipped. The fragment listens to the tracker from onViewCreated until onDestroyView and drops a
 * row when its download is removed. The options menu sets a stop reason on every tracked download,
 * or removes them all.
 */
package app.product.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.App;
import com.welmenex.irib.download.DownloadService;
import com.welmenex.tdh.visor.R;

import com.google.android.exoplayer2.offline.Download;

import app.ui.listener.VisorUtils;
import app.catalog.StreamFile;
import app.ui.main.Section;
import app.ui.main.SwipeRefreshFragment;

import ir.yrajabi.BetterActivity;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the list of downloads.
 */
public class DownloadsFragment extends SwipeRefreshFragment implements ProductFilesAdapter.ProductFileActionListener, ProductFilesAdapter.DownloadOptionsListener, DownloadState.DownloadListener {

    public RecyclerView recyclerView;

    /**
     * Kept across view recreation, so a non-empty list is reused instead of being loaded again.
     */
    public List<StreamFile> downloadItems;
    public ProductFilesAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_recycler, container, false);

        recyclerView = view.findViewById(R.id.base_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        setupRefresh(view, R.id.swipe_refresh_layout);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.downloads, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Stop reason 0 clears the stop on every tracked download so they all resume. The next
        // branch sets reason 1 so they all stop.
        if (id == R.id.downloads_start_all) {
            DownloadState downloadTracker = App.getDownloadController().downloadTracker;
            for (Download download : downloadTracker.getDownloads()) {
                DownloadService.sendSetStopReason(downloadTracker.context, DownloadService.class, download.request.id, 0, false);
            }
            return true;
        } else if (id == R.id.downloads_stop_all) {
            DownloadState downloadTracker = App.getDownloadController().downloadTracker;
            for (Download download : downloadTracker.getDownloads()) {
                DownloadService.sendSetStopReason(downloadTracker.context, DownloadService.class, download.request.id, 1, false);
            }
            return true;
        } else if (id == R.id.download_remove_all) {

            Context context = App.getDownloadController().downloadTracker.context;
            // One intent asks the service to remove every download. Rows then disappear through
            // onDownloadRemoved.
            DownloadService.sendRemoveAllDownloads(context, DownloadService.class, false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) { // Fired after onCreateView() method

        super.onViewCreated(view, savedInstanceState);

        if (downloadItems == null) downloadItems = new ArrayList<>();
        if (downloadItems.size() > 0) updateAdapter();
        else loadDownloads();

        // listen downloads changes
        DownloadController downloadController = App.getDownloadController();
        // initDownloadManager must run first, because downloadTracker is null until then.
        downloadController.initDownloadManager();
        downloadController.downloadTracker.listeners.add(this);
    }

    @Override
    public void onDestroyView() {
        DownloadController downloadController = App.getDownloadController();
        downloadController.initDownloadManager();
        // Unregistered here so the tracker does not call into a fragment whose view is gone.
        downloadController.downloadTracker.listeners.remove(this);

        if (adapter != null) {
            adapter.timer.cancel();
            adapter.timer.purge();
        }

        super.onDestroyView();
    }

    @Override
    public void loadData() {

        loadDownloads();
    }

    public void loadDownloads() { // refresh downloads

        // Cleared first, so a refresh does not append duplicates to the existing rows.
        downloadItems.clear();

        DownloadController downloadController = App.getDownloadController();
        downloadController.initDownloadManager(); // make sure, do the job!

        DownloadState downloadTracker = downloadController.downloadTracker;
        List<Download> downloads = downloadTracker.getDownloads();

        for (Download download : downloads) {
            try {
                // request.data holds the StreamFile serialized by
                // DownloadStarter.buildDownloadRequest.
                byte[] userData = download.request.data;
                ByteArrayInputStream byteStream = new ByteArrayInputStream(userData);
                ObjectInputStream objectStream = new ObjectInputStream(byteStream);
                Object deserialize = objectStream.readObject();
                objectStream.close();
                downloadItems.add((StreamFile) deserialize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        hideRefreshing();

        // The empty check counts tracked downloads, not the rows that were read. If every row
        // fails to read, an adapter over an empty list is still set.
        if (downloads.size() < 1) {
            // show empty list message
            if (getView() != null)
                app.ui.helpers.AppUtils.showEmptyStateNoAction(getView(), R.id.list_empty_info, Section.GENERAL);
            return;
        }

        // A new adapter is built on each load, wrapping the shared downloadItems list.
        adapter = new ProductFilesAdapter(downloadItems, this, this);
        updateAdapter();
    }

    @Override
    public void onDownloadStart(StreamFile item) {

        // let play selected item:
        onDownloadedFileClick(item);
    }

    @Override
    public void onDownloadRequest(StreamFile item) {

        DownloadController downloadController = App.getDownloadController();
        // The url argument is null. startDownload takes the URI from item.file.
        downloadController.startDownload(getChildFragmentManager(), item, null);
    }

    @Override
    public void onDownloadCancel(StreamFile item) {

        DownloadController downloadController = App.getDownloadController();
        downloadController.stopDownload(item);
    }

    @Override
    public void onDownloadedFileClick(StreamFile item) { // open imported product files

        DownloadController downloadController = App.getDownloadController();
        downloadController.initDownloadManager();

        DownloadState downloadTracker = downloadController.downloadTracker;
        // Looked up by item.file, the same value used as the request id.
        Download download = downloadTracker.downloads.get(item.file);
        // Only a completed download opens the player. Any other state, or no tracked download, shows a toast.
        boolean isFinished = download != null && download.state == Download.STATE_COMPLETED;

        if (!isFinished) {
            getBetterActivity().showToast(R.string.download_not_finished_yet, 0, BetterActivity.ToastType.TOAST_INFO);
            return;
        }

        String playerTitle = item.productName;

        // Example: productName "Show" with title "Part 1" gives "Show - Part 1". An empty title
        // leaves just "Show".
        if (item.title.length() > 0) {
            playerTitle += " - " + item.title;
        }

        VisorUtils.openPlayer(getBetterActivity(), String.valueOf(item.productId), playerTitle, item.file, item.description, null, 0L, null, false, false);
    }


    /**
     * The options menu's remove; the list entry goes away through onDownloadRemoved once the
     * service has removed the download.
     */
    @Override
    public void onDownloadRemove(StreamFile item) {
        DownloadService.sendRemoveDownload(requireContext(), DownloadService.class, item.file, false);
    }
    /**
     * Does nothing before loadDownloads has built an adapter. The options menu is turned on only
     * when there is at least one row.
     */
    public final void updateAdapter() {

        if (adapter == null) return;

        recyclerView.setAdapter(adapter);

        if (adapter.getItemCount() > 0) setHasOptionsMenu(true);
    }


    // from DownloadState.DownloadListener

    @Override
    public void onDownloadChanged(Download download) {
    }


    /**
     * Runs for downloads removed from the menu, from the remove-all action, or by the service.
     */
    @Override
    public void onDownloadRemoved(Download download) {

        // remove it from adapter:
        for (int i = 0; i < downloadItems.size(); i++) { // each file
            StreamFile item = downloadItems.get(i);
            // Matches on the file, which is the same key used for downloads, and notifies the adapter at
            // that position.
            if (item.file.equals(download.request.id)) {
                downloadItems.remove(item);
                adapter.notifyItemRemoved(i);
            }
        }
    }

}
