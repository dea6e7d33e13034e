/*
 * Robolectric tests of the hidden-apps tab inside MainActivity. setUp empties the test database
 * through TestApps and makes ShadowPausedAsyncTask run each task on the calling thread, so loads
 * finish inline. One test hides two installed launcher apps with HiddenAppHelper, then checks the
 * grid count, launches an app from its option dialog, and presses the view that starts
 * AddAppActivity. The other stores a lock type and a hashed PIN in AppPreferences, then walks the
 * PIN confirm screen and feeds its result back to MainActivity by hand.
 */
package com.alsato.boost.main.ui.hiddenapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.common.DigestUtils;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.apphider.apps.TestApps;
import com.welvelix.apphider.ui.activities.AddAppActivity;
import com.welvelix.apphider.ui.activities.AppHiderConfirmLockPinActivity;
import com.welvelix.apphider.ui.activities.PinPad;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HiddenAppsFragmentTest {
    private Application context;

    @Before
    public void setUp() {
        TestApps.resetDatabase();
        // Runnable::run executes each AsyncTask body synchronously on the submitting thread.
        // Without it, the tab's data would arrive only after the background executor ran.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void tabListsHiddenAppsLaunchesOneAndItsButtonOpensAddApps() {
        // The two apps are hidden before MainActivity starts, so the tab's first load sees exactly
        // two rows.
        HiddenAppHelper.setAppsHidden(context, Arrays.asList(
                TestApps.appInfo(context, TestApps.installLauncherApp(context, "com.example.alpha", "Alpha")),
                TestApps.appInfo(context, TestApps.installLauncherApp(context, "com.example.gamma", "Gamma"))), false);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        // Idling runs work posted to the main thread during setup, such as the first adapter
        // update, before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        HiddenAppsFragment tab = main.getHiddenAppsFragment();
        assertNotNull(tab);
        // The title bar's settings button shows the word its item carries.
        assertEquals(context.getString(R.string.u8),
                ((TextView) tab.getView().findViewById(R.id.tv_right_button)).getText().toString());
        RecyclerView grid = tab.getView().findViewById(R.id.ns);
        assertEquals(2, grid.getAdapter().getItemCount());
        // No PIN yet: the list and its add button show at once.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.ku).getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.gh).getVisibility());
        assertTrue(tab.getView().findViewById(R.id.fk).isShown());

        // A hidden app's first option launches it.
        grid.measure(1000, 2000);
        grid.layout(0, 0, 1000, 2000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog options = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("UnhideAppInLauncherDialogFragment")).getDialog();
        // Position 0 picks the dialog's first list entry. The view argument can be null because
        // the click is dispatched by position.
        options.getListView().performItemClick(null, 0, 0);
        Intent launched = shadowOf(main).getNextStartedActivity();
        // Which of the two apps sits at position 0 is left open. The test requires only one of the
        // installed packages, with a class name equal to that package followed by ".Main".
        assertTrue(launched.getComponent().getPackageName().startsWith("com.example."));
        assertEquals(launched.getComponent().getPackageName() + ".Main", launched.getComponent().getClassName());

        tab.getView().findViewById(R.id.fk).performClick();
        assertEquals(AddAppActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withPinTheListShowsOnlyAfterTheRightPin() {
        // The stored value is the DigestUtils hash of "1234", and the confirm screen is expected
        // to accept that PIN below. Because a PIN is set, the tab starts showing the other of the
        // two views it swaps.
        AppPreferences.setLockType(context, 1);
        AppPreferences.setLockPin(context, DigestUtils.hashSha1AndMd5("1234"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = main.getHiddenAppsFragment().getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.gh).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ku).getVisibility());

        tab.findViewById(R.id.ck).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(AppHiderConfirmLockPinActivity.class.getName(), request.getComponent().getClassName());
        AppHiderConfirmLockPinActivity confirm = Robolectric.buildActivity(AppHiderConfirmLockPinActivity.class, request).setup().get();
        // A wrong PIN leaves the confirm screen open and the tab unchanged.
        PinPad.type(confirm, "5678");
        assertFalse(confirm.isFinishing());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.gh).getVisibility());

        // PinPad.action runs between the wrong attempt and the right one.
        PinPad.action(confirm);
        PinPad.type(confirm, "1234");
        assertTrue(confirm.isFinishing());
        // Robolectric does not pass a result between separately built activities, so the confirm
        // screen's result code and intent are delivered to MainActivity by hand. The tab's views
        // swap only after this call.
        shadowOf(main).receiveResult(request, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertEquals(View.GONE, tab.findViewById(R.id.gh).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ku).getVisibility());
    }
}
