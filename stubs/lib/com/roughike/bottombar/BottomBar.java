// Stand-in for BottomBar's BottomBar (library not served): only what this app calls.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs (icon over title) built from the XML resource named by the layout attribute
 * bb_tabXmlResource: {@code <tabs><tab id="@+id/.." title=".." icon="@drawable/.."/>...</tabs>}.
 * The first tab starts selected.
 */
public class BottomBar extends LinearLayout {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private static final int BACKGROUND_COLOR = 0xFF212121;
    /** Tab colours on a dark background, and on a light one. */
    private static final int ACTIVE_ON_DARK = 0xFFFFFFFF;
    private static final int INACTIVE_ON_DARK = 0x99FFFFFF;
    private static final int ACTIVE_ON_LIGHT = 0xDE000000;
    private static final int INACTIVE_ON_LIGHT = 0x8A000000;
    /** With more tabs than this only the selected tab shows its title, and it gets more room. */
    private static final int MAX_TITLED_TABS = 3;

    private final List<LinearLayout> tabs = new ArrayList<>();
    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();
    private int currentIndex = -1;
    private int activeColor = ACTIVE_ON_DARK;
    private int inactiveColor = INACTIVE_ON_DARK;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (getBackground() == null)
            setBackgroundColor(BACKGROUND_COLOR);
        if (getBackground() instanceof ColorDrawable
                && ColorUtils.calculateLuminance(((ColorDrawable) getBackground()).getColor()) > 0.5) {
            int primary = themeColor(android.R.attr.colorPrimary);
            activeColor = primary != 0 ? primary : ACTIVE_ON_LIGHT;
            inactiveColor = INACTIVE_ON_LIGHT;
        }
        int tabXml = 0;
        if (attrs != null) {
            // Only this attribute is read from the layout. The library also takes colours and
            // behaviour from layout attributes such as bb_activeTabColor, which this code ignores.
            tabXml = attrs.getAttributeResourceValue(RES_AUTO, "bb_tabXmlResource", 0);
            // the attribute may also be stored under the app's own namespace: look it up by name
            for (int i = 0; tabXml == 0 && i < attrs.getAttributeCount(); i++) {
                if ("bb_tabXmlResource".equals(attrs.getAttributeName(i)))
                    tabXml = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (tabXml != 0)
            addTabsFromXml(tabXml);
        if (!tabs.isEmpty())
            select(0);
    }

    private int themeColor(int attr) {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(attr, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)
            return value.data;
        return 0;
    }

    private void addTabsFromXml(int xmlRes) {
        XmlResourceParser parser = getContext().getResources().getXml(xmlRes);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Only id, title and icon are read from each tab. Per-tab colour attributes that
                // the library's tab XML accepts, such as activeColor and inActiveColor, are
                // skipped.
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    int id = parser.getAttributeResourceValue(null, "id", View.NO_ID);
                    int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                    String title = titleRes != 0 ? getContext().getString(titleRes)
                            : parser.getAttributeValue(null, "title");
                    int iconRes = parser.getAttributeResourceValue(null, "icon", 0);
                    addTab(id, title, iconRes);
                }
                event = parser.next();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the bottom bar tabs", e);
        } finally {
            parser.close();
        }
    }

    private void addTab(int id, String title, int iconRes) {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setId(id);
        TypedValue ripple = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, ripple, true))
            tab.setBackgroundResource(ripple.resourceId);

        ImageView icon = new ImageView(context);
        int iconSize = Math.round(24 * density);
        if (iconRes != 0) {
            Drawable drawable = ContextCompat.getDrawable(context, iconRes);
            icon.setImageDrawable(drawable == null ? null : drawable.mutate());
        }
        tab.addView(icon, new LayoutParams(iconSize, iconSize));

        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setGravity(Gravity.CENTER);
        text.setText(title);
        tab.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        final int index = tabs.size();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(index);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        tabs.add(tab);
        icons.add(icon);
        titles.add(text);
        for (int i = 0; i < tabs.size(); i++)
            applyColor(i, i == currentIndex);
    }

    private void onTabClick(int index) {
        if (index == currentIndex) {
            if (onTabReselectListener != null)
                onTabReselectListener.onTabReSelected(tabs.get(index).getId());
            return;
        }
        select(index);
        if (onTabSelectListener != null)
            onTabSelectListener.onTabSelected(tabs.get(index).getId());
    }

    private void select(int index) {
        if (currentIndex >= 0)
            applyColor(currentIndex, false);
        currentIndex = index;
        applyColor(index, true);
    }

    private void applyColor(int index, boolean active) {
        int color = active ? activeColor : inactiveColor;
        TextView title = titles.get(index);
        title.setTextColor(color);
        boolean crowded = tabs.size() > MAX_TITLED_TABS;
        title.setVisibility(active || !crowded ? VISIBLE : GONE);
        LayoutParams params = (LayoutParams) tabs.get(index).getLayoutParams();
        params.weight = active && crowded ? 2f : 1f;
        tabs.get(index).setLayoutParams(params);
        ImageView icon = icons.get(index);
        if (icon.getDrawable() != null)
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Sets the listener and tells it the currently selected tab right away. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && currentIndex >= 0)
            listener.onTabSelected(tabs.get(currentIndex).getId());
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    public void setTabTitleTypeface(Typeface typeface) {
        for (TextView title : titles)
            title.setTypeface(typeface);
    }
}
