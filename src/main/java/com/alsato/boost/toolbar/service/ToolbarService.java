/*
 * Runs the notification toolbar as a foreground service. onStartCommand builds the views and posts
 * notification 180702; broadcast receivers toggle Wi-Fi and the camera torch from its buttons;
 * EventBus speed events update the shown speed and status. Each change goes through
 * refreshNotification, which edits the helper's current RemoteViews, re-posts the stored
 * notification and rebuilds everything after every 100 refreshes. The Wi-Fi and torch flags are
 * static and so persist across service instances in the process, which is why onDestroy resets the
 * torch flag when it releases the camera.
 */
package com.alsato.boost.toolbar.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.alsato.boost.networkanalysis.model.NetworkSpeedEvent;
import com.alsato.boost.toolbar.core.ToolbarNotificationHelper;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.track.CallbackRegistry;
import com.welvelix.common.util.SizeFormatter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ToolbarService extends Service {

    private static final ThLogger logger = ThLogger.forClass(ToolbarService.class);

    private static int updateCount = 0;

    /**
     * Cached Wi-Fi state; the toggle inverts this value instead of asking the manager again.
     */
    private static boolean wifiEnabled;
    private WifiManager wifiManager;

    private static boolean torchOn = false;
    private Camera camera;

    /**
     * Written by the EventBus handler and read in refreshNotification.
     */
    private static volatile long uploadSpeed = 0;
    private static volatile long downloadSpeed = 0;

    /**
     * The notification last built by showNotification; refreshNotification re-posts this object
     * and does nothing while it is null.
     */
    private Notification notification;
    private String statusText = "";

    @Override
    public void onCreate() {
        super.onCreate();
        logger.logDebug("==> onCreate");

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // Seeds the cache, which afterwards changes only through WIFI_STATE_CHANGED
            // broadcasts.
            wifiEnabled = wifiManager.isWifiEnabled();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // From API 26 notifications need a channel; sound and vibration are off so that
                // re-posting the notification stays silent.
                NotificationChannel notificationChannel = new NotificationChannel("toolbar", getString(R.string.cj), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setSound(null, null);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        IntentFilter flashFilter = new IntentFilter("action_switch_torch");
        registerNotExportedReceiver(torchReceiver, flashFilter);

        IntentFilter wifiFilter = new IntentFilter("action_switch_wifi");
        // The system Wi-Fi broadcast shares this receiver with the toggle action, so a toggle's
        // result comes back here and updates the icon.
        wifiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        registerNotExportedReceiver(wifiReceiver, wifiFilter);

        // Avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Registers a receiver that is not exported where the platform supports the flag (API 33 and
     * up); older platforms have no export flag for runtime receivers, so there senders must hold
     * this app's signature permission (the system holds every permission).
     */
    private void registerNotExportedReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, getPackageName() + ".permission.TOOLBAR_SWITCH", null);
        }
    }

    private void showNotification(RemoteViews remoteViews) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "toolbar");
            builder.setCustomContentView(remoteViews);
            builder.setSmallIcon(R.drawable.jw).setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setWhen(System.currentTimeMillis());
            notification = builder.build();
            // The fixed id 180702 is shared with startForeground and refreshNotification, so every
            // post replaces the same notification.
            manager.notify(180702, notification);
        }
    }

    private void refreshNotification() {
        // Shows the faster direction; on a tie the download speed is shown.
        boolean showUpload = uploadSpeed > downloadSpeed;

        // Every 100th refresh rebuilds the views and posts a new notification, since each setter
        // call below appends another action to the same RemoteViews object.
        if (updateCount >= 100) {
            logger.logDebug("rebuild RemoteViews");
            RemoteViews remoteViews = ToolbarNotificationHelper.getInstance(this).buildRemoteViews(wifiEnabled, torchOn);
            showNotification(remoteViews);
            updateCount = 0;
        }
        updateCount++;

        ToolbarNotificationHelper helper = ToolbarNotificationHelper.getInstance(this);

        boolean openWifi = wifiEnabled;
        boolean openFlash = torchOn;
        long speed = showUpload ? uploadSpeed : downloadSpeed;
        String status = statusText;
        // update remote view
        helper.remoteViews.setImageViewResource(R.id.j7, openWifi ? R.drawable.k_ : R.drawable.k9);
        helper.remoteViews.setImageViewResource(R.id.j6, openFlash ? R.drawable.k8 : R.drawable.k7);
        String speedStr;
        if (showUpload) {
            // For example, an upload of 2048 against a download of 1024 bytes per second shows the
            // up arrow, the formatted upload size and the au color.
            speedStr = "↑" + SizeFormatter.formatSize(speed) + "/s";
            helper.remoteViews.setTextColor(R.id.uc, helper.context.getResources().getColor(R.color.au));
        } else {
            speedStr = "↓" + SizeFormatter.formatSize(speed) + "/s";
            helper.remoteViews.setTextColor(R.id.uc, helper.context.getResources().getColor(R.color.gi));
        }
        helper.remoteViews.setTextViewText(R.id.uc, speedStr);
        if (!TextUtils.isEmpty(status)) {
            helper.remoteViews.setTextViewText(R.id.sn, status);
        } else {
            // An empty or null status falls back to a default string.
            helper.remoteViews.setTextViewText(R.id.sn, helper.context.getString(R.string.y7));
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || notification == null) {
            return;
        }
        manager.notify(180702, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can pass a null intent; then nothing is built or posted here.
        if (intent != null) {
            RemoteViews remoteViews = ToolbarNotificationHelper.getInstance(this).buildRemoteViews(wifiEnabled, torchOn);
            showNotification(remoteViews);
            // Uses the id and notification just posted, so the service runs in the foreground
            // under the toolbar notification itself.
            startForeground(180702, notification);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        unregisterReceiver(wifiReceiver);
        unregisterReceiver(torchReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (camera != null) {
            camera.release();
            camera = null;
            torchOn = false;
        }

        super.onDestroy();
    }

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            logger.logDebug(action);
            if (action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                // Any state other than enabled, including enabling and unknown, counts as off.
                wifiEnabled = (intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED);
                refreshNotification();
            } else if (action.equals("action_switch_wifi")) {
                String switchStatus;
                if (wifiEnabled) {
                    switchStatus = "turn_off";
                } else {
                    switchStatus = "turn_on";
                }
                CallbackRegistry.getInstance().logEvent("toolbar_switch_wifi",
                        new CallbackRegistry.EventParams().put("result", switchStatus).params);

                // Only requests the change; the cache and icon update when the resulting
                // WIFI_STATE_CHANGED broadcast arrives.
                wifiManager.setWifiEnabled(!wifiEnabled);
            }
        }
    };

    private final BroadcastReceiver torchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            logger.logDebug(action);
            if (action.equals("action_switch_torch")) {
                // The notification is refreshed after the toggle whether or not it succeeded.
                switchTorch();
                refreshNotification();
            }
        }
    };

    // Opens the camera if needed and toggles the flash between torch and off
    private void switchTorch() {
        // The camera opens on first use; if that fails the user sees a toast and torchOn keeps its
        // value.
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException re) {
                logger.logErrorWithTrace("Cannot open camera, e: ", re);
                camera = null;
                Toast.makeText(this, R.string.xi, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!torchOn) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.setPreviewTexture(new SurfaceTexture(10));
                camera.startPreview();

                torchOn = true;

                CallbackRegistry.getInstance().logEvent("toolbar_switch_torch",
                        new CallbackRegistry.EventParams().put("result", "turn_on").params);
            } catch (Exception e) {
                // Here the opened camera stays held and torchOn stays false, so the next toggle
                // retries with the same camera.
                logger.logErrorWithTrace("Failed to turn on torch, e: ", e);
            }
        } else {
            try {
                Camera.Parameters parameters1 = camera.getParameters();
                parameters1.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters1);
                camera.setPreviewCallback(null);
                camera.stopPreview();
                // Turning off releases the camera, so the next turn-on opens it again.
                camera.release();
                camera = null;
                torchOn = false;
                CallbackRegistry.getInstance().logEvent("toolbar_switch_torch",
                        new CallbackRegistry.EventParams().put("result", "turn_off").params);
            } catch (Exception e) {
                // Even when turning off fails, the camera is released and the flag cleared so the
                // state does not stay at on.
                logger.logErrorWithTrace("Failed to turn off torch, release camera.", e);
                camera.stopPreview();
                camera.release();
                camera = null;
                torchOn = false;
                CallbackRegistry.getInstance().logEvent("toolbar_switch_torch",
                        new CallbackRegistry.EventParams().put("result", "turn_off").params);
            }
        }
    }

    /**
     * Delivered on the main thread, the same thread the broadcast receivers run on, so the
     * RemoteViews edits in refreshNotification never run concurrently.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateUpdate(NetworkSpeedEvent event) {
        uploadSpeed = event.uploadSpeed;
        downloadSpeed = event.downloadSpeed;
        statusText = event.statusText;

        refreshNotification();
    }
}
