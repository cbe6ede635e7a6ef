/*
 * Dialog for writing a report about a product. It reads the product id from its arguments, keeps
 * the text field, and hands itself to the submit and cancel button listeners. A successful request
 * dismisses the dialog, the error and offline callbacks only return false, and requests filed
 * under the fragment's tag are cancelled whenever it stops.
 */
package app.product;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.account2.ApiResponseHandler;
import app.account2.BaseApiRequest;

import com.welmenex.tdh.visor.R;

import org.json.JSONObject;

public class ReportFragment extends DialogFragment implements ApiResponseHandler.ApiCallback {

    public EditText reportText;
    public int productId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product_report, container, false);
        Bundle args = getArguments();
        if (args != null)
            productId = args.getInt("productID");
        reportText = v.findViewById(R.id.report_text);
        v.findViewById(R.id.report_submit_btn).setOnClickListener(
                new ReportSubmitListener(this));
        v.findViewById(R.id.report_cancel_btn).setOnClickListener(
                new ReportCancelListener(this));
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is set on the dialog that DialogFragment builds, since the inflated layout has
        // no title of its own.
        dialog.setTitle(getString(R.string.report_dialog_title));
        return dialog;
    }

    public void onSuccess(int requestId, JSONObject jsonObj) {
        dismiss();
    }

    public boolean onError(int requestCode, boolean requestFailed) {
        return false;
    }

    public boolean handleOffline(int id) {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // This runs on every stop, so leaving the screen drops requests still pending under this
        // fragment's tag.
        BaseApiRequest.cancelRequests(getActivity(), getTag());
    }
}
