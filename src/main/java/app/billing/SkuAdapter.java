/*
 * Binds a list of SKUs to list rows that show a title and a price. Each row is inflated once, and
 * its views are reused through an SkuViewHolder kept in the row's tag. The list is held by
 * reference, and the position serves as the item id.
 */
package app.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmenex.tdh.visor.R;

import app.billing.model.Sku;

import java.util.List;

public class SkuAdapter extends BaseAdapter {
    public List<Sku> skus;
    public LayoutInflater inflater;

    public SkuAdapter(Context context, List<Sku> skus) {
        this.skus = skus;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return skus.size();
    }

    @Override
    public Object getItem(int position) {
        return skus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SkuViewHolder holder;
        Sku sku = skus.get(position);
        if (view == null) {
            holder = new SkuViewHolder();
            // Inflated without a parent, as in the gateway rows, so the list does not resolve the
            // row root's XML layout params.
            view = inflater.inflate(R.layout.iab_sku_row, null);
            holder.title = view.findViewById(R.id.sku_title);
            holder.price = view.findViewById(R.id.sku_price);
            view.setTag(holder);
        } else {
            // A recycled row already carries its holder, so only the two texts are rebound.
            holder = (SkuViewHolder) view.getTag();
        }
        holder.title.setText(sku.title);
        holder.price.setText(sku.price);
        return view;
    }

    public static class SkuViewHolder {
        public TextView title;
        public TextView price;
    }
}
