package com.welvelix.common.ui.view.dialpad;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One key of a {@link DialPadView}: its code, and a title (or an icon in its place) with an
 * optional subtitle below, centred in the key's cell.
 */
public class DialPadKey extends LinearLayout {
    public ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private DialPadConfig theme;
    private int code;

    public DialPadKey(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            setBackgroundResource(value.resourceId);
        }
    }

    public void setTheme(DialPadConfig theme) {
        this.theme = theme;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setTitle(String title) {
        if (titleView == null) {
            titleView = createTextView(theme.titleColor, theme.titleTextSizeSp);
            // The title stays above a subtitle that may already be there.
            addView(titleView, 0);
        }
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        if (subtitleView == null) {
            subtitleView = createTextView(theme.subtitleColor, theme.subtitleTextSizeSp);
            addView(subtitleView);
        }
        subtitleView.setText(subtitle);
    }

    private TextView createTextView(int color, float textSizeSp) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        return textView;
    }
}
