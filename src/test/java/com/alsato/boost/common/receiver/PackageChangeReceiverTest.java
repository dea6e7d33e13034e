package com.alsato.boost.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.welvelix.common.ThLogger;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest {

    private final List<String> events = new CopyOnWriteArrayList<>();
    private CountDownLatch latch;

    private final PackageListenerManager.PackageChangeListener listener = new PackageListenerManager.PackageChangeListener() {
        @Override
        public boolean onPackageAdded(Context context, String packageName) {
            events.add("added:" + packageName);
            latch.countDown();
            return true;
        }

        @Override
        public boolean onPackageRemoved(Context context, String packageName) {
            events.add("removed:" + packageName);
            latch.countDown();
            return true;
        }
    };

    @BeforeClass
    public static void registerLoggerTag() {
        // As MainApplication registers it; until MainApplication runs in tests the test does.
        ThLogger.registerTag(PackageChangeReceiver.class, "370E0C0F3E001322190A0A2B3513040A06123A15");
    }

    @After
    public void tearDown() {
        PackageListenerManager.getInstance().listeners.remove(listener);
    }

    /** Registers the receiver as the program's start does and sends a package broadcast. */
    private void sendPackageBroadcast(String action, boolean replacing, int expectedEvents) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PackageListenerManager.getInstance().listeners.add(listener);
        latch = new CountDownLatch(expectedEvents);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addDataScheme("package");
        app.registerReceiver(new PackageChangeReceiver(), packageFilter);

        Intent intent = new Intent(action, Uri.parse("package:com.example.game"));
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        latch.await(5, TimeUnit.SECONDS);
    }

    @Test
    public void packageRemovedReachesListeners() throws InterruptedException {
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, false, 1);
        assertEquals(1, events.size());
        assertEquals("removed:com.example.game", events.get(0));
    }

    @Test
    public void removalDuringUpdateIsNotReported() throws InterruptedException {
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, true, 1);
        // Give a wrongly started worker the chance to run.
        Thread.sleep(200);
        assertTrue(events.isEmpty());
    }
}
