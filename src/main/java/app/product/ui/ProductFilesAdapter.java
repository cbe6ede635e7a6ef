package app.product.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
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

import d.b.e.n0;

import f.c.a.i_2;
import f.c.a.o.l;
import f.c.a.t.j_2;

import java.util.List;
import java.util.Objects;

/**
 * Row adapter that adds, to each row of the base adapter, a link to the owning product and a
 * download-options menu.
 */
public class ProductFilesAdapter extends app.product.ProductFilesAdapter
{
    public interface DownloadOptionsListener {
    }

    /**
     * Handed unchanged to every holder this adapter creates.
     */
    public DownloadOptionsListener listener2;

    public ProductFilesAdapter(List<StreamFile> files, ProductFileActionListener listener, DownloadOptionsListener optionsListener) {
        super(files, listener);
        listener2 = optionsListener;
    }

    @Override
    public int layoutRes() {
        return R.layout.product_files_download_row;
    }

    @Override
    public ProductFileViewHolder newHolder(final View view) {
        // Passing this as the download listener requires the adapter to implement
        // DownloadButtonProgress.a.
        return new ProductFilesAdapter.FileViewHolder(view, listener, this, listener2);
    }

    /**
     * Holder for one download row; the product button and the options button both route through
     * onClick.
     */
    public static class FileViewHolder extends ProductFileViewHolder implements View.OnClickListener, n0.a
    {
        public DownloadOptionsListener listener3;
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
                n0 popup = new n0(context, v);
                // Menu items come from download_item_options and are inflated into popup.b before
                // this holder is assigned to popup.d.
                new d.b.d.f_2(context).inflate(R.menu.download_item_options, popup.b);
                popup.d = this;
                // An IllegalStateException escapes onClick when popup.c.f() returns false.
                if (!popup.c.f())
                    throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
            }
            else
                super.onClick(v);
        }

        @Override
        public void bind(StreamFile file, int position) {
            // Base binding runs first; the title and image are filled afterwards from the same
            // file.
            super.bind(file, position);

            titleView.setText(file.productName);

            // Scopes the image request to the fragment or activity that hosts the image view.
            View view = productImage;
            l retriever = f.c.a.b.c(view.getContext());
            i_2 requestManager;
            if (!j_2.h()) {
                Objects.requireNonNull(view.getContext(),
                        "Unable to obtain a request manager for a view without a Context");
                Activity activity = l.a(view.getContext());
                if (activity != null) {
                    if (activity instanceof FragmentActivity) {
                        FragmentActivity fragmentActivity = (FragmentActivity) activity;
                        // The shared map is cleared before it is refilled and again after the
                        // walk, so entries from one bind never carry into the next and the
                        // retriever keeps no views or fragments between binds.
                        retriever.g.clear();
                        l.c(fragmentActivity.getSupportFragmentManager().L(), retriever.g);
                        View contentView = fragmentActivity.findViewById(android.R.id.content);
                        Fragment fragment = null;
                        // Walks from the image view toward the content view, stopping at the first
                        // view found in the map or when the parent is not a View; the cast runs
                        // only after that instanceof check.
                        for (; !view.equals(contentView); view = (View) view.getParent()) {
                            fragment = retriever.g.getOrDefault(view, null);
                            if (fragment != null || !(view.getParent() instanceof View)) {
                                break;
                            }
                        }
                        retriever.g.clear();
                        if (fragment != null) {
                            Objects.requireNonNull(fragment.getContext(),
                                    "You cannot start a load on a fragment before it is attached or after it is destroyed");
                            if (j_2.h()) {
                                requestManager = retriever.f(fragment.getContext().getApplicationContext());
                            } else {
                                FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                                requestManager = retriever.k(fragment.getContext(), childFragmentManager, fragment, fragment.isVisible());
                            }
                        } else {
                            // No fragment matched on the path, so the activity itself scopes the
                            // request.
                            requestManager = retriever.g(fragmentActivity);
                        }
                    } else {
                        // Same walk as above for a platform Activity, using the framework fragment
                        // map retriever.h.
                        retriever.h.clear();
                        retriever.b(activity.getFragmentManager(), retriever.h);
                        View contentView = activity.findViewById(android.R.id.content);
                        android.app.Fragment fragment = null;
                        for (; !view.equals(contentView); view = (View) view.getParent()) {
                            fragment = retriever.h.getOrDefault(view, null);
                            if (fragment != null || !(view.getParent() instanceof View)) {
                                break;
                            }
                        }
                        retriever.h.clear();
                        if (fragment == null) {
                            requestManager = retriever.e(activity);
                        } else {
                            // A matched framework fragment must be attached, otherwise the load is
                            // refused with IllegalArgumentException.
                            if (fragment.getActivity() == null) {
                                throw new IllegalArgumentException("You cannot start a load on a fragment before it is attached");
                            }
                            if (!j_2.h()) {
                                android.app.FragmentManager childFragmentManager = fragment.getChildFragmentManager();
                                requestManager = retriever.d(fragment.getActivity(), childFragmentManager, fragment, fragment.isVisible());
                            } else {
                                requestManager = retriever.f(fragment.getActivity().getApplicationContext());
                            }
                        }
                    }
                } else {
                    requestManager = retriever.f(view.getContext().getApplicationContext());
                }
            } else {
                requestManager = retriever.f(view.getContext().getApplicationContext());
            }
            // file.description is passed as the load source for productImage.
            requestManager.o(file.description).v(productImage);
        }

        /**
         * Both buttons share this holder as click listener; each id must exist in
         * product_files_download_row, since findViewById returns null otherwise and
         * setOnClickListener would then throw.
         */
        public FileViewHolder(View itemView, ProductFileActionListener listener, DownloadButtonProgress.a downloadListener, DownloadOptionsListener optionsListener) {
            super(itemView, listener, downloadListener);
            listener3 = optionsListener;

            productImage = itemView.findViewById(R.id.file_product_image);
            titleView = itemView.findViewById(R.id.file_product_title);
            productBtn = itemView.findViewById(R.id.file_product_btn);
            productBtn.setOnClickListener(this);

            View optionsBtn = itemView.findViewById(R.id.file_download_options);
            optionsBtn.setOnClickListener(this);
        }
    }
}
