/*
 * Dialog for redeeming a gift code, which the user types or which arrives in the arguments.
 * submitGiftCode checks the code and sends it with the user id through MessageRequest, and the
 * callbacks stop the button's progress animation. The fragment is both the click listener and the
 * request callback. The callbacks use submitButton, which is only set in onCreateView, so they
 * need the view to have been created.
 */
package app.ui.listener;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.welmenex.account.AccountUtils;
import com.welmenex.irib.web.WebActivity;
import com.welmenex.tdh.visor.R;

import app.message.request.MessageRequest;

import androidx.fragment.app.DialogFragment;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class GiftCodeFragment extends DialogFragment implements View.OnClickListener, MessageRequest.RequestCallback {

    public CircularProgressButton submitButton;

    /**
     * A successful reply stops the spinner and closes the dialog.
     */
    @Override
    public void onSuccess(int requestCode, JSONObject jsonData) {
        submitButton.revertAnimation();
        dismiss();
    }

    /**
     * Stops the spinner and returns false; the dialog stays open, so the user can edit the code
     * and submit again.
     */
    @Override
    public boolean onError(int requestCode, boolean hasMessage) {
        submitButton.revertAnimation();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.giftcode_about_link:
                WebActivity.start(getContext(), "https://media.example/web/giftcode.html", false, false);
                break;
            case R.id.giftcode_submit:
                submitGiftCode();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gift_code, container, false);

        this.submitButton = rootView.findViewById(R.id.giftcode_submit);
        this.submitButton.setOnClickListener(this);
        rootView.findViewById(R.id.giftcode_about_link).setOnClickListener(this);

        // A code passed in the arguments is filled in and submitted automatically
        if (getArguments() != null) {
            EditText editText = rootView.findViewById(R.id.giftcode);
            String toSubmit = getArguments().getString("codeToSubmit");
            editText.setText(toSubmit);
            // The submit is delayed by 500 ms because submitGiftCode returns early while
            // isVisible() is false, and the view is not yet visible during onCreateView.
            new Handler().postDelayed(new GiftCodeSubmitRunnable(this), 500);
        }

        return rootView;
    }

    public final void submitGiftCode() {
        // Guards the delayed call from GiftCodeSubmitRunnable, which can run after the dialog is
        // gone.
        if (!isVisible())
            return;
        EditText field = this.getView().findViewById(R.id.giftcode);
        String code;
        // If reading the field throws, for example when findViewById found no field and returned
        // null, nothing is sent.
        try {
            code = field.getText().toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        if (code.isEmpty()) {
            field.setError(this.getString(R.string.error_field_must_not_be_empty));
            return;
        }

        // One of onSuccess, onError or shouldRetry reverts this animation.
        this.submitButton.startAnimation();

        HashMap<String, String> data = new HashMap<>();
        data.put("user_id", AccountUtils.getUserId(getContext()));
        data.put("code", code);
        data.put("service_id", String.valueOf(25));
        // Request code 7 identifies this request in the callbacks, and the fragment's tag is used
        // as the request tag.
        MessageRequest request = new MessageRequest(this.getContext(), data,
                7, this, false);
        request.sendRequest(this.getTag(), false, 0);
    }

    /**
     * Stops the spinner, shows a no-connection warning and returns true to ask for a retry.
     */
    @Override
    public boolean shouldRetry(int requestCode) {
        this.submitButton.revertAnimation();
        BetterActivity.showToast(this.getContext(), R.string.toast_no_internet, Toast.LENGTH_LONG, BetterActivity.ToastType.TOAST_WARNING);
        return true;
    }
}
