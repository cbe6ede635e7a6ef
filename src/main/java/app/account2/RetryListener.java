/*
 * Callback for a retry action, invoked by ConnectionErrorFragment's retry button.
 */
package app.account2;

public interface RetryListener {
    void onRetry();
}
