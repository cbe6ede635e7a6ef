/*
 * Runnable that GiftCodeFragment posts with a delay to submit a prefilled gift code.
 */
package app.ui.listener;

public final class GiftCodeSubmitRunnable implements Runnable {

    public final GiftCodeFragment fragment;

    public GiftCodeSubmitRunnable(GiftCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.submitGiftCode();
    }
}
