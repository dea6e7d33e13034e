/*
 * Robolectric tests that drive DeveloperActivity through its list rows: findItem walks the view
 * tree to the row whose text matches a title, and performClick on that row stands in for a tap.
 * One test follows the started intent into MiscInfoDebugActivity and checks that the launch count
 * stored through AppSettings shows in its list. Two tests open the fake-region dialog fragment,
 * type into the EditText that findEditText finds, press the positive button, and read AppSettings
 * and AppHelper back. The main looper is idled after each click so the fragment commit and list
 * rebuild run before the assertions.
 */
package com.alsato.boost.main.ui.activity.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.utils.AppHelper;
import com.welvelix.apphider.R;
import com.welvelix.apphider.activities.debug.MiscInfoDebugActivity;
import com.welvelix.common.ui.thinklist.ThinkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeveloperActivityTest {

    /** The row of a ThinkList under root whose title is the given text. */
    public static ThinkItem findItem(View root, String title) {
        // The search is depth-first. A ThinkItem whose subtree holds a TextView with exactly this
        // text is returned before its children are searched. The first match in child order wins,
        // and null means no row in the whole tree matches.
        if (root instanceof ThinkItem && hasText(root, title)) {
            return (ThinkItem) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                ThinkItem item = findItem(group.getChildAt(i), title);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    public static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            // contentEquals compares the whole CharSequence and is case-sensitive, so "US" matches
            // neither "us" nor a longer label that merely contains it.
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private DeveloperActivity start() {
        // As the More tab starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeveloperActivity.class);
        // setup() runs create, start, postCreate, resume and visible, so the list is already in
        // the decor view when findItem searches it.
        return Robolectric.buildActivity(DeveloperActivity.class, intent).setup().get();
    }

    @Test
    public void miscInfosOpensTheMiscInfoScreenWhichShowsTheLaunchCount() {
        DeveloperActivity activity = start();
        // The count is stored here, before the misc screen is built below, so that screen reads
        // the value 7 when it fills its list.
        AppSettings.setLaunchTimes(activity, 7);

        findItem(activity.getWindow().getDecorView(), "Misc Infos").performClick();

        // Under Robolectric the click only records the intent, so the next activity is built from
        // it by hand.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MiscInfoDebugActivity.class.getName(), next.getComponent().getClassName());
        MiscInfoDebugActivity misc = Robolectric.buildActivity(MiscInfoDebugActivity.class, next).setup().get();
        ThinkItem launchCount = findItem(misc.findViewById(R.id.tlv_infos), "Launch Count");
        assertTrue(hasText(launchCount, "7"));
    }

    @Test
    public void aFakeRegionIsStoredUpperCasedAndBecomesTheRegion() {
        DeveloperActivity activity = start();

        findItem(activity.getWindow().getDecorView(), "Use Fake Region").performClick();
        // The dialog fragment is added through a fragment transaction. Idling the looper lets that
        // transaction commit, so findFragmentByTag can return the fragment.
        ShadowLooper.idleMainLooper();
        DeveloperActivity.FakeRegionDialogFragment dialogFragment = (DeveloperActivity.FakeRegionDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("UseFakeRegionDialogFragment");
        assertNotNull(dialogFragment);
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        EditText editText = findEditText(dialog.getWindow().getDecorView());
        // Padding and lower case are both present so one input covers trimming and upper-casing: "
        // us " is expected back as "US".
        editText.setText(" us ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("US", AppSettings.getFakeRegion(activity));
        assertEquals("US", AppHelper.getRegion(activity));
        // The rebuilt list shows the region under the toggle.
        assertTrue(hasText(findItem(activity.getWindow().getDecorView(), "Use Fake Region"), "US"));
    }

    @Test
    public void anEmptyFakeRegionKeepsTheDialogOpenAndStoresNothing() {
        DeveloperActivity activity = start();

        findItem(activity.getWindow().getDecorView(), "Use Fake Region").performClick();
        ShadowLooper.idleMainLooper();
        DeveloperActivity.FakeRegionDialogFragment dialogFragment = (DeveloperActivity.FakeRegionDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("UseFakeRegionDialogFragment");
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // An AlertDialog's positive button dismisses it by default, so the dialog still showing
        // means this press did not close it.
        assertTrue(dialog.isShowing());
        // Both null and empty pass, since this test does not fix what an unset region reads as.
        assertTrue(AppSettings.getFakeRegion(activity) == null || AppSettings.getFakeRegion(activity).isEmpty());
    }

    private static EditText findEditText(View view) {
        // Returns the first EditText in depth-first order, or null if the tree has none. With
        // null, the setText call in the caller would throw.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
