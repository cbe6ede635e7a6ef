package app.product.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.catalog.StreamFile;

import com.github.abdularis.buttonprogress.DownloadButtonProgress;
import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.tdh.visor.R;

import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Objects;

/**
 * Row adapter that adds, to each row of the base adapter, a link to the owning product and a
 * download-options menu.
 */
public class ProductFilesAdapter extends app.product.ProductFilesAdapter
{
    public interface DownloadOptionsListener {
        void onDownloadRemove(StreamFile file);
    }

    /**
     * Handed unchanged to every holder this adapter creates.
     */
    public DownloadOptionsListener optionsListener;

    public ProductFilesAdapter(List<StreamFile> files, ProductFileActionListener listener, DownloadOptionsListener optionsListener) {
        super(files, listener);
        this.optionsListener = optionsListener;
    }

    @Override
    public int layoutRes() {
        return R.layout.product_files_download_row;
    }

    @Override
    public ProductFileViewHolder newHolder(final View view) {
        // Passing this as the download listener requires the adapter to implement
        // DownloadButtonProgress.OnClickListener.
        return new ProductFilesAdapter.FileViewHolder(view, listener, this, optionsListener);
    }

    /**
     * Holder for one download row; the product button and the options button both route through
     * onClick.
     */
    public static class FileViewHolder extends ProductFileViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener
    {
        public DownloadOptionsListener optionsListener;
        public Button productBtn;
        public ImageView productImage;
        public TextView titleView;

        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.file_product_btn) {
                Context context = itemView.getContext();
                Intent intent = new Intent(context, ProductActivity.class);
                intent.putExtra("productID", file.productId);
                intent.putExtra("productName", file.productName);
                context.startActivity(intent);
            }
            else if (v.getId() == R.id.file_download_options) {
                Context context = v.getContext();
                PopupMenu popup = new PopupMenu(context, v);
                // Menu items come from download_item_options and are inflated into the popup's menu
                // before this holder is set as its item click listener.
                popup.inflate(R.menu.download_item_options);
                popup.setOnMenuItemClickListener(this);
                // An IllegalStateException escapes onClick when the popup cannot be shown.
                popup.show();
            }
            else
                super.onClick(v);
        }

        /**
         * Start and stop go to the row listener as the download button's start and cancel do;
         * remove goes to the options listener.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.download_item_start) {
                listener.onDownloadRequest(file);
            } else if (id == R.id.download_item_stop) {
                listener.onDownloadCancel(file);
            } else if (id == R.id.download_item_remove) {
                optionsListener.onDownloadRemove(file);
            } else {
                return false;
            }
            return true;
        }

        @Override
        public void bind(StreamFile file, int position) {
            // Base binding runs first; the title and image are filled afterwards from the same
            // file.
            super.bind(file, position);

            titleView.setText(file.productName);

            // Scopes the image request to the fragment or activity that hosts the image view.
            // file.description is passed as the load source for productImage.
            Glide.with(productImage).load(file.description).into(productImage);
        }

        /**
         * Both buttons share this holder as click listener; each id must exist in
         * product_files_download_row, since findViewById returns null otherwise and
         * setOnClickListener would then throw.
         */
        public FileViewHolder(View itemView, ProductFileActionListener listener, DownloadButtonProgress.OnClickListener downloadListener, DownloadOptionsListener optionsListener) {
            super(itemView, listener, downloadListener);
            this.optionsListener = optionsListener;

            productImage = itemView.findViewById(R.id.file_product_image);
            titleView = itemView.findViewById(R.id.file_product_title);
            productBtn = itemView.findViewById(R.id.file_product_btn);
            productBtn.setOnClickListener(this);

            View optionsBtn = itemView.findViewById(R.id.file_download_options);
            optionsBtn.setOnClickListener(this);
        }
    }
}
