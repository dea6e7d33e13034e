/*
 * Robolectric tests that run the CPU cooler screen from start to result. The sticky battery
 * broadcast gives a 45.0 degree reading, because the extra is in tenths of a degree Celsius. Setup
 * also installs and runs one app through the shared test support, and resets that support first so
 * packages killed by earlier tests don't show up. Each test starts the activity and advances the
 * main looper's clock, then checks the text shown, the shadow activity manager's killed packages
 * and the "message" extra handed to the result screen.
 */
package com.alsato.boost.cpucooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.phoneboost.BoostTestSupport;
import com.welvelix.apphider.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostTestSupport.BoostShadowActivityManager.class)
public class CpuCoolerActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BoostTestSupport.reset();
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 450));
        BoostTestSupport.installApp(context, "com.example.game", "Game", false);
        // This running game gives the cool-down something to stop, and it is the only package the
        // killed list may hold afterwards.
        BoostTestSupport.runApp(context, "com.example.game", 102, 80_000);
    }

    private CpuCoolerActivity startCooler() {
        // setup() drives the activity through create, start and resume, so its views and any work
        // it schedules exist before the looper is advanced.
        return Robolectric.buildActivity(CpuCoolerActivity.class, new Intent(context, CpuCoolerActivity.class)).setup().get();
    }

    @Test
    public void showsTheTemperatureCoolsAndHandsTheDropToTheResult() {
        // Unit 1 pairs with the R.string.v0 format used below; the Fahrenheit test sets unit 2 and
        // expects R.string.v1.
        AppSettings.setTemperatureUnit(context, 1);
        CpuCoolerActivity cooler = startCooler();
        // idle() runs only the tasks due now, so the reading and the kill already happen without
        // the clock moving.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cooler.getString(R.string.v0, 45.0F), ((TextView) cooler.findViewById(R.id.v9)).getText().toString());
        assertEquals(Arrays.asList("com.example.game"), BoostTestSupport.BoostShadowActivityManager.killedPackages);

        // Moving the fake clock six seconds lets the delayed steps finish, and the screen then
        // starts the result activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent result = shadowOf(cooler).getNextStartedActivity();
        assertEquals(TaskResultActivity.class.getName(), result.getComponent().getClassName());
        // The drop is 3.0 because (45 - 30) * 0.2 = 3, formatted with the same unit string and
        // nested in R.string.vf.
        assertEquals(cooler.getString(R.string.vf, cooler.getString(R.string.v0, 3.0F)), result.getStringExtra("message"));
        assertTrue(CpuCoolerPrefs.getLastCoolDownTime(context) > 0);
    }

    @Test
    public void fahrenheitShowsTheReadingAndTheDropConverted() {
        AppSettings.setTemperatureUnit(context, 2);
        CpuCoolerActivity cooler = startCooler();
        shadowOf(Looper.getMainLooper()).idle();
        // 45 C is 113 F; a 3 C drop is 5.4 F.
        assertEquals(cooler.getString(R.string.v1, 113.0F), ((TextView) cooler.findViewById(R.id.v9)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent result = shadowOf(cooler).getNextStartedActivity();
        assertEquals(cooler.getString(R.string.vf, cooler.getString(R.string.v1, 5.4F)), result.getStringExtra("message"));
    }

    @Test
    public void withinTheQuietIntervalAfterACoolDownItShowsTheAlreadyCooledResult() {
        // Backdating the last cool-down by one minute puts this start inside the quiet interval,
        // so nothing is killed and the message is R.string.vg.
        CpuCoolerPrefs.setLastCoolDownTime(context, System.currentTimeMillis() - 60_000);
        CpuCoolerActivity cooler = startCooler();
        // Three seconds is enough on this path, which is shorter than the six the full cool-down
        // needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(BoostTestSupport.BoostShadowActivityManager.killedPackages.isEmpty());
        Intent result = shadowOf(cooler).getNextStartedActivity();
        assertEquals(cooler.getString(R.string.vg), result.getStringExtra("message"));
    }
}
