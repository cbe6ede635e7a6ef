/*
 * Callbacks a host implements to act on login, logout and profile requests from login fragments.
 */
package app.login;

public interface LoginListener {
    void logOut();

    void onLoginSucceeded();

    void showProfilePage();

    void showEditPage();

    void showLoginPage(PageType returnPage);

    void saveProfile(String name, int birthYear, boolean isMale);

    void removeProfile();
}
