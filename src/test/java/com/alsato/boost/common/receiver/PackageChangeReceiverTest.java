/*
 * Checks that package broadcasts sent through the test Application reach a PackageListenerManager
 * listener via a receiver registered at program start. It also checks that a removal flagged as
 * part of an update is not reported. The listener records each call as "added:" or "removed:" plus
 * the package name and counts down a latch. The send helper waits on that latch, so work done off
 * the main thread can finish before the assertions.
 */
package com.alsato.boost.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;


import org.robolectric.RuntimeEnvironment;

import org.junit.After;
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

    /**
     * A copy-on-write list, because the listener may be called from a thread other than the test
     * thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Replaced on each send with the number of calls expected; the listener counts it down once
     * per call.
     */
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

    @After
    public void tearDown() {
        // The manager's listener list outlives each test, so the listener that each send adds is
        // removed again here.
        PackageListenerManager.getInstance().listeners.remove(listener);
    }

    /** Sends a package broadcast to the receiver that the program's start registered. */
    private void sendPackageBroadcast(String action, boolean replacing, int expectedEvents) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PackageListenerManager.getInstance().listeners.add(listener);
        latch = new CountDownLatch(expectedEvents);
        // A package: URI whose scheme-specific part, com.example.game, is the name the listener is
        // expected to receive.
        Intent intent = new Intent(action, Uri.parse("package:com.example.game"));
        // EXTRA_REPLACING marks a removal that belongs to an update of the package.
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        app.sendBroadcast(intent);
        // Delivers the broadcast queued on the main looper.
        ShadowLooper.idleMainLooper();
        // Waits at most five seconds. The result is ignored, so a timeout does not fail the test
        // and the assertions decide.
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
        // The latch expects one call but none should come, so this send waits the full five
        // seconds.
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, true, 1);
        // Give a wrongly started worker the chance to run.
        Thread.sleep(200);
        assertTrue(events.isEmpty());
    }
}
