package com.welvelix.apphider.ui.activities;

import android.app.Activity;

import com.welvelix.apphider.R;
import com.welvelix.common.ui.view.dialpad.DialPadView;

/**
 * Presses keys on a screen's dial pad: rows 1 2 3 / 4 5 6 / 7 8 9 / blank 0 action.
 */
public final class PinPad {
    private PinPad() {
    }

    public static void type(Activity activity, String digits) {
        DialPadView pad = activity.findViewById(R.id.ea);
        for (char c : digits.toCharArray()) {
            pad.keyViews.get(c == '0' ? 10 : c - '1').performClick();
        }
    }

    /**
     * The key right of 0: OK when choosing a PIN, clear when unlocking.
     */
    public static void action(Activity activity) {
        DialPadView pad = activity.findViewById(R.id.ea);
        pad.keyViews.get(11).performClick();
    }
}
