/*
 * Shares a login callback listener with subclasses and clears it on destroy.
 */
package app.login;

import ir.yrajabi.BetterFragment;

public class BaseLoginFragment extends BetterFragment {
    public LoginListener listener;

    @Override
    public void onDestroy() {
        listener = null;
        super.onDestroy();
    }
}
