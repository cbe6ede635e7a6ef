/*
 * A Runnable that reopens the OTP login fragment's initial page; onCreateView posts it after a
 * delay.
 */
package app.login;

public final class InitialPageTask implements java.lang.Runnable {
    public final OtpLoginFragment fragment;

    public InitialPageTask(OtpLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.restoreInitialPage();
    }
}
