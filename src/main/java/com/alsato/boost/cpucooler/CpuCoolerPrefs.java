/*
 * Stores the time and temperature of the last CPU cool-down in the preferences store named
 * "cpu_cooler". The time goes through the ConfigProxy helpers. The temperature reads and writes
 * SharedPreferences directly, after calling checkProcess, under the same store name.
 */
package com.alsato.boost.cpucooler;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvelix.common.ConfigProxy;

public final class CpuCoolerPrefs {

    private static final ConfigProxy preferences = new ConfigProxy("cpu_cooler");

    public static long getLastCoolDownTime(Context context) {
        return preferences.getLong(context, "last_cpu_cool_down_time", 0L);
    }

    public static boolean setLastCoolDownTime(Context context, long coolDownTime) {
        return preferences.putLong(context, "last_cpu_cool_down_time", coolDownTime);
    }

    public static float getLastCoolDownTemp(Context context) {
        preferences.checkProcess(context);
        // Mode 0 is Context.MODE_PRIVATE. A null store returns 0.0F, the same value as a missing
        // key.
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferences.prefsName, 0);
        if (sharedPreferences == null) {
            return 0.0F;
        }
        return sharedPreferences.getFloat("last_cpu_cool_down_temp_c", 0.0F);
    }

    public static boolean setLastCoolDownTemp(Context context, float temp) {
        preferences.checkProcess(context);
        SharedPreferences.Editor editor = preferences.getEditor(context);
        if (editor == null) {
            return false;
        }
        editor.putFloat("last_cpu_cool_down_temp_c", temp);
        // commit writes synchronously and returns whether the write succeeded. A null editor
        // returns false without writing anything.
        return editor.commit();
    }
}
