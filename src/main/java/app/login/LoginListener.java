package app.login;

/**
 * Callbacks the login fragments invoke through their listener field.
 */
public interface LoginListener {
    void onLoginDismissed();

    void onLoginSucceeded();

    void onLoginCancelled();

    void onRetryRequested();

    void onProfileUpdated(ProfileInfo newInfo);

    void onOtpRequested(String title, int message, boolean finishParent);

    void onLoginPageChanged();
}
