/*
 * A text view that keeps its context and an empty list of text styles, and publishes its own text
 * size as the shared default style size.
 */
package com.welmenex.irib.ui.widgets.stv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.style.TextStyle;

import java.util.ArrayList;
import java.util.List;

public class SpannableTextView extends AppCompatTextView {

	public Context context;

	public List<TextStyle> spans;
	
	public SpannableTextView( Context context, AttributeSet attributeSet ) {
		super( context, attributeSet );
		this.context = context;
		this.spans = new ArrayList<TextStyle>();
		// Each new instance overwrites this static value, so the last view constructed decides it;
		// the float pixel size is truncated by the cast.
		TextStyle.DEFAULT_SIZE = ( int ) this.getTextSize();
	}
	
}
