/*
 * Shows a two-level list of categories: each top-level Category becomes a parent row and its
 * subcategories become child rows. Binding copies the name, count and id into fields on the row
 * holder, and click handling reads them back from there. A parent row with subcategories hands its
 * click to the library, which expands or collapses it, while the holder turns the arrow. Parent
 * rows without subcategories and all child rows call openCategory on the listener, which is cast
 * to CategoryFragment, so the listener given to the constructor must be that fragment.
 */
package ui.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.welmenex.tdh.visor.R;

import app.catalog.Category;
import app.ui.listener.VisorUtils;

import java.util.List;

/**
 * Parent rows use ExpandableCategoryViewHolder and child rows use CategoryViewHolder; the library
 * picks the kind for each position.
 */
public class CategoryAdapter
        extends ExpandableRecyclerAdapter<CategoryAdapter.ExpandableCategoryViewHolder, CategoryAdapter.CategoryViewHolder> {
    /**
     * Created once from the constructor's context and reused to inflate every row.
     */
    public LayoutInflater inflater;
    /**
     * Stored as the interface type, but both click handlers cast it to CategoryFragment, so any
     * other implementation throws ClassCastException on the first click.
     */
    public CategoryClickListener listener;
    public Context context;

    /**
     * The items go to the library, and binding casts them to Category, so each parent item and
     * each of its children must be a Category, as CategoryItem is.
     */
    public CategoryAdapter(Context context, List<? extends ParentListItem> itemList, CategoryClickListener listener) {
        super(itemList);
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ExpandableCategoryViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        return new ExpandableCategoryViewHolder(inflater.inflate(R.layout.category_row, parentViewGroup, false));
    }

    @Override
    public CategoryViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        return new CategoryViewHolder(inflater.inflate(R.layout.category_child_row, childViewGroup, false));
    }

    /**
     * A category with subcategories expands to them; one without opens directly. Either way the
     * id sent on click is the category's id.
     */
    @Override
    public void onBindParentViewHolder(ExpandableCategoryViewHolder holder, int position, ParentListItem parentListItem) {
        Category category = (Category) parentListItem;
        holder.captionView.setText(category.name);
        VisorUtils.setTextOrHide(holder.countView, category.count);
        // The id is kept on the holder because the click handlers read it there. Holders are
        // recycled, so each bind overwrites the previous row's id.
        holder.categoryId = category.id;
        // Recomputed on every bind because of recycling, and subcategories must not be null. For
        // example, 3 subcategories give true and a visible arrow, while an empty list gives false,
        // hides the arrow and makes a click open the category.
        holder.expandable = !category.subcategories.isEmpty();
        holder.arrowView.setVisibility(holder.expandable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindChildViewHolder(CategoryViewHolder holder, int position, Object childListItem) {
        // Child items are the elements of the parent's subcategories list, cast to Category.
        Category category = (Category) childListItem;
        holder.captionView.setText(category.name);
        VisorUtils.setTextOrHide(holder.countView, category.count);
        holder.categoryId = category.id;
    }

    /**
     * Has no methods, so it only marks the listener's type.
     */
    public interface CategoryClickListener {

    }

    /**
     * An inner class, so its click handler can reach the adapter's listener field.
     */
    public class ExpandableCategoryViewHolder extends ParentViewHolder {
        public final ImageView arrowView;
        public ImageView backgroundView;
        public ImageView iconView;
        public TextView captionView;
        public TextView countView;
        public int categoryId;
        public boolean expandable;

        public ExpandableCategoryViewHolder(View itemView) {
            super(itemView);
            this.arrowView = itemView.findViewById(R.id.arrow_expand_imageview);
            captionView = itemView.findViewById(R.id.cat_caption);
            countView = itemView.findViewById(R.id.cat_count);
            iconView = itemView.findViewById(R.id.cat_icon);
            backgroundView = itemView.findViewById(R.id.cat_bg);

        }

        @Override
        public void onClick(View view) {
            // Only rows marked expandable pass the click to the superclass. Other rows open the
            // category directly, with the caption text and the bound category id.
            if (expandable)
                super.onClick(view);
            else
                ((CategoryFragment) listener).openCategory(captionView.getText().toString(), categoryId);
        }

        @SuppressLint("NewApi")
        @Override
        public void setExpanded(boolean expanded) {
            // The superclass runs first so the library's expanded state is set before the arrow's
            // resting angle is changed.
            super.setExpanded(expanded);

            if (expanded) {
                arrowView.setRotation(180f);
            } else {
                arrowView.setRotation(0f);
            }

        }

        @Override
        public void onExpansionToggled(boolean expanded) {
            RotateAnimation rotate;
            if (expanded) {
                // The 0.5f pivots relative to self mean the arrow's own centre. Both animations end
                // at 0 degrees.
                rotate = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                rotate = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            // The animation lasts 200 ms.
            rotate.setDuration(200);
            // Fill-after keeps the final angle once the animation ends, so the arrow does not jump
            // back to where it started.
            rotate.setFillAfter(true);
            arrowView.startAnimation(rotate);
        }
    }

    /**
     * A child row. It is an inner class for the same reason as the parent holder, so it can read
     * the listener.
     */
    public class CategoryViewHolder extends ChildViewHolder
            implements View.OnClickListener {
        public TextView captionView;
        public TextView countView;
        public ImageView iconView;

        public int categoryId;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            captionView = itemView.findViewById(R.id.cat_caption);
            countView = itemView.findViewById(R.id.cat_count);
            iconView = itemView.findViewById(R.id.cat_icon);
            // The whole row is clickable. The id sent is the categoryId field, which binding sets.
            itemView.setOnClickListener(this);
        }

        /**
         * Takes the same path as a parent row without subcategories: the caption and the bound id
         * go to openCategory.
         */
        @Override
        public void onClick(View v) {
            ((CategoryFragment) listener).openCategory(captionView.getText().toString(), categoryId);
        }
    }
}
