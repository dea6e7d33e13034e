package com.alsato.boost.similarphoto.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.thinklist.ThinkList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SimilarPhotoScreensTest {

    @Test
    public void settingsOpenTheRecycleBin() {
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
        group.selectAll();

        // The list screen opens the viewer for a group it is asked to show.
        Activity list = Robolectric.setupActivity(Activity.class);
        SimilarPhotoImageViewActivity.start(list, group, 0);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(27, started.requestCode);

        ActivityController<SimilarPhotoImageViewActivity> controller =
                Robolectric.buildActivity(SimilarPhotoImageViewActivity.class, started.intent).setup();
        SimilarPhotoImageViewActivity viewer = controller.get();
        assertEquals("1 / 2", ((TextView) viewer.findViewById(R.id.similar_photo_position)).getText().toString());
        // The first photo is the one kept, so it shows unchecked; checking it marks it for cleaning.
        CheckBox selected = viewer.findViewById(R.id.similar_photo_selected);
        assertFalse(selected.isChecked());

        selected.performClick();

        assertTrue(group.selectedPhotos.contains(first));
        assertTrue(group.selectedPhotos.contains(second));
        viewer.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }
}
