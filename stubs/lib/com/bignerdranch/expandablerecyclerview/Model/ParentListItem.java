// Stand-in for expandablerecyclerview 2.x's Model.ParentListItem (library only served pre-AndroidX): only what this app calls.
package com.bignerdranch.expandablerecyclerview.Model;

import java.util.List;

/** A list row that owns child rows shown while it is expanded. */
public interface ParentListItem {
    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}
