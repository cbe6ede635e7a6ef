package com.welmenex.irib.ui.widgets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

/**
 * A line of tags that wraps like text: a title, then each tag in its own colour, separated by the
 * given separator. A click on a tag goes to onTagClickListener.
 */
public class TagView extends AppCompatTextView {

    /**
     * Receives the clicked tag; null means clicks do nothing.
     */
    public OnTagClickListener onTagClickListener;

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the shown tags. The title (in titleColor) comes first when it is not empty; the
     * separator is put between the title and each following tag.
     */
    public void setTags(List<Tag> tags, String separator, String title, int titleColor) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (title != null && title.length() > 0) {
            text.append(title);
            text.setSpan(new ForegroundColorSpan(titleColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (Tag tag : tags) {
            if (text.length() > 0)
                text.append(separator);
            int start = text.length();
            text.append(tag.text);
            text.setSpan(new TagSpan(tag), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        // Needed for the tag spans to receive clicks
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * One tag: the text shown, the id given back on click and the text colour.
     */
    public static class Tag {
        public String text;
        public String id;
        public int color;

        public Tag(String text, String id, int color) {
            this.text = text;
            this.id = id;
            this.color = color;
        }
    }

    public interface OnTagClickListener {
        void onTagClick(Tag tag);
    }

    public class TagSpan extends ClickableSpan {
        public final Tag tag;

        public TagSpan(Tag tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (onTagClickListener != null)
                onTagClickListener.onTagClick(tag);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(tag.color);
            ds.setUnderlineText(false);
        }
    }
}
