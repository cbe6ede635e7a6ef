/*
 * Shows a ticket purchase prompt built from its arguments: a description with the duration, the
 * product title and the price. The purchase button hands control to the host activity through
 * TicketPurchaseListener and then closes the dialog. The window gets a transparent background when
 * the view is created, and a fixed width with wrapping height on each resume.
 */
package app.product;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.welmenex.irib.ui.widgets.stv.SpannableTextView;
import com.welmenex.tdh.visor.R;

import app.ui.listener.VisorUtils;

public class TicketDialog extends DialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ticket_dialog, container, false);
        v.findViewById(R.id.ticket_purchase_btn).setOnClickListener(this);
        Bundle args = getArguments();
        if (args != null) {
            TextView description = v.findViewById(R.id.ticket_purchase_description);
            int duration = args.getInt("duration");
            // The duration fills two placeholders of the description string, so both show the same
            // number.
            String text = getString(R.string.dialog_ticket_description, duration, duration);
            VisorUtils.setTextOrHide(description.findViewById(R.id.ticket_purchase_description), text);
            // This lets links inside the description be tapped.
            description.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableTextView textView;
            textView = v.findViewById(R.id.ticket_product_title);
            VisorUtils.setStyledText(textView, getString(R.string.dialog_ticket_product_title,
                    args.getString("productTitle")), true);
            textView = v.findViewById(R.id.ticket_product_price);
            VisorUtils.setStyledText(textView, getString(R.string.dialog_ticket_product_price,
                    args.getString("price")), true);
        }
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams params =
                getDialog().getWindow().getAttributes();
        // The width comes from centered_layout_width and the height wraps the content; this is set
        // in onResume so the sizing applies once the dialog window is showing.
        params.width = getResources().getDimensionPixelSize(R.dimen.centered_layout_width);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ticket_purchase_btn:
                try {
                    // The host must implement TicketPurchaseListener; otherwise the cast fails,
                    // the exception is printed, and onPurchase is not called.
                    TicketPurchaseListener listener = (TicketPurchaseListener) requireActivity();
                    listener.onPurchase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog closes whether or not onPurchase ran.
                dismiss();
                break;
        }
    }

    public interface TicketPurchaseListener {
        void onPurchase();
    }
}
