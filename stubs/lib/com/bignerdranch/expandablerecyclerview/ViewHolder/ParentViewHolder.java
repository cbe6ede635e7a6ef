// Stand-in for expandablerecyclerview 2.x's ViewHolder.ParentViewHolder (library only served pre-AndroidX): only what this app calls.
package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a parent row. A click on the row expands or collapses it (unless
 * shouldItemViewClickToggleExpansion() says otherwise).
 */
public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /** Told by the holder when its row is expanded or collapsed; positions are adapter positions. */
    public interface ParentListItemExpandCollapseListener {
        void onParentListItemExpanded(int position);

        void onParentListItemCollapsed(int position);
    }

    private boolean mExpanded;
    private ParentListItemExpandCollapseListener mParentListItemExpandCollapseListener;

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    public void setParentListItemExpandCollapseListener(ParentListItemExpandCollapseListener listener) {
        mParentListItemExpandCollapseListener = listener;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    /** Sets the state without notifying anyone (used when the row is bound). */
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    /**
     * Called when a click toggles the row, after the new state is set.
     *
     * @param expanded the state before the toggle
     */
    public void onExpansionToggled(boolean expanded) {
    }

    /** Whether a click on the whole row toggles it. */
    public boolean shouldItemViewClickToggleExpansion() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (mExpanded)
            collapseView();
        else
            expandView();
    }

    protected void expandView() {
        setExpanded(true);
        onExpansionToggled(false);
        if (mParentListItemExpandCollapseListener != null)
            mParentListItemExpandCollapseListener.onParentListItemExpanded(getAdapterPosition());
    }

    protected void collapseView() {
        setExpanded(false);
        onExpansionToggled(true);
        if (mParentListItemExpandCollapseListener != null)
            mParentListItemExpandCollapseListener.onParentListItemCollapsed(getAdapterPosition());
    }
}
