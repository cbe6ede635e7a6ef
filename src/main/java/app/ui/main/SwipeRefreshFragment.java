package app.ui.main;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.yrajabi.BetterFragment;

/**
 * A fragment whose content is reloaded by pulling its SwipeRefreshLayout down.
 */
public abstract class SwipeRefreshFragment extends BetterFragment {

    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Finds the SwipeRefreshLayout in root; a pull on it calls loadData().
     */
    public void setupRefresh(View root, int swipeLayoutId) {
        swipeRefreshLayout = root.findViewById(swipeLayoutId);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData();
                }
            });
        }
    }

    public void showRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    public void hideRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The pull gesture is switched off; showRefreshing() still shows the indicator.
     */
    public void disableRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Loads the fragment's content; called on every pull to refresh.
     */
    public abstract void loadData();
}
