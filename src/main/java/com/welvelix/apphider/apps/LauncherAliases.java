/*
 * Switches which launcher activity alias is shown and gives each alias a label. After a switch,
 * exactly one alias in launcherAliases is enabled.
 */
package com.welvelix.apphider.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.welvelix.apphider.R;

public final class LauncherAliases {
    /**
     * The index passed to both methods selects an entry from this array, so the order of entries
     * matters.
     */
    public static String[] launcherAliases = {
            "com.alsato.boost.main.ui.activity.LandingActivity",
            "com.welvelix.apphider.activities.LauncherActivityAlias01",
            "com.welvelix.apphider.activities.LauncherActivityAlias02",
            "com.welvelix.apphider.activities.LauncherActivityAlias03"
    };

    public static String getAliasLabel(Context context, int index) {
        String aliasLabel;
        String[] launcherAliasTitles = context.getResources().getStringArray(R.array.d);
        // An index past the end of the titles array gets the default label instead of throwing.
        if (launcherAliasTitles.length > index) {
            aliasLabel = launcherAliasTitles[index];
        } else {
            aliasLabel = context.getString(R.string.ah);
        }
        return aliasLabel;
    }

    public static boolean switchLauncherIcon(Context context, int index) {
        PackageManager packageManager = context.getPackageManager();

        // An index outside this array throws ArrayIndexOutOfBoundsException before any component
        // changes.
        ComponentName componentName = new ComponentName(context, launcherAliases[index]);

        // State 1 enables the component, 2 disables it, and flag 1 keeps the app running while the
        // change applies. The chosen alias is enabled before the others are disabled.
        packageManager.setComponentEnabledSetting(componentName, 1, 1);
        for (int i = 0; i < launcherAliases.length; i++) {
            if (i != index) {
                componentName = new ComponentName(context, launcherAliases[i]);
                packageManager.setComponentEnabledSetting(componentName, 2, 1);
            }
        }
        return true;
    }
}
