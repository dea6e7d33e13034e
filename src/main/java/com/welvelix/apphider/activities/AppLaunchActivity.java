/*
 * Shows a "launching" screen for a chosen app, may show a full-screen ad, then starts the app's
 * activity and closes itself. startLaunch puts the package, activity and display name into the
 * intent, and onCreate reads them into launchTarget and asks for the ad to load. Each onResume
 * picks a path: launch at once if the ad was already shown, launch after 300ms if ads are
 * disabled, or else run checkAdRunnable after 300ms. That runnable either shows the ad or hands
 * off to pollAdRunnable, and a shown ad leads to launchAfterAdRunnable one second later. onPause
 * removes every queued runnable, and a tap on the container also launches once the click guard has
 * passed.
 */
package com.welvelix.apphider.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.apphider.R;
import com.welvelix.apphider.business.AppManager;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;

public class AppLaunchActivity extends BaseActivity {
    //////////////////////////////////////////////////////////////////////////////////
    //Intent参数
    public static final String KEY_PACKAGE_NAME = "launch_pkg_name";
    /**
     * Together with KEY_PACKAGE_NAME, these extra keys are written by startLaunch and read in
     * onCreate, which calls finish() when any of the three values is empty.
     */
    public static final String KEY_ACTIVITY_NAME = "launch_act_name";
    public static final String KEY_APP_DISPLAY_NAME = "launch_app_name";
    //////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////
    //日志记录器
    static final ThLogger logger = ThLogger.getLogger( "AppLaunchActivity");
    //////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////
    //启动目标
    private AppManager.AppComponentInfo launchTarget = null;
    //////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////
    //广告
    //是否已经展示广告
    private boolean adShown = false;

    /**
     * Shows the launching message, formatted with the display name from the intent.
     */
    private TextView loadingText;

    //创建的时间戳，用于保证在一段时间内不响应点击界面事件
    long createdAt;
    //点击事件防误触的时长，在此时间范围内，点击界面将不响应
    long clickGuardMillis = 3500;
    //////////////////////////////////////////////////////////////////////////////////

    private Handler handler;

    ////////////////////////////////////////////////////////////////////////////////////
    //由checkAdRunnable启动，轮询广告的加载状态
    private static long startedAt;
    /**
     * Waits for the ad, with timing measured from startedAt, which checkAdRunnable sets. For
     * example, with startedAt at T, the runs at T+100 and T+200 only reschedule. From T+300 the ad
     * is checked every 100ms, and any run at or after T+3000 stops waiting and launches the app.
     */
    private Runnable pollAdRunnable = new Runnable() {
        @Override
        public final void run() {

            final long currentElapsed = SystemClock.elapsedRealtime();

            // 300ms内，继续等待
            if (currentElapsed - startedAt < 300) {
                // Within the first 300ms the ad state is not queried at all; the runnable only
                // re-posts itself.
                handler.postDelayed(pollAdRunnable, 100);
                return;
            }

            // 3s内广告仍然没加载好，则放弃等待
            if (currentElapsed - startedAt >= 3000) {
                launchApp();
                return;
            }

            final boolean loaded = AdManager.getInstance().isAdLoaded("UnhideStartFullScreen");

            if (loaded) {
                logger.i("UnhideStartFullScreen isLoaded status: " + loaded);
                AdManager.getInstance().showAd(AppLaunchActivity.this, "UnhideStartFullScreen");
                // Setting adShown lets onResume launch the app at once when this activity comes
                // back after the ad.
                adShown = true;
                handler.postDelayed(launchAfterAdRunnable, 1000);
            } else {
                handler.postDelayed(pollAdRunnable, 100);
            }
        }
    };
    //////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////
    //在onResume中调用
    private Runnable checkAdRunnable = new Runnable() {
        // Posted 300ms after onResume when ads are enabled. A loaded ad is shown right away;
        // otherwise the 3-second polling window starts now.
        @Override
        public final void run() {
            boolean loaded = AdManager.getInstance().isAdLoaded("UnhideStartFullScreen");
            logger.i("UnhideStartFullScreen isLoaded status: " + loaded);
            if (!loaded) {
                // 如果尚未准备好，轮询
                startedAt = SystemClock.elapsedRealtime();
                handler.postDelayed(pollAdRunnable, 100);
            } else {
                AdManager.getInstance().showAd(AppLaunchActivity.this, "UnhideStartFullScreen");
                adShown = true;
                handler.postDelayed(launchAfterAdRunnable, 1000);
            }
        }
    };
    //////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////
    //展示广告1秒后，启动真正的APP
    private Runnable launchAfterAdRunnable = new Runnable() {
        // Scheduled one second after an ad is shown.
        @Override
        public final void run() {
            launchApp();
        }
    };
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_launch);

        loadingText = (TextView) findViewById(R.id.tv_loading);

        final View view = findViewById(R.id.rl_container);
        if(null != view){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guard covers only the first clickGuardMillis after creation. For
                    // example, a tap 1200ms after onCreate is ignored, while a tap at 4000ms
                    // launches the app. An elapsed value of exactly 0 is not inside the guard, so
                    // it launches.
                    final long elapsed = SystemClock.elapsedRealtime()  - createdAt;

                    if(elapsed > 0 && elapsed < clickGuardMillis){
                        logger.i("In " + clickGuardMillis + ", not launch App");
                    }else {
                        launchApp();
                    }
                }
            });
        }

        // Every delayed step (ad check, polling, delayed launch) is posted to this handler, so
        // onPause can cancel them all through it.
        handler = new Handler();

        //记录创建时间
        createdAt = SystemClock.elapsedRealtime();
        if (getIntent() != null) {
            String pkgName = getIntent().getStringExtra(KEY_PACKAGE_NAME);
            String actName = getIntent().getStringExtra(KEY_ACTIVITY_NAME);
            String appName = getIntent().getStringExtra(KEY_APP_DISPLAY_NAME);
            if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(actName) || TextUtils.isEmpty(appName)) {
                finish();
            }

            loadingText.setText(getString(R.string.msg_app_launching, appName));

            // launchApp builds its explicit intent from this target.
            launchTarget = new AppManager.AppComponentInfo(pkgName, actName, appName);

            //判断广告状态
            boolean adShownBefore = AdManager.getInstance().isAdLoaded("UnhideStartFullScreen");
            // Loading starts here so the ad may be ready by the time onResume's 300ms check runs.
            if (!adShownBefore) {
                AdManager.getInstance().loadAd(this, "UnhideStartFullScreen");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.i("onStart");
    }

    @Override
    protected void onResume() {
        logger.i("onResume");
        super.onResume();

        // Each resume repeats this choice, because onPause drops whatever was queued.
        if (adShown) {
            //已经展示广告，则直接启动App
            launchApp();
        } else if (!AdManager.getInstance().isAdEnabled("UnhideStartFullScreen")) {
            // 没有广告，启动App
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    launchApp();
                }
            }, 300);
        } else {
            // 有广告，轮询是否可用
            handler.postDelayed(checkAdRunnable, 300);
        }
    }

    @Override
    protected void onPause() {
        logger.i("onPause");
        super.onPause();

        // A queued poll is dropped here; onResume starts a new check.
        handler.removeCallbacks(pollAdRunnable);
        handler.removeCallbacks(checkAdRunnable);
        // If the activity pauses during the one-second wait after the ad, that pending launch is
        // dropped, and the adShown branch in onResume launches instead.
        handler.removeCallbacks(launchAfterAdRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.i("onStop");
    }

    /**
     * May be reached from the click listener, any of the runnables, or onResume. It starts the
     * target by its explicit package and activity. On success it may preload the
     * "UnhideBackFullScreen" placement and then finishes. If no such activity exists, it logs the
     * error, shows a toast and leaves this screen open.
     */
    final void launchApp() {
        if (launchTarget == null) {
            finish();
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(launchTarget.packageName,
                launchTarget.activityName));
        // NEW_TASK starts the target app in its own task rather than on top of this activity's
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);

            if (AdManager.getInstance().shouldLoadAd("UnhideBackFullScreen")) {
                AdManager.getInstance().loadAd(this, "UnhideBackFullScreen");
            }
            finish();
        } catch (ActivityNotFoundException e) {
            logger.error("start activity failed", e);
            Toast.makeText(this, R.string.toast_start_app_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null info starts nothing. Otherwise the component's three fields travel as extras under
     * the KEY_* names.
     */
    public static void startLaunch(Activity activity, AppManager.AppComponentInfo info) {
        if (info != null) {
            String launchPkgName = info.packageName;
            String launchActName = info.activityName;
            String displayName = info.appName;
            Intent intent =
                    new Intent(activity, AppLaunchActivity.class);
            intent.putExtra(KEY_PACKAGE_NAME, launchPkgName);
            intent.putExtra(KEY_ACTIVITY_NAME, launchActName);
            intent.putExtra(KEY_APP_DISPLAY_NAME, displayName);
            activity.startActivity(intent);
        }
    }
}
