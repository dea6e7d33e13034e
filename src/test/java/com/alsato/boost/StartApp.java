/*
 * The launch helper builds each activity through its full lifecycle from the class named in the
 * intent, then runs the main looper for two seconds of looper time, so a handoff posted with a
 * delay fires before the chain is checked again. Native graphics mode lets the decor view draw
 * real pixels into the bitmap.
 */
package com.alsato.boost;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The start command (README): boots the program from its manifest as a device would, starts the
 * launcher activity through the LAUNCHER intent, follows the activity it hands over to, prints the
 * resumed activity and writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setPackage limits the query to this program's own activities; if several match, the
        // first one is taken.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertTrue("no launcher activity", !entries.isEmpty());
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());

        // setClassName makes the same intent explicit, because launch requires a component.
        Activity activity = launch(launcher.setClassName(entries.get(0).activityInfo.packageName, entries.get(0).activityInfo.name));
        System.out.println("Launcher: " + activity.getClass().getName());
        // getNextStartedActivity consumes the recorded intent, so each handoff is followed once,
        // and the loop ends when an activity starts nothing else. An intent without a component
        // fails the assertion in launch.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            activity = launch(next);
            next = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Resumed activity: " + activity.getClass().getName());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size as it stands after setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        // mkdirs creates target/screenshots when it is missing; the path is relative to the
        // working directory of the test run.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // The quality value is ignored for lossless PNG; the assertion fails if encoding does
            // not succeed.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        assertNotNull(intent.getComponent());
        // The class is loaded by the name in the intent, and the unchecked cast assumes it is an
        // Activity.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // idleFor advances the looper clock by two seconds and runs everything that falls due,
        // including posts delayed within that span.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return activity;
    }
}
