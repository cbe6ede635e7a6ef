package app.login;

/**
 * Callbacks the login fragments invoke through their listener field.
 */
public interface LoginListener {
    void onLoginDismissed();

    void onLoginSucceeded();

    void onLoginCancelled();

    void onRetryRequested();

    void onProfileUpdated(PageType returnPage);

    void onOtpRequested(String name, int birthYear, boolean isMale);

    void onLoginPageChanged();
}
