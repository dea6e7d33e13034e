/*
 * Tests the update prompt against a config block under "com_AppUpdate" and a host that reports
 * installed version code 100. UpdateController is a shared instance, so setUp installs the host
 * again before each test. configure writes the newest version data, checkForUpdate decides whether
 * to show the prompt, and shownDialog idles the main looper so the fragment transaction commits
 * before it looks the dialog up by its tag. A FragmentActivity hosts the dialog itself, while a
 * plain Activity makes the controller start UpdateDialogActivity to host it.
 */
package com.welvelix.common.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.apphider.R;
import com.welvelix.common.config.ConfigManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateControllerTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        UpdateController.getInstance().hostCallback = new UpdateController.UpdateHost() {
            @Override
            public int getVersionCode() {
                return 100;
            }

            @Override
            public void loadImage(String imageUrl, ImageView targetImageView) {
            }
        };
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
    }

    private void configure(long latestVersionCode) throws Exception {
        JSONObject update = new JSONObject()
                .put("LatestVersionCode", latestVersionCode)
                .put("LatestVersionName", "2.0")
                .put("LatestVersionFrequencyMode", "Launch")
                .put("LatestVersionDescription", new org.json.JSONArray().put(" Faster boost "));
        ConfigManager.getInstance().setValues(new JSONObject().put("com_AppUpdate", update));
    }

    private UpdateDialogFragment shownDialog() {
        ShadowLooper.idleMainLooper();
        return (UpdateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UpdateDialogFragment");
    }

    @Test
    public void aNewerVersionInTheConfigShowsThePromptWithItsVersionName() throws Exception {
        // 101 is one above the host's 100, so the prompt is expected; in the next test, 100 equals
        // the installed code and shows nothing.
        configure(101);

        UpdateController.checkForUpdate(activity);

        UpdateDialogFragment dialog = shownDialog();
        assertNotNull(dialog);
        TextView title = dialog.getView().findViewById(R.id.tv_title);
        assertEquals("New version 2.0 is available", title.getText().toString());
    }

    @Test
    public void theSameVersionShowsNoPrompt() throws Exception {
        configure(100);

        UpdateController.checkForUpdate(activity);

        assertNull(shownDialog());
    }

    @Test
    public void aSkippedVersionIsNotOfferedAgain() throws Exception {
        configure(101);
        UpdateController.checkForUpdate(activity);
        // The skip button is clicked in the first prompt, and the idle below lets its handling
        // finish before the second check, which must then find version 101 skipped and show no
        // prompt.
        shownDialog().getView().findViewById(R.id.btn_skip).performClick();
        ShadowLooper.idleMainLooper();

        UpdateController.checkForUpdate(activity);

        assertNull(shownDialog());
    }

    @Test
    public void thePromptHostedForAPlainActivityIsNotCancelableWithoutBackKeyExit() throws Exception {
        configure(101);
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();

        UpdateController.checkForUpdate(plain);

        UpdateDialogActivity host = Robolectric.buildActivity(UpdateDialogActivity.class,
                shadowOf(plain).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(((DialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("UpdateDialogFragmentInDialogActivity")).isCancelable());
    }
}
