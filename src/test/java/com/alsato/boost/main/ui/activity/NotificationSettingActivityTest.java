/*
 * Tests that the notification settings list writes its switches to ReminderPrefs: the phone boost
 * reminder starts on, and clicking the first ToggleItem under reminder_list turns it off.
 * ReminderManager's singleton is cleared by reflection first, so it is rebuilt against this test's
 * Application.
 */
package com.alsato.boost.main.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.main.reminder.ReminderManager;
import com.alsato.boost.main.reminder.ReminderPrefs;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.thinklist.ToggleItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

    @Before
    public void resetSingletons() throws Exception {
        java.lang.reflect.Field instanceField = ReminderManager.class.getDeclaredField("sInstance");
        instanceField.setAccessible(true);
        instanceField.set(null, null);
    }

    /**
     * Depth-first search that returns the first ToggleItem in child order, or null when there is
     * none; the test relies on the boost row coming first.
     */
    private static ToggleItem firstToggle(View view) {
        if (view instanceof ToggleItem) {
            return (ToggleItem) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ToggleItem found = firstToggle(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void switchingOffTheBoostReminderIsStored() {
        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        assertTrue(ReminderPrefs.isPhoneBoostReminderEnabled(activity));

        // The first toggle row is the phone boost reminder.
        ToggleItem boostItem = firstToggle(activity.findViewById(R.id.reminder_list));
        assertNotNull(boostItem);
        // The click itself must store the new state, because the check reads ReminderPrefs rather
        // than the view.
        boostItem.performClick();

        assertFalse(ReminderPrefs.isPhoneBoostReminderEnabled(activity));
    }
}
