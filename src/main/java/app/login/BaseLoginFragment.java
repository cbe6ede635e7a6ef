package app.login;

public class BaseLoginFragment extends h.a.a {
    public LoginListener listener;

    @Override
    public void onDestroy() {
        // Cleared so the fragment stops holding the listener after destruction.
        listener = null;
        super.onDestroy();
    }
}
