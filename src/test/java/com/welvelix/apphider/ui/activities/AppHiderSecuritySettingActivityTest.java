/*
 * Opens the security settings with a PIN already set and clicks the first ThinkItem in the list
 * twice. The first click clears the PIN and starts BackupService. The second click, with no PIN
 * left, starts AppHiderChooseLockPinActivity.
 */
package com.welvelix.apphider.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alsato.boost.common.DigestUtils;
import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.apphider.apps.TestApps;
import com.welvelix.apphider.service.BackupService;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHiderSecuritySettingActivityTest {
    private Application context;

    @Before
    public void setUp() {
        TestApps.resetDatabase();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the first child of the R.id.rp list that is a ThinkItem, skipping other views. It
     * returns null if there is none, which makes the caller's click fail.
     */
    private static ThinkItem firstItem(AppHiderSecuritySettingActivity activity) {
        ThinkList list = activity.findViewById(R.id.rp);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ThinkItem) {
                return (ThinkItem) list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void lockToggleTurnsTheLockOffOrOpensChoosePin() {
        // The PIN is stored as its hashSha1AndMd5 digest, the form the choose-PIN screen writes,
        // so the lock toggle starts in the on state.
        AppPreferences.setLockPin(context, DigestUtils.hashSha1AndMd5("1234"));
        AppHiderSecuritySettingActivity activity = Robolectric.buildActivity(AppHiderSecuritySettingActivity.class,
                new Intent(context, AppHiderSecuritySettingActivity.class)).setup().get();

        // Lock on: the toggle turns it off, drops the PIN and backs up the change.
        firstItem(activity).performClick();
        // The first click removed the stored PIN.
        assertNull(AppPreferences.getLockPin(context));
        assertEquals(BackupService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());

        // Lock off: the toggle asks for a new PIN.
        firstItem(activity).performClick();
        // With no PIN stored, the same toggle opens the choose-PIN screen instead of changing
        // anything itself.
        assertEquals(AppHiderChooseLockPinActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
