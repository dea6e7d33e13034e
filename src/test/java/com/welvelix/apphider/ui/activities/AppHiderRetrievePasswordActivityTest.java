/*
 * Enters an email address on the password-recovery screen and presses the R.id.cc button, first
 * with a bad address and then with a good one. A bad address shows
 * IncorrectEmailFormatDialogFragment and stores nothing. A valid one is saved with retrieve method
 * 0, finishes the screen with RESULT_OK and starts BackupService.
 */
package com.welvelix.apphider.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
public class AppHiderRetrievePasswordActivityTest {
    @Before
    public void setUp() {
        TestApps.resetDatabase();
    }

    @Test
    public void emailRecoveryIsStoredOnlyWhenTheAddressIsValid() {
        // Started the way the security settings start it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppHiderRetrievePasswordActivity.class);
        ActivityController<AppHiderRetrievePasswordActivity> controller =
                Robolectric.buildActivity(AppHiderRetrievePasswordActivity.class, intent).setup();
        AppHiderRetrievePasswordActivity activity = controller.get();
        EditText email = activity.findViewById(R.id.ep);

        email.setText("not-an-address");
        activity.findViewById(R.id.cc).performClick();
        // Idling the main looper commits the dialog fragment, so the lookup by tag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("IncorrectEmailFormatDialogFragment"));
        // Nothing is saved while the address is rejected.
        assertNull(AppPreferences.getAuthenticationEmail(activity));

        email.setText("me@example.com");
        activity.findViewById(R.id.cc).performClick();
        // No idling is needed here, since the click itself stores the address.
        assertEquals("me@example.com", AppPreferences.getAuthenticationEmail(activity));
        // Method 0 is what the email path stores. PinRecoveryTest sets the same 0 before mail
        // recovery.
        assertEquals(0, AppPreferences.getPasswordRetrieveMethod(activity));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Saving the address starts a backup, as the PIN changes in the other tests do.
        assertEquals(BackupService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
