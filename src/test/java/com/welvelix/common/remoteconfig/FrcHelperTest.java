/*
 * Checks that FrcHelper.init leaves the config ready with the program's default values and calls
 * onReady before it returns, since the flag that onReady sets is read right after init. A value of
 * 1 is seeded first; onReady then reads the charge monitor interval as the default 5 * 60 * 1000 =
 * 300000, showing that the seeded value was replaced. The later asserts read further defaults and
 * expect the fetcher to report an empty remote config.
 */
package com.welvelix.common.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alsato.boost.common.FeatureToggles;
import com.welvelix.common.config.ConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrcHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initMakesTheConfigReadyWithTheProgramsDefaultsBeforeModulesRead() throws Exception {
        // A value left from an earlier run of the store must not survive init: nothing is fetched.
        ConfigManager.getInstance().setValues(new JSONObject().put("fc_ChargeMonitorShowInterval", 1));
        final boolean[] readyReadsDefaults = new boolean[1];

        FrcHelper.init(new FrcHelper.Callback() {
            @Override
            public void onReady() {
                readyReadsDefaults[0] = ConfigManager.getInstance().isReady()
                        && FeatureToggles.getChargeMonitorShowInterval() == 5 * 60 * 1000;
            }

            @Override
            public void onRefresh() {
            }
        });

        assertTrue(readyReadsDefaults[0]);
        assertTrue(FeatureToggles.isBoostReminderEnabled(context));
        assertFalse(FeatureToggles.isChargeMonitorEnabled(context));
        assertEquals(30 * 60 * 1000, FeatureToggles.getAutoBoostShowInterval());
        assertTrue(new FrcRemoteConfigFetcher().getRemoteConfig().isEmpty());
    }
}
