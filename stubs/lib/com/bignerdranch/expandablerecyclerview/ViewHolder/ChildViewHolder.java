// Stand-in for expandablerecyclerview 2.x's ViewHolder.ChildViewHolder (library only served pre-AndroidX): only what this app calls.
package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Holder of a child row. */
public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
