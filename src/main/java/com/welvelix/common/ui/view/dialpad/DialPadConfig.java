package com.welvelix.common.ui.view.dialpad;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.welvelix.apphider.R;

/**
 * Look of the keys of a {@link DialPadView}: text colours and sizes, and whether the letters under
 * each digit are shown.
 */
public class DialPadConfig {
    public boolean showSubtitle;
    public int titleColor;
    public int subtitleColor;
    public float titleTextSizeSp;
    public float subtitleTextSizeSp;

    /**
     * The app's dial pad look, read from its resources: light text on the pad's dark background,
     * letters shown.
     */
    public static DialPadConfig fromContext(Context context) {
        DialPadConfig config = new DialPadConfig();
        config.showSubtitle = true;
        config.titleColor = ContextCompat.getColor(context, R.color.th_dial_pad_title);
        config.subtitleColor = ContextCompat.getColor(context, R.color.th_dial_pad_subtitle);
        config.titleTextSizeSp = 28;
        config.subtitleTextSizeSp = 10;
        return config;
    }
}
