/*
 * Robolectric tests that take ScanMemoryActivity and CleanMemoryActivity through a whole boost.
 * The scan lists running apps, and changing the selection changes the total on the boost button.
 * Boosting starts the clean screen, which stops the chosen apps, records the boost time and after
 * a delay opens TaskResultActivity with a message. BoostTestSupport.reset makes background tasks
 * run inline, so their results reach the screen only when the tests idle the main looper. Two more
 * cases cover nothing running and a boost made moments before.
 */
package com.alsato.boost.phoneboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.phoneboost.ui.activity.CleanMemoryActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.welvelix.apphider.R;
import com.welvelix.common.util.SizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTestSupport.BoostShadowActivityManager.class)
public class PhoneBoostScreensTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BoostTestSupport.reset();
    }

    private void runThreeApps() {
        BoostTestSupport.installApp(context, "com.example.mail", "Mail", false);
        BoostTestSupport.installApp(context, "com.example.game", "Game", false);
        // The test's own package runs too, so the scan must leave it out.
        BoostTestSupport.runApp(context, context.getPackageName(), 100, 50_000);
        BoostTestSupport.runApp(context, "com.example.mail", 101, 20_000);
        BoostTestSupport.runApp(context, "com.example.game", 102, 80_000);
    }

    @Test
    public void scanListsTheOtherAppsAndBoostingStopsTheChosenOnesThenOpensTheResult() {
        runThreeApps();
        BoostTestSupport.installApp(context, "com.example.chat", "Chat", false);
        BoostTestSupport.runApp(context, "com.example.chat", 103, 10_000);

        ScanMemoryActivity scan = Robolectric.buildActivity(ScanMemoryActivity.class,
                new Intent(context, ScanMemoryActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = scan.findViewById(R.id.nz);
        // Four processes run, the own one among them, so three apps are listed, and the R.id.sq
        // view shows the same 3.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("3", ((TextView) scan.findViewById(R.id.sq)).getText().toString());
        list.measure(0, 0);
        // Measuring and laying out gives the list a size, so view holders exist for the positions
        // clicked below.
        list.layout(0, 0, 1000, 2000);

        // Leave the chat app (the smallest, listed last) running.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Button boost = scan.findViewById(R.id.bn);
        // With chat (10,000 KB) deselected, the button shows game plus mail, 100,000 KB, which is
        // 102,400,000 bytes.
        assertEquals(scan.getString(R.string.bp, SizeFormatter.formatSize(100_000 * 1024L)), boost.getText().toString());
        boost.performClick();

        Intent cleanIntent = shadowOf(scan).getNextStartedActivity();
        assertEquals(CleanMemoryActivity.class.getName(), cleanIntent.getComponent().getClassName());
        CleanMemoryActivity clean = Robolectric.buildActivity(CleanMemoryActivity.class, cleanIntent).setup().get();
        // Idling runs what the clean task posted back, so the stopped packages and the boost time
        // are recorded before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new HashSet<>(Arrays.asList("com.example.game", "com.example.mail")),
                new HashSet<>(BoostTestSupport.BoostShadowActivityManager.killedPackages));
        // The size check alongside the set comparison shows no package was stopped twice and chat
        // was left running.
        assertEquals(2, BoostTestSupport.BoostShadowActivityManager.killedPackages.size());
        assertTrue(BoostHistory.getLastBoostTime(context) > 0);

        // Advancing the clock by five seconds lets the delayed start of the result screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent result = shadowOf(clean).getNextStartedActivity();
        assertEquals(TaskResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(clean.getString(R.string.v_, SizeFormatter.formatSize(100_000 * 1024L)), result.getStringExtra("message"));
        assertTrue(clean.isFinishing());
    }

    @Test
    public void withNothingRunningTheBoostGoesStraightOnToTheResult() {
        // No app is run; only the memory figures are set, and the scan starts the clean screen and
        // finishes without showing a list.
        BoostTestSupport.setMemory(context, 1000, 400);
        ScanMemoryActivity scan = Robolectric.buildActivity(ScanMemoryActivity.class,
                new Intent(context, ScanMemoryActivity.class)).setup().get();
        Intent cleanIntent = shadowOf(scan).getNextStartedActivity();
        assertEquals(CleanMemoryActivity.class.getName(), cleanIntent.getComponent().getClassName());
        assertTrue(scan.isFinishing());

        CleanMemoryActivity clean = Robolectric.buildActivity(CleanMemoryActivity.class, cleanIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent result = shadowOf(clean).getNextStartedActivity();
        assertEquals(TaskResultActivity.class.getName(), result.getComponent().getClassName());
    }

    @Test
    public void rightAfterABoostTheScanShowsTheAlreadyOptimizedResult() {
        runThreeApps();
        // Recording a boost at this moment puts the scan inside the quiet interval that
        // PhoneBoostManagerTest checks.
        BoostHistory.setLastBoostTime(context, System.currentTimeMillis());

        ScanMemoryActivity scan = Robolectric.buildActivity(ScanMemoryActivity.class,
                new Intent(context, ScanMemoryActivity.class)).setup().get();
        Intent cleanIntent = shadowOf(scan).getNextStartedActivity();
        CleanMemoryActivity clean = Robolectric.buildActivity(CleanMemoryActivity.class, cleanIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Inside the quiet interval no app is stopped, and the result carries the R.string.va
        // message instead of a freed size.
        assertTrue(BoostTestSupport.BoostShadowActivityManager.killedPackages.isEmpty());
        Intent result = shadowOf(clean).getNextStartedActivity();
        assertEquals(clean.getString(R.string.va), result.getStringExtra("message"));
    }
}
