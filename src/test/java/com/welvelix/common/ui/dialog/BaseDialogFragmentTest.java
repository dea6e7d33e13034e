/*
 * Checks BaseDialogFragment's show and dismiss helpers with a two-choice dialog built in
 * createDialog. showSafely adds the fragment under a tag, and the main looper is idled so the
 * transaction commits. A click in the list records the picked label and dismisses the fragment.
 * For an activity that is already finishing, showSafely adds nothing.
 */
package com.welvelix.common.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogFragmentTest {

    /**
     * Static so that the listener inside the static nested fragment can hand its result to the
     * test; it outlives a single test, so the first test resets it to null.
     */
    static String picked;

    /** A choice dialog built the way the app's dialogs build theirs, in createDialog(). */
    public static final class UnitDialogFragment extends BaseDialogFragment<FragmentActivity> {
        @Override
        public Dialog createDialog() {
            final List<ListItem> items = new ArrayList<>();
            items.add(new ListItem(0, "Celsius"));
            ListItem fahrenheit = new ListItem(1, "Fahrenheit");
            // Marking Fahrenheit as checked is what gives the list a checked position of 1 in the
            // test below.
            fahrenheit.checked = true;
            items.add(fahrenheit);
            return new Builder(getHostActivity())
                    .setTitle("Unit")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            picked = items.get(which).label.toString();
                            // Dismissing here removes the fragment, which the test confirms when
                            // its tag is no longer found after the looper idles.
                            dismissSafely(getActivity());
                        }
                    })
                    .create();
        }
    }

    @Test
    public void choiceListReturnsThePickedItem() {
        picked = null;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UnitDialogFragment fragment = new UnitDialogFragment();
        fragment.showSafely(activity, "unit");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ListView listView = dialog.getListView();
        assertEquals(2, listView.getCount());
        assertEquals(1, listView.getCheckedItemPosition());

        shadowOf(listView).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Celsius", picked);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("unit") == null);
    }

    @Test
    public void showSafelySkipsAFinishingActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.finish();
        new UnitDialogFragment().showSafely(activity, "unit");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("unit") == null);
    }
}
