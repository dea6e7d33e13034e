/*
 * Runs the app-hibernation flow for battery or network mode and then shows its result, inside a
 * single activity. A static launcher sets the shared mode flag, puts the selected apps in
 * DataHolder and starts the activity. onCreate moves those apps into HibernateAppsHolder, and the
 * presenter reports back through showHibernatingStart and showHibernatingProgress. openResultPage
 * then sends the hibernated count back to this instance, which reaches onNewIntent, handleIntent
 * and showResultPage. showResultPage scales the icon in, waits, opens TaskResultActivity and
 * finishes.
 */
package com.alsato.boost.batterysaver.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.batterysaver.BatterySaverManager;
import com.alsato.boost.batterysaver.helper.FloatWindow;
import com.alsato.boost.batterysaver.helper.HibernateSettings;
import com.alsato.boost.batterysaver.model.BatteryAppInfo;
import com.alsato.boost.batterysaver.ui.contract.HibernateAppContract;
import com.alsato.boost.batterysaver.ui.presenter.HibernateAppPresenter;
import com.alsato.boost.common.utils.CollectionUtils;
import com.alsato.boost.common.glide.PackageIconModel;
import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.common.taskresult.data.TaskResultMessage;
import com.alsato.boost.common.taskresult.data.TaskResultAdConfig;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.networkanalysis.NetworkNameManager;
import com.alsato.boost.networkanalysis.model.AppTrafficInfo;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.DataHolder;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;

import java.util.HashSet;
import java.util.Set;

@RequiresPresenter(HibernateAppPresenter.class)
public class HibernateAppActivity extends ExitOnStopActivity<HibernateAppContract.Presenter> implements HibernateAppContract.View {
    private static final ThLogger logger = ThLogger.forClass(HibernateAppActivity.class);

    private static final String KEY_TOTAL_HIBERNATED_SIZE = "key_total_hibernated_size";
    private static final String KEY_NO_NEED_TO_HIBERNATE = "no_need_to_hibernate";
    private static final String KEY_SELECTED_HIBERNATE_APPS = "hibernate_app://selected_hibernate_apps";

    /**
     * Static, so every instance shares it. Each launcher sets it just before startActivity, and
     * the last caller wins. onCreate, the progress callbacks and the result page all read it to
     * choose between battery and network behaviour.
     */
    private static boolean mIsBatteryMode = true;
    /**
     * One of these two configs is picked by mode. It is passed to showAd in onCreate and later to
     * TaskResultActivity.launch, so both calls use the same config.
     */
    private TaskResultAdConfig mBatteryTaskResult = new TaskResultAdConfig("I_BatterySaverTaskResult");
    private TaskResultAdConfig mNetworkTaskResult = new TaskResultAdConfig("I_NetworkAnalysisTaskResult");
    private ImageView mResultIcon;
    private TextView mResultText, mBatteryRecoveryTextView;
    /**
     * Set to true when the icon animation starts and cleared only in the delayed runnable, about
     * 2.2 s later. onBackPressed ignores presses for that whole time.
     */
    private boolean mIsAnimating = false;

    /**
     * The app set goes through DataHolder because it is not put in the Intent; onCreate reads it
     * back under the same key. The false extra means hibernation should run.
     */
    public static void startBatteryHibernate(Activity activity, Set<BatteryAppInfo> apps){
        Intent intent = new Intent(activity, HibernateAppActivity.class);
        intent.putExtra(KEY_NO_NEED_TO_HIBERNATE, false);
        mIsBatteryMode = true;
        DataHolder.getInstance().put(KEY_SELECTED_HIBERNATE_APPS, apps);
        activity.startActivity(intent);
    }

    public static void startNetworkHibernate(Activity activity, Set<AppTrafficInfo> apps){
        Intent intent = new Intent(activity, HibernateAppActivity.class);
        intent.putExtra(KEY_NO_NEED_TO_HIBERNATE, false);
        mIsBatteryMode = false;
        DataHolder.getInstance().put(KEY_SELECTED_HIBERNATE_APPS, apps);
        activity.startActivity(intent);
    }

    /**
     * Opens straight to the result page in network mode. No app set is stored, so nothing is
     * hibernated.
     */
    public static void showNetworkResult(Activity activity){
        Intent intent = new Intent(activity, HibernateAppActivity.class);
        intent.putExtra(KEY_NO_NEED_TO_HIBERNATE, true);
        mIsBatteryMode = false;
        activity.startActivity(intent);
    }

    public static void showBatteryResult(Activity activity){
        Intent intent = new Intent(activity, HibernateAppActivity.class);
        intent.putExtra(KEY_NO_NEED_TO_HIBERNATE, true);
        mIsBatteryMode = true;
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b6);
        mResultIcon = findViewById(R.id.im);
        mResultText = findViewById(R.id.vb);
        mBatteryRecoveryTextView = findViewById(R.id.v6);
        // Runs only on first creation, so a recreated activity does not hibernate again or replay
        // the result page. The ad call below still runs on every creation.
        if(savedInstanceState == null){
            boolean noNeedToHibernate = getIntent().getBooleanExtra(KEY_NO_NEED_TO_HIBERNATE, false);

            //nothing to hibernate, just show result page
            if(noNeedToHibernate){
                showResultPage(true, 0);
            } else{
                @SuppressWarnings("unchecked")
                HashSet apps = (HashSet) DataHolder.getInstance().get(KEY_SELECTED_HIBERNATE_APPS);
                // A null or empty set leaves HibernateAppsHolder unchanged.
                if(!CollectionUtils.isNullOrEmpty(apps)){
                    HibernateAppsHolder.getInstance().setHibernateApps(apps);
                }
                // Intents from the start launchers carry no count extra, so this call shows
                // nothing. The result comes later through openResultPage and onNewIntent.
                handleIntent(getIntent());
            }
        }

        if(mIsBatteryMode){
            TaskResultActivity.showAd(this, mBatteryTaskResult);
        } else {
            TaskResultActivity.showAd(this, mNetworkTaskResult);
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }


    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    public final void openResultPage(int hibernatedCount) {
        Intent intent = new Intent(this, HibernateAppActivity.class);
        intent.putExtra(KEY_NO_NEED_TO_HIBERNATE, false);
        intent.putExtra(KEY_TOTAL_HIBERNATED_SIZE, hibernatedCount);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public final void showHibernatingProgress(PackageIconModel packageIconModel) {
        logger.logDebug("==> showHibernatingProgress");
        if(HibernateSettings.isFloatWindowEnabled(this)) {
            FloatWindow.getInstance(this).doAnimation(packageIconModel);
        }
        if(mIsBatteryMode) {
            BatterySaverManager.getInstance(this).getHibernateRecords().hibernateApp(packageIconModel.getPackageName());
        } else {
            NetworkNameManager.getInstance(this).getHelper().hibernateApp(packageIconModel.getPackageName());
        }
    }

    @Override
    public final void showHibernatingStart(int hibernatedCount) {
        logger.logDebug("==> showHibernatingStart");
        if (HibernateSettings.isFloatWindowEnabled(this)) {
            FloatWindow.getInstance(this).show(mIsBatteryMode, hibernatedCount);
        }
    }

    private void handleIntent(Intent intent){
        if (intent == null) {
            return;
        }

        // -1 marks an intent that has no count, such as a first launch, and is skipped. A count of
        // 0 is valid and still shows a result page.
        int hibernatedCount = intent.getIntExtra(KEY_TOTAL_HIBERNATED_SIZE, -1);
        if (hibernatedCount >= 0) {
            showResultPage(false, hibernatedCount);

        }
    }

    /**
     * When noNeedToHibernate is true, the mode-specific text is shown and the recovery line is
     * made INVISIBLE, so it keeps its layout space. Otherwise both the text and the
     * TaskResultActivity message are formatted with the count.
     */
    private void showResultPage (boolean noNeedToHibernate, int hibernatedCount) {
        logger.logDebug("Test ==> showHibernateResultPage");
        String taskResultText;
        mResultIcon.setVisibility(View.VISIBLE);

        if (!noNeedToHibernate) {
            mResultText.setText(getString(R.string.g0, hibernatedCount));
            mResultText.setVisibility(View.VISIBLE);
            mBatteryRecoveryTextView.setVisibility(View.VISIBLE);
            taskResultText = getString(R.string.v3, hibernatedCount);
            Log.e("TEST","====> taskResultText: "+ taskResultText + ", count: "+hibernatedCount);
        } else {
            taskResultText = getString(mIsBatteryMode ? R.string.fu : R.string.fw);
            mResultText.setVisibility(View.VISIBLE);
            mResultText.setText(taskResultText);
            mBatteryRecoveryTextView.setVisibility(View.INVISIBLE);
        }

        // Copied to a final local so the delayed runnable can hand the same text to
        // TaskResultActivity.
        final String message = taskResultText;
        // Scales the icon from 0 to full size over 700 ms.
        ValueAnimator iconAnimator = ValueAnimator.ofFloat(0f, 1f);
        iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                mResultIcon.setScaleX(value);
                mResultIcon.setScaleY(value);
            }
        });
        iconAnimator.setDuration(700);
        iconAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        iconAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animation) {
                mIsAnimating = true;
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                // The Handler uses the looper of the thread that calls onAnimationEnd. After a
                // 1500 ms pause, the whole sequence has taken about 2.2 s.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        mIsAnimating = false;

                        // mIsAnimating is cleared first so back presses work again. No result
                        // screen is opened if the activity is already finishing.
                        if (isFinishing()) {
                            return;
                        }

                        // The mode selects the title string, the numeric argument and the ad
                        // config for the launch.
                        if (mIsBatteryMode) {
                            TaskResultMessage resultModel = new TaskResultMessage(
                                    getString(R.string.w_),
                                    message);
                            TaskResultActivity.launch(HibernateAppActivity.this, 6, resultModel, mBatteryTaskResult, mResultIcon);
                        } else {
                            TaskResultMessage resultModel = new TaskResultMessage(
                                    getString(R.string.wu),
                                    message);
                            TaskResultActivity.launch(HibernateAppActivity.this, 7, resultModel, mNetworkTaskResult, mResultIcon);
                        }

                        // Finishing here means pressing back on the result screen does not return
                        // to this page.
                        finish();
                    }
                }, 1500);
            }
        });
        iconAnimator.start();
    }

    @Override
    public void onBackPressed() {
        logger.logDebug("==> onBackPressed");
        if (mIsAnimating) {
            return;
        }

        if(FloatWindow.getInstance(this).isShowing()){
            FloatWindow.getInstance(this).hide();
        } else {
            finish();
        }
    }
}
