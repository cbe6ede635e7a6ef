/*
 * Counts down the resend delay for the OTP login fragment. Each tick writes the remaining seconds
 * on the resend button, and finishing restores its label and enables it.
 */
package app.login;

import android.os.CountDownTimer;

import com.welmenex.tdh.visor.R;

public class ResendCountDownTimer extends CountDownTimer {
    public final OtpLoginFragment fragment;

    public ResendCountDownTimer(OtpLoginFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        fragment.resendButton.setText(R.string.profile_login_pincode_resend);
        fragment.resendButton.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Cancels itself once the fragment is detached or has no activity, so it stops updating
        // the button.
        if (fragment.isDetached() || fragment.getActivity() == null) {
            cancel();
        } else {
            // Whole seconds, truncated, so 40999 ms shows 40; the literal 0 fills the format's
            // first argument.
            long seconds = millisUntilFinished / 1000;
            fragment.resendButton.setText(fragment.getString(R.string.profile_login_pincode_resend_countdown, 0, seconds));
        }
    }
}
