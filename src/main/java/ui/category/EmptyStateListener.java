/*
 * Host callback, called when categories fail without a connection error.
 */
package ui.category;

public interface EmptyStateListener {

    void onEmptyState();
}
