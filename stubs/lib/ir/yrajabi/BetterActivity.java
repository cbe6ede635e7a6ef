// Stand-in for ir.yrajabi's BetterActivity (library not served): only what this app calls.
package ir.yrajabi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Base activity: sets the layout's toolbar as the support action bar, holds the analytics
 * instance and the Volley request tag, and offers toast, dialog and one-time hint helpers.
 */
public class BetterActivity extends AppCompatActivity {

    /** Tag under which the app queues and cancels its Volley requests. */
    public static String requestTag = BetterActivity.class.getSimpleName();
    public static String TAG = requestTag;

    /** Request tag read from the activity instance. */
    public String apiUrl = requestTag;

    /** The view with id toolbar of the current layout, if it has one. */
    public Toolbar toolbar;

    /** Analytics of this activity. */
    public FirebaseAnalytics firebaseAnalytics;

    private static final String SHOWCASE_PREFS = "better_activity_showcase";

    /** Kind of a toast; it sets the background colour. */
    public enum ToastType {
        TOAST_NONE(0),
        TOAST_INFO(0xFF1976D2),
        TOAST_WARNING(0xFFF57C00),
        TOAST_ERROR(0xFFD32F2F);

        public final int color;

        ToastType(int color) {
            this.color = color;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Lets the font interceptor installed by the application reach the inflated views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupToolbar();
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setupToolbar();
    }

    private void setupToolbar() {
        View view = findViewById(R.id.toolbar);
        if (view instanceof Toolbar) {
            toolbar = (Toolbar) view;
            setSupportActionBar(toolbar);
        }
    }

    // ---- toasts ----

    /** Shows the string resource as a toast coloured by its type. */
    public static void showToast(Context context, int resId, int duration, ToastType type) {
        if (context == null)
            return;
        showTextToast(context, context.getString(resId), duration, type);
    }

    public void showToast(int resId, int duration, ToastType type) {
        showToast(this, resId, duration, type);
    }

    /**
     * Shows a toast with the given layout: the text goes into the view textId and the layout's
     * background is tinted with the type's colour. A gravity other than 0 places the toast.
     */
    public static void showCustomToast(Context context, int layoutRes, int textId, String message,
                                       int duration, ToastType type, int gravity) {
        if (context == null)
            return;
        View layout = LayoutInflater.from(context).inflate(layoutRes, null);
        TextView text = layout.findViewById(textId);
        if (text != null)
            text.setText(message);
        if (type != ToastType.TOAST_NONE) {
            if (layout.getBackground() != null)
                ViewCompat.setBackgroundTintList(layout, ColorStateList.valueOf(type.color));
            else
                layout.setBackground(roundedBackground(context, type.color));
        }
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(layout);
        toast.setDuration(duration);
        if (gravity != 0)
            toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    private static void showTextToast(Context context, CharSequence message, int duration, ToastType type) {
        if (type == null || type == ToastType.TOAST_NONE) {
            Toast.makeText(context, message, duration).show();
            return;
        }
        TextView text = new TextView(context);
        int padH = dp(context, 16);
        int padV = dp(context, 10);
        text.setPadding(padH, padV, padH, padV);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setGravity(Gravity.CENTER);
        text.setText(message);
        text.setBackground(roundedBackground(context, type.color));
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(text);
        toast.setDuration(duration);
        toast.show();
    }

    private static GradientDrawable roundedBackground(Context context, int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(context, 20));
        return background;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    // ---- dialogs ----

    /**
     * Shows an alert dialog. Any of title, positive, negative and neutral may be 0 for none; the
     * listeners may be null (the button then only closes the dialog).
     */
    public static void showDialog(Context context, int titleRes, int messageRes,
                                  int positiveRes, int negativeRes, int neutralRes,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener,
                                  DialogInterface.OnClickListener neutralListener,
                                  boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleRes != 0)
            builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        addButtons(builder, positiveRes, negativeRes, neutralRes,
                positiveListener, negativeListener, neutralListener);
        builder.setCancelable(cancelable);
        builder.show();
    }

    /** Shows a dialog whose body is the given view. A null or empty title shows none. */
    public void showViewDialog(String title, View view,
                               int positiveRes, int negativeRes, int neutralRes,
                               DialogInterface.OnClickListener positiveListener,
                               DialogInterface.OnClickListener negativeListener,
                               DialogInterface.OnClickListener neutralListener,
                               boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title != null && !title.isEmpty())
            builder.setTitle(title);
        builder.setView(view);
        addButtons(builder, positiveRes, negativeRes, neutralRes,
                positiveListener, negativeListener, neutralListener);
        builder.setCancelable(cancelable);
        builder.show();
    }

    private static void addButtons(AlertDialog.Builder builder,
                                   int positiveRes, int negativeRes, int neutralRes,
                                   DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener,
                                   DialogInterface.OnClickListener neutralListener) {
        if (positiveRes != 0)
            builder.setPositiveButton(positiveRes, positiveListener);
        if (negativeRes != 0)
            builder.setNegativeButton(negativeRes, negativeListener);
        if (neutralRes != 0)
            builder.setNeutralButton(neutralRes, neutralListener);
    }

    // ---- one-time hints ----

    /**
     * Shows the text as a hint bubble below the target view, once per id: ids already shown are
     * remembered in shared preferences. A tap anywhere closes the hint.
     */
    public static void showShowcase(final Activity activity, final View target, final int textRes, final String id) {
        if (activity == null || target == null || id == null)
            return;
        final SharedPreferences prefs = activity.getSharedPreferences(SHOWCASE_PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(id, false))
            return;
        target.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || target.getWindowToken() == null
                        || prefs.getBoolean(id, false))
                    return;
                TextView text = new TextView(activity);
                int pad = dp(activity, 12);
                text.setPadding(pad, pad, pad, pad);
                text.setTextColor(Color.WHITE);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                text.setText(textRes);
                text.setMaxWidth(activity.getResources().getDisplayMetrics().widthPixels - 2 * pad);
                text.setBackground(roundedBackground(activity, 0xE6263238));

                final PopupWindow popup = new PopupWindow(text,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
                popup.setOutsideTouchable(true);
                popup.setTouchable(true);
                popup.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
                popup.showAsDropDown(target);
                prefs.edit().putBoolean(id, true).apply();
            }
        });
    }

    /**
     * Lays the view out left to right whatever the locale, so tab strips and galleries run in
     * the same direction as their (left-to-right) pager.
     */
    public static void correctViewDirection(View view) {
        if (view != null)
            ViewCompat.setLayoutDirection(view, ViewCompat.LAYOUT_DIRECTION_LTR);
    }
}
