// Stand-in for materialRadio's MaterialRadioButton (library not served): only what this app calls.
package net.soulwolf.widget.materialradio;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/** A checkable radio button (isChecked / setChecked); it works inside a plain RadioGroup. */
public class MaterialRadioButton extends AppCompatRadioButton {

    public MaterialRadioButton(Context context) {
        super(context);
    }

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
