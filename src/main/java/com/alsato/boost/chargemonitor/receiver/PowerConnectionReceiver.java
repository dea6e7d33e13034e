/*
 * Reacts to the system power-connected and power-disconnected broadcasts by passing them to the
 * shared ChargeMonitorManager instance and tracking an event for each. On disconnect it stops the
 * manager's monitor, stamps the end time and end battery percent onto any open session, then asks
 * the manager to finish the session; any other action is only logged as an error.
 */
package com.alsato.boost.chargemonitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.chargemonitor.business.BatteryHelper;
import com.alsato.boost.chargemonitor.business.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.business.EventLogger;
import com.welvelix.common.ThLogger;

public class PowerConnectionReceiver extends BroadcastReceiver {
    private static final ThLogger logger = ThLogger.forClass(PowerConnectionReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        logger.logDebug("PowerConnectionReceiver onReceive: " + action);

        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            ChargeMonitorManager.getInstance(context).onPowerConnected();
            EventLogger.track("Power Connect");
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            ChargeMonitorManager chargeMonitorManager = ChargeMonitorManager.getInstance(context);
            chargeMonitorManager.monitor.stop();
            // Record when and at which battery level the current charge ended
            if (chargeMonitorManager.currentSession != null) {
                chargeMonitorManager.currentSession.endTime = System.currentTimeMillis();
                chargeMonitorManager.currentSession.endBatteryPercent =
                        BatteryHelper.getBatteryPercent(chargeMonitorManager.context);
            }
            // Runs after the end fields are stamped, so finishing sees the final time and percent;
            // it is called even when no session is open.
            chargeMonitorManager.finishChargeSession();
            EventLogger.track("Power Disconnect");
        } else {
            logger.logError("Unknown action");
        }
    }


}
