/*
 * Checks how remote-config feature toggles resolve. A key suffixed with the device region wins
 * over the plain key, a plain key applies when no regional one exists, and a toggle with no key at
 * all falls back to its default.
 */
package com.alsato.boost.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welvelix.common.config.ConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void featureToggleReadsTheRegionalValueBeforeThePlainOne() throws Exception {
        // The plain auto boost key is true but its regional key is false; charge monitor has only
        // the plain key; boost reminder has no key.
        ConfigManager.getInstance().setValues(new JSONObject()
                .put("fc_AutoBoostEnabled", true)
                .put("fc_AutoBoostEnabled_" + com.alsato.boost.common.utils.AppHelper.getRegion(context), false)
                .put("fc_ChargeMonitorEnabled", true));

        assertFalse(FeatureToggles.isAutoBoostEnabled(context));
        assertTrue(FeatureToggles.isChargeMonitorEnabled(context));
        // No key is set for the reminder, so the expected true here is its default.
        assertTrue(FeatureToggles.isBoostReminderEnabled(context));
    }
}
