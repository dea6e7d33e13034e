/*
 * Gives the app one shared access point to a traffic monitor and a stats helper built on it, and
 * derives a readable name for the active connection. The constructor creates the monitor first and
 * hands it to the stats helper, so both use the same monitor. Network queries are passed straight
 * to the monitor's refreshSnapshot.
 */
package com.alsato.boost.networkanalysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alsato.boost.networkanalysis.helper.NetworkStatsHelper;
import com.alsato.boost.networkanalysis.helper.NetworkTrafficMonitor;
import com.alsato.boost.networkanalysis.model.NetworkQuery;
import com.welvelix.apphider.R;

public class NetworkNameManager {

    @SuppressLint("StaticFieldLeak")
    private static volatile NetworkNameManager instance;

    public NetworkTrafficMonitor helper;

    public NetworkStatsHelper queryStore;

    private NetworkNameManager(Context context) {
        helper = NetworkTrafficMonitor.getInstance(context);
        // The stats helper wraps the same monitor instance held in helper.
        queryStore = new NetworkStatsHelper(helper);
    }

    public final NetworkTrafficMonitor getHelper() {
        return helper;
    }

    /**
     * 单例模式保证只有一个NetworkNameManager实例
     */
    public static NetworkNameManager getInstance(Context context) {
        // The outer check skips locking once the instance exists; the inner check stops two racing
        // threads from each creating one. Only the first caller's context is used, and later
        // contexts are ignored.
        if (instance == null) {
            synchronized (NetworkNameManager.class) {
                if (instance == null) {
                    instance = new NetworkNameManager(context);
                }
            }
        }
        return instance;
    }

    public final NetworkQuery queryNetwork(NetworkQuery networkQuery) {
        return this.helper.refreshSnapshot(networkQuery);
    }

    /**
     * Returns the Wi-Fi SSID or the mobile operator and subtype, or a default label when not connected.
     */
    public final String getNetworkName() {
        NetworkTrafficMonitor monitor = helper;
        // The default label is read up front and returned when there is no connection, or the type
        // is neither Wi-Fi nor mobile with data connected.
        String defaultName = monitor.context.getString(R.string.fv);
        NetworkInfo activeNetworkInfo = monitor.connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            int type = activeNetworkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                if (activeNetworkInfo.isConnected()) {
                    // The SSID comes wrapped in quotes, so "\"Home\"" becomes Home.
                    String ssid = monitor.wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                    NetworkTrafficMonitor.LOG.logDebug("SSID: " + ssid);
                    return ssid;
                }
            } else if (type == ConnectivityManager.TYPE_MOBILE
                    && monitor.telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
                // Joins the operator name and the subtype name with a space, giving for example an
                // operator name followed by LTE.
                String mobileName = monitor.telephonyManager.getNetworkOperatorName() + " " + activeNetworkInfo.getSubtypeName();
                NetworkTrafficMonitor.LOG.logDebug("Mobile Network: " + mobileName);
                return mobileName;
            }
        }
        return defaultName;
    }
}
