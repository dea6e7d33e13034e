/*
 * Drives the choose-PIN and confirm-PIN screens through PinPad, which clicks dial-pad keys.
 * Choosing needs the same PIN twice: a mismatch stores nothing and asks again, while a match
 * stores its hashSha1AndMd5 digest, finishes with RESULT_OK and starts BackupService. Confirming
 * finishes once the stored PIN is typed. A PIN shorter than four digits is refused.
 */
package com.welvelix.apphider.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alsato.boost.common.DigestUtils;
import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.apphider.apps.TestApps;
import com.welvelix.apphider.service.BackupService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
    private Application context;

    @Before
    public void setUp() {
        TestApps.resetDatabase();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void chosenPinIsStoredAndOnlyItUnlocks() {
        // Choose PIN, started as the set-password tip starts it.
        AppHiderChooseLockPinActivity choose = Robolectric.buildActivity(AppHiderChooseLockPinActivity.class,
                new Intent(context, AppHiderChooseLockPinActivity.class)).setup().get();
        PinPad.type(choose, "1234");
        // Here the action key is OK. The first press takes 1234 as the first entry and asks for it
        // again.
        PinPad.action(choose);
        PinPad.type(choose, "9999");
        PinPad.action(choose);
        // The second entry did not match: nothing is stored and a new PIN is asked for.
        assertNull(AppPreferences.getLockPin(context));
        // After a mismatch the prompt shows string p0 and the screen stays open for another try.
        assertEquals(choose.getString(R.string.p0), ((TextView) choose.findViewById(R.id.vb)).getText().toString());
        assertFalse(choose.isFinishing());

        PinPad.type(choose, "1234");
        PinPad.action(choose);
        PinPad.type(choose, "1234");
        PinPad.action(choose);
        // What is stored is the digest, not the digits, so the test compares against the same
        // hash.
        assertEquals(DigestUtils.hashSha1AndMd5("1234"), AppPreferences.getLockPin(context));
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(BackupService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());

        // Confirm PIN, started as the settings' lock item starts it.
        AppHiderConfirmLockPinActivity confirm = Robolectric.buildActivity(AppHiderConfirmLockPinActivity.class,
                new Intent(context, AppHiderConfirmLockPinActivity.class)).setup().get();
        // Four wrong digits do not finish the screen.
        PinPad.type(confirm, "5678");
        assertFalse(confirm.isFinishing());
        // On this screen the action key clears the entry, so 5678 is dropped before 1234 is typed.
        PinPad.action(confirm);
        PinPad.type(confirm, "1234");
        // No OK is pressed: typing the fourth correct digit alone unlocks the screen.
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }

    @Test
    public void firstPinSurvivesRecreation() {
        ActivityController<AppHiderChooseLockPinActivity> controller = Robolectric.buildActivity(
                AppHiderChooseLockPinActivity.class, new Intent(context, AppHiderChooseLockPinActivity.class)).setup();
        PinPad.type(controller.get(), "1234");
        PinPad.action(controller.get());
        // A rotation while the PIN is asked for the second time.
        controller.recreate();
        // recreate() rebuilt the activity as a rotation would. The second 1234 still matches, so
        // the first entry survived the rebuild.
        PinPad.type(controller.get(), "1234");
        PinPad.action(controller.get());
        assertEquals(DigestUtils.hashSha1AndMd5("1234"), AppPreferences.getLockPin(context));
    }

    @Test
    public void tooShortPinIsRefused() {
        AppHiderChooseLockPinActivity choose = Robolectric.buildActivity(AppHiderChooseLockPinActivity.class,
                new Intent(context, AppHiderChooseLockPinActivity.class)).setup().get();
        PinPad.type(choose, "123");
        PinPad.action(choose);
        // Three digits bring up string p4 formatted with 4, the minimum length, and nothing is
        // stored.
        assertEquals(choose.getString(R.string.p4, 4), ((TextView) choose.findViewById(R.id.vb)).getText().toString());
        assertNull(AppPreferences.getLockPin(context));
    }
}
