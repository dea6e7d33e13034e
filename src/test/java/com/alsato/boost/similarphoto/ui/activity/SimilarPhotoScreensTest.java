/*
 * Drives the similar-photo screens in Robolectric. The settings list opens the recycle bin. The
 * viewer shows a group's position and toggles a photo's selection, with the result reported back.
 * The main screen runs a real scan over photos served by the test media provider, shows their
 * total size, and after a confirmed clean shows a total of zero. Work finished in the background
 * reaches the views only when the main looper is idled, which idleUntilShown repeats.
 */
package com.alsato.boost.similarphoto.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.similarphoto.RecycleBinTestSupport;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.alsato.boost.similarphoto.task.ScanSimilarPhotosTaskTest;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.util.SizeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SimilarPhotoScreensTest {

    @Test
    public void settingsOpenTheRecycleBin() {
        // setupActivity takes the activity through create, start and resume, so the list rows
        // exist and can be clicked.
        SimilarPhotosSettingsActivity activity = Robolectric.setupActivity(SimilarPhotosSettingsActivity.class);
        ThinkList list = activity.findViewById(R.id.similar_photo_settings_list);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoRecycleBinActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void viewerShowsTheGroupAndChecksThePhotoShown() {
        PhotoGroup group = new PhotoGroup("1");
        SimilarPhoto first = new SimilarPhoto(new File("/sdcard/DCIM/IMG_1.jpg"));
        SimilarPhoto second = new SimilarPhoto(new File("/sdcard/DCIM/IMG_2.jpg"));
        group.addPhoto(first);
        group.addPhoto(second);
        // selectAll checks every photo except the group's best one, which leaves the first photo
        // unchecked here.
        group.selectAll();

        // The list screen opens the viewer for a group it is asked to show.
        Activity list = Robolectric.setupActivity(Activity.class);
        // Starting from a plain Activity lets its shadow record the intent and request code
        // instead of launching the viewer.
        SimilarPhotoImageViewActivity.start(list, group, 0);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(27, started.requestCode);

        ActivityController<SimilarPhotoImageViewActivity> controller =
                Robolectric.buildActivity(SimilarPhotoImageViewActivity.class, started.intent).setup();
        SimilarPhotoImageViewActivity viewer = controller.get();
        // Index 0 in a group of two is shown as "1 / 2".
        assertEquals("1 / 2", ((TextView) viewer.findViewById(R.id.similar_photo_position)).getText().toString());
        // The first photo is the one kept, so it shows unchecked; checking it marks it for cleaning.
        CheckBox selected = viewer.findViewById(R.id.similar_photo_selected);
        assertFalse(selected.isChecked());

        // The click toggles the box, and the box's listener adds the first photo to the group's
        // selection.
        selected.performClick();

        assertTrue(group.selectedPhotos.contains(first));
        // The second photo is still selected from selectAll.
        assertTrue(group.selectedPhotos.contains(second));
        viewer.finish();
        // Finishing the viewer reports RESULT_OK to the screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    /** Runs the main looper until the view shows, while the scan or the clean works in the background. */
    private static void idleUntilShown(View view) throws InterruptedException {
        // Tries at most 600 rounds of 50 ms, about 30 seconds. Sleeping gives the background
        // threads time to run, and idling delivers what they posted to the main thread. The assert
        // below fails if the view never appears.
        for (int i = 0; i < 600 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    private static String firstRow(SimilarPhotoMainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.nx);
        // Forces a measure and layout pass, because the RecyclerView creates no child rows until
        // it has been laid out.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        TextView summary = list.getChildAt(0).findViewById(R.id.similar_photo_summary);
        assertNotNull("row 0 is the summary", summary);
        return summary.getText().toString();
    }

    @Test
    public void mainListStartsWithTheSummaryAndDropsTheProgressOnceScanned() throws Exception {
        // The clean later writes to the bin database, so its singleton is recreated for this test.
        RecycleBinTestSupport.reset();
        // The provider's photo list is static and shared with ScanSimilarPhotosTaskTest, so it is
        // cleared before the two photos are added.
        ScanSimilarPhotosTaskTest.PhotoStoreProvider.photos.clear();
        File original = ScanSimilarPhotosTaskTest.writePhoto("IMG_1.jpg", "2024:05:01 10:00:00", false, false);
        File retouched = ScanSimilarPhotosTaskTest.writePhoto("IMG_2.jpg", "2024:05:01 10:00:05", true, false);
        ScanSimilarPhotosTaskTest.PhotoStoreProvider.photos.add(original);
        ScanSimilarPhotosTaskTest.PhotoStoreProvider.photos.add(retouched);
        // Registers the provider under the media store authority, so the scan's queries reach it.
        Robolectric.buildContentProvider(ScanSimilarPhotosTaskTest.PhotoStoreProvider.class).create(MediaStore.AUTHORITY);

        // Opened as the result page's card opens it; the scan starts with the screen.
        SimilarPhotoMainActivity activity = Robolectric.buildActivity(SimilarPhotoMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SimilarPhotoMainActivity.class)).setup().get();
        // Once the view with id w1 shows, the two near-identical photos form one group, and the
        // summary holds their combined size.
        idleUntilShown(activity.findViewById(R.id.w1));
        assertEquals(activity.getString(R.string.similar_photo_total_size,
                SizeFormatter.formatSize(original.length() + retouched.length())), firstRow(activity));

        // Idling lets the dialog fragment's transaction commit, so findFragmentByTag can find it.
        activity.findViewById(R.id.bp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ConfirmCleanPhotosDialogFragment");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts the clean. After the view with id w_ shows, the summary total is
        // formatted as 0 bytes.
        idleUntilShown(activity.findViewById(R.id.w_));
        assertEquals(activity.getString(R.string.similar_photo_total_size, SizeFormatter.formatSize(0)), firstRow(activity));
    }
}
