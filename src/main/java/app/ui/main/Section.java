package app.ui.main;

/**
 * The list a screen shows, which picks its empty-state text and image. AppUtils.showEmptyState
 * switches on the ordinal, so the order is fixed.
 */
public enum Section {
    GENERAL,
    PERSONS,
    MESSAGES,
    PRODUCTS,
    PURCHASES,
    COMMENTS,
    USER_COMMENTS,
    PHOTOS,
    SEARCH_RESULT
}
