/*
 * Builds a DialPadView as the PIN unlock screen does and clicks keys by their index in keyViews,
 * which holds the twelve keys row by row. Each clickable key passes its code to the listener, the
 * blank key at index 9 passes nothing, and after setEnabled(false) the keys are no longer
 * clickable.
 */
package com.welvelix.common.ui.view.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialPadViewTest {

    /** Set up as the PIN unlock screen sets it up: blank key left of 0, clear key (256) right. */
    @Test
    public void keysReportTheirCodesAndTheBlankKeyStaysInert() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialPadView dialPadView = new DialPadView(activity);
        dialPadView.setup(DialPadConfig.fromContext(activity),
                DialPadView.KeyItem.empty(), DialPadView.KeyItem.create(true, 256));
        final List<Integer> pressed = new ArrayList<>();
        dialPadView.setOnDialPadListener(new DialPadView.OnDialPadListener() {
            @Override
            public void onKeyClick(int keyCode) {
                pressed.add(keyCode);
            }
        });
        dialPadView.setEnabled(true);

        // Keys in rows 1 2 3 / 4 5 6 / 7 8 9 / blank 0 clear.
        dialPadView.keyViews.get(0).performClick();
        dialPadView.keyViews.get(8).performClick();
        dialPadView.keyViews.get(9).performClick();
        dialPadView.keyViews.get(10).performClick();
        dialPadView.keyViews.get(11).performClick();
        // Indexes 0, 8, 9, 10 and 11 are the keys 1, 9, blank, 0 and clear, so five clicks give
        // four codes, with 256 passed through just as it was given to create.
        assertEquals("[1, 9, 0, 256]", pressed.toString());

        dialPadView.setEnabled(false);
        assertFalse(dialPadView.keyViews.get(0).isClickable());
        assertFalse(dialPadView.keyViews.get(9).isClickable());
    }
}
