package ui.category;

import app.catalog.Category;

import java.util.List;

public class CategoryItem extends Category implements f.b.a.b.a {

    /**
     * Children come from the inherited subcategories field. b() returns false for every item.
     */
    @Override
    public List<?> a() {
        return subcategories;
    }

    @Override
    public boolean b() {
        return false;
    }
}
