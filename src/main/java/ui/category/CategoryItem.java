package ui.category;

import app.catalog.Category;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class CategoryItem extends Category implements ParentListItem {

    /**
     * Children come from the inherited subcategories field. isInitiallyExpanded() returns false for every item.
     */
    @Override
    public List<?> getChildItemList() {
        return subcategories;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
