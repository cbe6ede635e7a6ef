package ui.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmenex.tdh.visor.R;

import java.util.List;

/**
 * Binds categories to two holder types: ExpandableCategoryViewHolder for rows that can open,
 * CategoryViewHolder for plain rows.
 */
public class CategoryAdapter
        extends f.b.a.a.a<CategoryAdapter.ExpandableCategoryViewHolder, CategoryAdapter.CategoryViewHolder> {
    public LayoutInflater inflater;
    public CategoryClickListener listener;
    public Context context;

    /**
     * The listener must be a CategoryFragment, because both holders cast it to one on click. Any
     * other implementation throws ClassCastException on the first tap.
     */
    public CategoryAdapter(Context context, List<? extends f.b.a.b.a> itemList, CategoryClickListener listener) {
        super(itemList);
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    public interface CategoryClickListener {

    }

    public class ExpandableCategoryViewHolder extends f.b.a.c.b {
        public final ImageView arrowView;
        public ImageView backgroundView;
        public ImageView iconView;
        public TextView captionView;
        public TextView countView;
        public int position;
        public boolean expandable;

        public ExpandableCategoryViewHolder(View itemView) {
            super(itemView);
            this.arrowView = itemView.findViewById(R.id.arrow_expand_imageview);
            captionView = (TextView) itemView.findViewById(R.id.cat_caption);
            countView = (TextView) itemView.findViewById(R.id.cat_count);
            iconView = (ImageView) itemView.findViewById(R.id.cat_icon);
            backgroundView = (ImageView) itemView.findViewById(R.id.cat_bg);

        }

        @Override
        public void onClick(View view) {
            // Only rows marked expandable pass the click to the superclass. Other rows open the
            // category directly, with the caption text and the stored position as the id.
            if (expandable)
                super.onClick(view);
            else
                ((CategoryFragment) listener).openCategory(captionView.getText().toString(), position);
        }

        @SuppressLint("NewApi")
        @Override
        public void y(boolean expanded) {
            this.v = expanded;

            if (expanded) {
                arrowView.setRotation(180f);
            } else {
                arrowView.setRotation(0f);
            }

        }

        @Override
        public void x(boolean expanded) {
            RotateAnimation rotate;
            if (expanded) {
                // Animation.RESTART has the same value as RELATIVE_TO_SELF, so the 0.5f pivots
                // mean the arrow's own centre. Both animations end at 0 degrees.
                rotate = new RotateAnimation(180f, 0f, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
            } else {
                rotate = new RotateAnimation(-180f, 0f, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
            }
            rotate.setDuration(200);
            // Keeps the last frame after the 200 ms animation ends, so the arrow does not jump
            // back.
            rotate.setFillAfter(true);
            arrowView.startAnimation(rotate);
        }
    }

    public class CategoryViewHolder extends f.b.a.c.a
            implements View.OnClickListener {
        public TextView captionView;
        public TextView countView;
        public ImageView iconView;

        public int position;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            captionView = (TextView) itemView.findViewById(R.id.cat_caption);
            countView = (TextView) itemView.findViewById(R.id.cat_count);
            iconView = (ImageView) itemView.findViewById(R.id.cat_icon);
            // The whole row is clickable. The id sent is the position field, which stays 0 until
            // something assigns it.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ((CategoryFragment) listener).openCategory(captionView.getText().toString(), position);
        }
    }
}
