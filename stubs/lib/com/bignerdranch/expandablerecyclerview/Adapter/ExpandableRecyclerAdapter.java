// Stand-in for expandablerecyclerview 2.x's Adapter.ExpandableRecyclerAdapter (library only served pre-AndroidX): only what this app calls.
package com.bignerdranch.expandablerecyclerview.Adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over parent items whose children are shown below them while they are
 * expanded. Subclasses create and bind the two kinds of holder.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told when a parent is expanded or collapsed by the user; the position is its index among the parents. */
    public interface ExpandCollapseListener {
        void onListItemExpanded(int position);

        void onListItemCollapsed(int position);
    }

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    /** A parent in the flat row list, with its expanded state. */
    private static final class ParentWrapper {
        final ParentListItem item;
        boolean expanded;

        ParentWrapper(ParentListItem item) {
            this.item = item;
            this.expanded = item.isInitiallyExpanded();
        }
    }

    /** The rows as shown: ParentWrapper for parents, the child objects themselves for children. */
    private final List<Object> mItemList = new ArrayList<>();
    private ExpandCollapseListener mExpandCollapseListener;

    private final ParentViewHolder.ParentListItemExpandCollapseListener mHolderListener =
            new ParentViewHolder.ParentListItemExpandCollapseListener() {
                @Override
                public void onParentListItemExpanded(int position) {
                    expandAt(position);
                }

                @Override
                public void onParentListItemCollapsed(int position) {
                    collapseAt(position);
                }
            };

    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        for (ParentListItem parent : parentItemList) {
            ParentWrapper wrapper = new ParentWrapper(parent);
            mItemList.add(wrapper);
            if (wrapper.expanded)
                mItemList.addAll(children(parent));
        }
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public void setExpandCollapseListener(ExpandCollapseListener expandCollapseListener) {
        mExpandCollapseListener = expandCollapseListener;
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position) instanceof ParentWrapper ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH holder = onCreateParentViewHolder(viewGroup, viewType);
            holder.setParentListItemExpandCollapseListener(mHolderListener);
            if (holder.shouldItemViewClickToggleExpansion())
                holder.itemView.setOnClickListener(holder);
            return holder;
        }
        return onCreateChildViewHolder(viewGroup, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = mItemList.get(position);
        if (row instanceof ParentWrapper) {
            ParentWrapper wrapper = (ParentWrapper) row;
            PVH parentHolder = (PVH) holder;
            parentHolder.setExpanded(wrapper.expanded);
            onBindParentViewHolder(parentHolder, position, wrapper.item);
        } else {
            onBindChildViewHolder((CVH) holder, position, row);
        }
    }

    private static List<?> children(ParentListItem parent) {
        List<?> children = parent.getChildItemList();
        return children == null ? new ArrayList<>() : children;
    }

    private int parentIndex(int position) {
        int index = -1;
        for (int i = 0; i <= position; i++) {
            if (mItemList.get(i) instanceof ParentWrapper)
                index++;
        }
        return index;
    }

    private void expandAt(int position) {
        if (position < 0 || position >= mItemList.size() || !(mItemList.get(position) instanceof ParentWrapper))
            return;
        ParentWrapper wrapper = (ParentWrapper) mItemList.get(position);
        if (wrapper.expanded)
            return;
        wrapper.expanded = true;
        List<?> children = children(wrapper.item);
        mItemList.addAll(position + 1, children);
        notifyItemRangeInserted(position + 1, children.size());
        if (mExpandCollapseListener != null)
            mExpandCollapseListener.onListItemExpanded(parentIndex(position));
    }

    private void collapseAt(int position) {
        if (position < 0 || position >= mItemList.size() || !(mItemList.get(position) instanceof ParentWrapper))
            return;
        ParentWrapper wrapper = (ParentWrapper) mItemList.get(position);
        if (!wrapper.expanded)
            return;
        wrapper.expanded = false;
        int count = children(wrapper.item).size();
        for (int i = 0; i < count; i++)
            mItemList.remove(position + 1);
        notifyItemRangeRemoved(position + 1, count);
        if (mExpandCollapseListener != null)
            mExpandCollapseListener.onListItemCollapsed(parentIndex(position));
    }
}
