/*
 * Taps a ToggleItem with id 7, which starts off, and checks the order of its two listener calls.
 * onToggleButtonClicked gets the state before the tap, and its return value decides whether the
 * toggle flips; only a flip is followed by onToggleButtonSwitched with the new state. In the first
 * test the item sits in a ThinkList, and the tapped item becomes the adapter's current item.
 */
package com.welvelix.common.ui.thinklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToggleItemTest {

    /**
     * JUnit makes a new test object for each test, so this list starts empty in both tests.
     */
    private final List<String> calls = new ArrayList<>();

    private ToggleItem toggleItem(Activity activity, boolean allowSwitch) {
        ToggleItem item = new ToggleItem(activity, 7, "Enable", false);
        item.setToggleButtonClickListener(new ToggleItem.ToggleButtonClickListener() {
            @Override
            public boolean onToggleButtonClicked(int id, boolean isToggleOn) {
                calls.add("clicked " + id + " " + isToggleOn);
                return allowSwitch;
            }

            @Override
            public void onToggleButtonSwitched(int id, boolean isToggleOn) {
                calls.add("switched " + id + " " + isToggleOn);
            }
        });
        return item;
    }

    @Test
    public void tapFlipsTheToggleAndReportsTheNewState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToggleItem item = toggleItem(activity, true);
        ThinkListAdapter adapter = new ThinkListAdapter(Arrays.asList(item));
        ThinkList list = new ThinkList(activity);
        list.setAdapter(adapter);

        item.performClick();
        item.performClick();

        assertEquals(Arrays.asList("clicked 7 false", "switched 7 true", "clicked 7 true", "switched 7 false"), calls);
        assertSame(item, adapter.getCurrentItem());
    }

    @Test
    public void refusedClickKeepsTheState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToggleItem item = toggleItem(activity, false);

        item.performClick();
        item.performClick();

        // Both refused taps report false, which shows the state never changed.
        assertEquals(Arrays.asList("clicked 7 false", "clicked 7 false"), calls);
    }
}
