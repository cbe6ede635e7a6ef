/*
 * Lets the user pick an app store to rate the app in. onCreate builds two parallel lists, store
 * display names and store enum values, that share the same index. If fewer than two stores are
 * listed, the activity opens a store page directly and finishes without showing a list. Otherwise
 * a list is shown, and a tapped row opens the review page of the store at the same position.
 */
package com.welmenex.irib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmenex.tdh.visor.R;

import com.bumptech.glide.request.RequestOptions;

import app.ui.listener.VisorUtils;
import app.support.MarketLauncher;

import ir.yrajabi.BetterActivity;

import java.util.ArrayList;

public class RateActivity extends BetterActivity implements AdapterView.OnItemClickListener {

    /**
     * The adapter's backing data; index i names the store held at markets index i.
     */
    public ArrayList<String> marketNames;
    public ArrayList<MarketLauncher.Store> markets;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        marketNames = new ArrayList<>();
        markets = new ArrayList<>();

        RequestOptions defaultOptions = VisorUtils.defaultPlaceholderOptions;
        MarketLauncher.Store defaultStore = MarketLauncher.Store.GOOGLEPLAY;
        if(defaultStore == null){
            // Builds the list from each store whose package, looked up by ordinal in
            // MARKET_PACKAGES, is installed.
            for(MarketLauncher.Store store : MarketLauncher.Store.values()){
                boolean installed = false;
                try {
                    getPackageManager().getApplicationInfo(MarketLauncher.MARKET_PACKAGES[store.ordinal()], 0);
                    installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    // market app is not installed
                }
                if(installed) {
                    marketNames.add(getString(MarketLauncher.MARKET_NAMES[store.ordinal()]));
                    markets.add(store);
                }
            }
        } else {
            marketNames.add(getString(MarketLauncher.MARKET_NAMES[defaultStore.ordinal()]));
            markets.add(defaultStore);
        }

        // With zero stores the generic store page is opened; with exactly one, its review page is
        // opened directly. Either way the activity finishes.
        if (markets.size() < 2) {
            if (markets.isEmpty())
                MarketLauncher.openGooglePlay(this);
            else {
                MarketLauncher.openReviewPage(this, markets.get(0));
                showToast(R.string.toast_please_wait, Toast.LENGTH_SHORT, BetterActivity.ToastType.TOAST_NONE);
            }
            finish();
            return;
        }

        RateActivity.MarketAdapter adapter = new RateActivity.MarketAdapter(this);
        ListView marketsList = findViewById(R.id.rate_markets_list);
        marketsList.setOnItemClickListener(this);
        marketsList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MarketLauncher.openReviewPage(this, markets.get(position));
        showToast(R.string.toast_please_wait, Toast.LENGTH_SHORT, BetterActivity.ToastType.TOAST_NONE);
    }

    /**
     * Inner class, so it reads the activity's parallel lists by row position.
     */
    public class MarketAdapter extends ArrayAdapter<String> {
        public MarketAdapter(Context context){
            super(context, R.layout.markets_row, R.id.market_name, marketNames);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = super.getView(position, convertView, parent);
            // set single row values
            TextView nameTv = rowView.findViewById(R.id.market_name);
            nameTv.setText(marketNames.get(position));

            Drawable drawable = null;
            ImageView image = rowView.findViewById(R.id.market_logo);
            try {
                // If the store's package is not found, drawable stays null and the row's logo is
                // cleared instead of keeping a recycled icon.
                drawable = getPackageManager().getApplicationIcon(MarketLauncher.MARKET_PACKAGES[markets.get(position).ordinal()]);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            image.setImageDrawable(drawable);

            return rowView;
        }
    }
}
