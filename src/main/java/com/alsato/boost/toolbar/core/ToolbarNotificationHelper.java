/*
 * Builds the toolbar notification's RemoteViews: a layout picked from the stored style, icons,
 * Wi-Fi and torch switch images, a solid background, and click actions that open MainActivity
 * pages or send switch broadcasts back to this app. The last built views stay in the public
 * remoteViews field, which ToolbarService edits in place between rebuilds.
 */
package com.alsato.boost.toolbar.core;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.welvelix.apphider.R;
import com.welvelix.common.util.DisplayUtils;

public class ToolbarNotificationHelper {
    @SuppressLint("StaticFieldLeak")
    private static volatile ToolbarNotificationHelper instance;

    public Context context;
    public RemoteViews remoteViews;

    private ToolbarNotificationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ToolbarNotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ToolbarNotificationHelper.class) {
                if (instance == null) {
                    instance = new ToolbarNotificationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces remoteViews with a fresh object, so edits made to the previous one are
     * lost; callers pass the current switch states so the icons start correct.
     */
    public final RemoteViews buildRemoteViews(boolean openWifi, boolean openFlash) {
        int style = ToolbarPrefs.getStyle(context);
        switch (style) {
            case 2:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.f5);
                break;
            case 3:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.f3);
                break;
            case 1:
            default:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.f4);
                break;
        }
        // Set small icons
        remoteViews.setImageViewResource(R.id.ii, R.drawable.jp);
        remoteViews.setImageViewResource(R.id.io, R.drawable.k0);
        remoteViews.setImageViewResource(R.id.hm, R.drawable.k4);

        // Set switch button status
        remoteViews.setImageViewResource(R.id.j7, openWifi ? R.drawable.k_ : R.drawable.k9);
        remoteViews.setImageViewResource(R.id.j6, openFlash ? R.drawable.k8 : R.drawable.k7);

        // Create background bitmap
        Bitmap backgroundBitmap = Bitmap.createBitmap(DisplayUtils.dpToPx(context, 1.0F),
                DisplayUtils.dpToPx(context, 54.0F), Bitmap.Config.ARGB_8888);
        if (style == 3) {
            backgroundBitmap.eraseColor(Color.parseColor("#333333"));
        } else {
            backgroundBitmap.eraseColor(Color.parseColor("#E6E6E6"));
        }
        // Set background
        remoteViews.setImageViewBitmap(R.id.hp, backgroundBitmap);

        // Add click events
        Intent mainIntent = new Intent(context, MainActivity.class);
        Intent boostClickIntent = new Intent(context, MainActivity.class);
        boostClickIntent.setAction("action_jump_feature_page_phone_booster");
        boostClickIntent.putExtra("source", "Toolbar");
        Intent cpuClickIntent = new Intent(context, MainActivity.class);
        cpuClickIntent.setAction("action_jump_feature_page_cpu_cooler");
        cpuClickIntent.putExtra("source", "Toolbar");
        Intent networkClickIntent = new Intent(context, MainActivity.class);
        networkClickIntent.setAction("action_jump_feature_page_network_analysis");
        networkClickIntent.putExtra("source", "Toolbar");

        int pendingIntentFlag;
        // Below API 21 a matching PendingIntent is cancelled and recreated; from 21 on it is kept
        // and its extras are replaced.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            pendingIntentFlag = PendingIntent.FLAG_CANCEL_CURRENT;
        } else {
            pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // All four activity PendingIntents use request code 0 but differ by intent action (the
        // first has none), so the system keeps them as separate entries instead of merging them.
        PendingIntent basicPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, mainIntent, pendingIntentFlag);
        PendingIntent boostPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, boostClickIntent, pendingIntentFlag);
        PendingIntent cpuClickPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, cpuClickIntent, pendingIntentFlag);
        PendingIntent networkAnalysisIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, networkClickIntent, pendingIntentFlag);
        // Setting the package limits the broadcast to this app, where ToolbarService's receivers
        // listen for these two actions.
        PendingIntent wifiSwitchIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, new Intent("action_switch_wifi").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent torchSwitchIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, new Intent("action_switch_torch").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ii, basicPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.k_, cpuClickPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.k5, boostPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.kt, wifiSwitchIntent);
        remoteViews.setOnClickPendingIntent(R.id.ks, torchSwitchIntent);
        remoteViews.setOnClickPendingIntent(R.id.wt, networkAnalysisIntent);

        return remoteViews;
    }
}
