/*
 * Binds a list of payment-gateway entries to list rows, each showing a title, a description and an
 * icon. getView inflates a row only when no recycled view is given, caches its three child views
 * in a ViewHolder stored as the row's tag, and rebinds them on reuse. The icon is picked by the
 * ordinal of the entry's type. Two ordinals use bundled drawables, four use the icon of an
 * installed app named in MarketLauncher.MARKET_PACKAGES, and every other ordinal shows no icon.
 */
package app.billing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmenex.tdh.visor.R;

import app.billing.model.PurchaseItem;
import app.support.MarketLauncher;

import java.util.List;

public class GatewayAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes to this list appear on the next getCount or
     * getView call.
     */
    public List<PurchaseItem> gateways;
    public LayoutInflater inflater;
    public Context context;

    public GatewayAdapter(Context context, List<PurchaseItem> gateways) {
        this.gateways = gateways;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return gateways.size();
    }

    @Override
    public Object getItem(int position) {
        return gateways.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        PurchaseItem gw = gateways.get(position);
        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the row root's layout params from XML are not resolved
            // against the list.
            view = inflater.inflate(R.layout.iab_gateway_row, null);
            holder.title = view.findViewById(R.id.iab_gateway_title);
            holder.description = view.findViewById(R.id.iab_gateway_desc);
            holder.icon = view.findViewById(R.id.iab_gateway_icon);
            // The tag lets a recycled row skip the findViewById lookups on its next bind.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.title.setText(gw.title);
        holder.description.setText(gw.description);
        // Market gateways show the icon of the installed market app
        switch (gw.type.ordinal()) {
            case 0:
                holder.icon.setImageResource(R.drawable.shaparak);
                break;
            case 2:
                Drawable drawable;
                try {
                    // The array index does not follow the ordinal: ordinal 2 uses index 0, 3 uses
                    // index 3, 4 uses index 2 and 6 uses index 4. If the package is not installed,
                    // the icon is cleared to null rather than keeping a recycled row's old image.
                    drawable = context.getPackageManager().getApplicationIcon(MarketLauncher.MARKET_PACKAGES[0]);
                } catch (PackageManager.NameNotFoundException e) {
                    drawable = null;
                }
                holder.icon.setImageDrawable(drawable);
                break;
            case 3:
                try {
                    drawable = context.getPackageManager().getApplicationIcon(MarketLauncher.MARKET_PACKAGES[3]);
                } catch (PackageManager.NameNotFoundException e) {
                    drawable = null;
                }
                holder.icon.setImageDrawable(drawable);
                break;
            case 4:
                try {
                    drawable = context.getPackageManager().getApplicationIcon(MarketLauncher.MARKET_PACKAGES[2]);
                } catch (PackageManager.NameNotFoundException e) {
                    drawable = null;
                }
                holder.icon.setImageDrawable(drawable);
                break;
            case 6:
                try {
                    drawable = context.getPackageManager().getApplicationIcon(MarketLauncher.MARKET_PACKAGES[4]);
                } catch (PackageManager.NameNotFoundException e) {
                    drawable = null;
                }
                holder.icon.setImageDrawable(drawable);
                break;
            case 7:
                holder.icon.setImageResource(R.drawable.ch_sdk_ic);
                break;
            default:
                // Clearing here keeps a recycled row from showing the previous gateway's icon.
                holder.icon.setImageDrawable(null);
        }
        return view;
    }

    public static class ViewHolder {
        public TextView title;
        public TextView description;
        public ImageView icon;
    }
}
