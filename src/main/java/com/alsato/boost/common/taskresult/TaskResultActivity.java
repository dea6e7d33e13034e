/*
 * Shows the result screen after a task: launch packs title, message, source, a native ad presenter
 * string and the icon's screen Y into the intent, and onCreate fills the title bar, message and a
 * TaskResultView, then hands the icon animation to ResultIconLayoutListener. It also schedules
 * ShowFinishAdTask and ShowRateTask on the main thread and preloads an exit interstitial in
 * loadInterstitial. On leaving, finish shows that interstitial and, when the exit presenter is
 * missing or disabled, tries the rate prompt, so the delayed rate task and finish divide the rate
 * prompt between them.
 */
package com.alsato.boost.common.taskresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.utils.AppHelper;
import com.alsato.boost.common.taskresult.data.TaskResultAdConfig;
import com.alsato.boost.common.taskresult.data.TaskResultMessage;
import com.alsato.boost.common.taskresult.view.TaskResultView;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.common.ui.activity.RateStartsActivity;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.AdShowPolicy;
import com.welvelix.common.ad.InterstitialAdLoader;
import com.welvelix.common.ad.model.AdPlacement;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.provider.AdSource;
import com.welvelix.common.track.CallbackRegistry;
import com.welvelix.common.ui.view.TitleBar;

public class TaskResultActivity extends ExitOnStopActivity {
    static final ThLogger logger = ThLogger.forClass(TaskResultActivity.class);

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_AD_NATIVE_TOP_CARD = "ad_presenter_str_native_top_card";
    private static final String KEY_AD_INTERSTITIAL_EXIT = "ad_presenter_str_interstitial_page_exit";
    private static final String KEY_AD_FINISH = "ad_presenter_str_interstitial_task_finish";
    /**
     * Screen Y of the icon in the launching activity, read back by ResultIconLayoutListener.
     */
    private static final String KEY_RESULT_VIEW_Y = "result_view_y";

    private String title;
    private String message;
    private int source;
    private String nativeTopCardAdPresenter;
    private String interstitialExitAdPresenter;
    /**
     * Package-visible because ShowFinishAdTask reads it.
     */
    String finishAdPresenter;

    private TaskResultView resultView;
    /**
     * Package-visible so ResultIconLayoutListener and IconAnimatorListener can move, hide and fade
     * these views and toggle isAnimating.
     */
    View contentView;
    ImageView resultIcon;
    /**
     * True while the icon animation runs; onBackPressed ignores back until IconAnimatorListener
     * clears it.
     */
    boolean isAnimating = false;

    /**
     * iconView must already be laid out, since its on-screen location gives the icon's starting Y;
     * a location of {40, 900} stores 900.
     */
    public static void launch(ExitOnStopActivity activity, int source, TaskResultMessage result, TaskResultAdConfig adData, ImageView iconView) {
        Intent intent = new Intent(activity, TaskResultActivity.class);
        intent.putExtra(KEY_TITLE, result.title);
        intent.putExtra(KEY_MESSAGE, result.message);
        intent.putExtra(KEY_SOURCE, source);
        intent.putExtra(KEY_AD_NATIVE_TOP_CARD, adData.nativeTopCardAdPresenterStr);
        int[] location = new int[2];
        iconView.getLocationOnScreen(location);
        intent.putExtra(KEY_RESULT_VIEW_Y, location[1]);
        activity.startActivity(intent);
        // Zero enter and exit animations keep the window still, so the icon appears where the
        // caller's icon was before flying to the header.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Only preloads the native top-card presenter, and only when its string is non-empty and
     * AdManager reports it enabled; nothing is displayed here.
     */
    public static void showAd(Activity activity, TaskResultAdConfig adData) {
        AdManager adManager = AdManager.getInstance();

        String adPresenterStr = adData.nativeTopCardAdPresenterStr;
        if (!TextUtils.isEmpty(adPresenterStr) && adManager.isAdPresenterEnabled(adPresenterStr)) {
            adManager.preloadAd(activity, adPresenterStr);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw);

        title = getIntent().getStringExtra(KEY_TITLE);
        message = getIntent().getStringExtra(KEY_MESSAGE);
        // Source defaults to 2 when the intent carries none.
        source = getIntent().getIntExtra(KEY_SOURCE, 2);
        nativeTopCardAdPresenter = getIntent().getStringExtra(KEY_AD_NATIVE_TOP_CARD);
        // Absent extras come back null, and every step gated on these two presenters is then
        // skipped.
        interstitialExitAdPresenter = getIntent().getStringExtra(KEY_AD_INTERSTITIAL_EXIT);
        finishAdPresenter = getIntent().getStringExtra(KEY_AD_FINISH);

        // Counts each creation of this screen; showRateIfNeeded later copies this count, so a
        // stored 3 becomes 4 here and 4 is what it records.
        AppSettings.setTaskResultShowTimes(this, AppSettings.getTaskResultShowTimes(this) + 1);

        TitleBar titleBar = findViewById(R.id.rc);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, title)
                .setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title bar's back button finishes directly, without the isAnimating
                        // check in onBackPressed.
                        finish();
                    }
                })
                .apply();

        ImageView topIconImageView = findViewById(R.id.iv);
        topIconImageView.setImageResource(R.drawable.eu);

        TextView textView = findViewById(R.id.ux);
        textView.setText(message);

        LinearLayout cardContainerLayout = findViewById(R.id.k7);
        resultView = new TaskResultView(this);
        // loadResults takes the source and native presenter string; onDestroy calls stopCards on
        // this same view.
        cardContainerLayout.addView(resultView);
        resultView.loadResults(source, nativeTopCardAdPresenter);

        contentView = findViewById(R.id.xb);
        resultIcon = findViewById(R.id.je);

        // 首先隐藏上面 header 里的图标，再设置监听布局变化，以便执行移动动画
        topIconImageView.setVisibility(View.INVISIBLE);
        ViewTreeObserver vto = resultIcon.getViewTreeObserver();
        // The listener watches resultIcon's tree but takes the now invisible header icon as its
        // destination.
        vto.addOnGlobalLayoutListener(new ResultIconLayoutListener(this, topIconImageView));

        // 界面启动后 600ms 再展示 Interstitial 广告
        if (!TextUtils.isEmpty(finishAdPresenter)) {
            // The Handler is created on the main thread, so the task runs there; if the activity
            // finishes within 600 ms, super.finish has already marked it finishing and the task
            // returns.
            new Handler().postDelayed(new ShowFinishAdTask(this), 600);
        }

        loadInterstitial();

        // 页面启动后 1.5s 再展示文字评分弹窗
        if (!TextUtils.isEmpty(interstitialExitAdPresenter) && AdManager.getInstance().isAdPresenterEnabled(interstitialExitAdPresenter)) {
            // The rate task is scheduled only for a non-empty, enabled exit presenter; finish
            // covers the opposite case.
            new Handler().postDelayed(new ShowRateTask(this), 1500);
        }
    }

    /**
     * Preloads the exit interstitial through InterstitialAdLoader: it gives up when AdManager is
     * not initialised, the network is unavailable, the presenter is disabled or AdShowPolicy
     * forbids it, and also when a load is already running or a loaded ad has not timed out.
     * Otherwise it destroys any old presenter for the key, builds ad sources and a new presenter,
     * attaches the loader's callback, starts loading and stores it in the loader's map.
     */
    private void loadInterstitial() {
        // 预加载插屏广告
        if (!TextUtils.isEmpty(interstitialExitAdPresenter)) {
            AdManager adManager = AdManager.getInstance();
            String adPresenterStr = interstitialExitAdPresenter;
            if (!adManager.hasInit) {
                AdManager.logger.logError("Is not inited, cancel loadInterstitialAd: " + adPresenterStr);
            } else if (AdManager.isNetworkNotAvailable(this)) {
                AdManager.logger.logError("Network is not available, cancel preload");
            } else if (!adManager.isAdPresenterEnabled(adPresenterStr)) {
                AdManager.logger.logError("Not enabled. Cancel loadInterstitialAd. AdPresenterStr:" + adPresenterStr);
            } else {
                AdPlacement adPlacement = new AdPlacement(adPresenterStr, AdPresenterType.Interstitial);

                AdManager adManager1 = AdManager.getInstance();
                boolean mHasInit = adManager1.hasInit;
                boolean shouldShow;
                if (!mHasInit) {
                    AdManager.logger.logError("Is not inited, return false for shouldShow");
                    shouldShow = false;
                } else if (adManager1.isAdPresenterEnabled(adPlacement.adPresenterStr)) {
                    // 看是否被允许展示

                    shouldShow = AdShowPolicy.shouldShow(adPlacement);
                } else {
                    AdManager.logger.logDebug("Not enabled, should not Show. AdPresenterStr: " + adPlacement.adPresenterStr);
                    shouldShow = false;
                }

                if (!shouldShow) {
                    AdManager.logger.logDebug(adPlacement + " should not show ads");
                } else {
                    AdManager adManager2 = AdManager.getInstance();
                    String str = adPlacement.adPresenterKey;
                    boolean isLoading = false;
                    if (!adManager2.hasInit) {
                        AdManager.logger.logError("Is not inited, return false for isInterstitialAdLoading");
                    } else if (!adManager2.isAdPresenterEnabled(str)) {
                        AdManager.logger.logDebug("Not enabled. Return false for isInterstitialAdLoading. AdPresenter: " + str);
                    } else {
                        AdPlacement adPlacement1 = new AdPlacement(str, AdPresenterType.Interstitial);
                        // A presenter already in the loader's map for this key reports whether its
                        // load is still running; with none, isLoading stays false.
                        InterstitialAdPresenter adPresenter1 = InterstitialAdLoader.getInstance(this).presenterMap.get(adPlacement1.adPresenterKey);

                        if (adPresenter1 != null) {
                            isLoading = adPresenter1.isLoading;
                        }
                    }
                    if (isLoading) {
                        AdManager.logger.logDebug(adPlacement + " is already loading.");
                    } else {
                        // A loaded ad that has not timed out is kept and the method returns; a
                        // timed-out one triggers an ad_timeout_Interstitial event and a fresh
                        // load.
                        if (InterstitialAdLoader.getInstance(this).isAdLoaded(adPlacement)) {
                            if (!InterstitialAdLoader.getInstance(this).isAdTimeout(adPlacement)) {
                                AdManager.logger.logDebug(adPlacement + " is already loaded and not time out. Don't load again.");
                                return;
                            } else {
                                CallbackRegistry.getInstance().sendEvent("ad_timeout_Interstitial", null);

                                AdManager.logger.logDebug(adPlacement + " is already loaded but timeout. Load new ads again");

                            }
                        }
                        InterstitialAdLoader adLoader = InterstitialAdLoader.getInstance(this);


                        InterstitialAdPresenter adPresenter = null;

                        // 删除老的

                        InterstitialAdPresenter oldAdPresenter2 = adLoader.presenterMap.get(adPlacement.adPresenterKey);
                        // An existing presenter for this key, such as a timed-out one, is
                        // destroyed and removed before a new one is built.
                        if (oldAdPresenter2 != null) {
                            oldAdPresenter2.destroy(adLoader.context);
                            adLoader.presenterMap.remove(adPlacement.adPresenterKey);
                        }

                        // 创建

                        AdManager adManager4 = AdManager.getInstance();
                        Context context = adLoader.context;

                        // A presenter is built only if the string is valid, the key is enabled and
                        // at least one ad source is created; otherwise adPresenter stays null and
                        // only an error is logged.
                        if (adManager4.isAdPresenterValid(adPlacement.adPresenterStr)) {
                            if (!adManager4.isAdPresenterEnabled(adPlacement.adPresenterKey)) {
                                AdManager.logger.logDebug("Ads not enabled, adPresenterStr: " + adPlacement.adPresenterKey);

                            } else {
                                AdSource[] adSources = adManager4.createAdSources(context.getApplicationContext(), adPlacement);

                                if (adSources == null || adSources.length <= 0) {
                                    AdManager.logger.logError("Failed to get or create adProviders of Presenter: " + adPlacement.adPresenterKey);

                                } else {

                                    adPresenter = adManager4.adPresenterFactory.createInterstitialAdPresenter(context.getApplicationContext(), adPlacement, adSources);

                                }
                            }
                        }

                        if (adPresenter == null) {
                            InterstitialAdLoader.logger.logError("Create adPresenter failed, adPresenterEntity:" + adPlacement);

                        } else {

                            // 关联AdPresenter的事件监听

                            adPresenter.adPresenterCallback = adLoader.new AdPresenterCallback(adPlacement);

                            adPresenter.loadAd(adLoader.context);

                            String key = adPlacement.adPresenterKey;
                            synchronized (adLoader) {
                                adLoader.presenterMap.put(key, adPresenter);
                            }

                        }
                    }
                }

            }
        }
    }

    /**
     * Package-visible for ShowRateTask. When AppHelper.shouldStartAnimation allows it, the current
     * show count is saved as the operation count at rating time and RateStartsActivity is started.
     */
    final void showRateIfNeeded() {
        if (AppHelper.shouldStartAnimation(this)) {
            AppSettings.setOperationCountWhenShowRateDialog(this, AppSettings.getTaskResultShowTimes(this));
            startActivity(new Intent(TaskResultActivity.this, RateStartsActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        if (resultView != null) {
            // resultView is null if onCreate ended before creating it, hence the check.
            resultView.stopCards();
        }

        // openPermissionGuide runs on each resume and again on destroy.
        PermissionHelper.openPermissionGuide(this);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        PermissionHelper.openPermissionGuide(this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the icon animation runs, so the flight completes before this
        // screen closes via back.
        if (!isAnimating) {
            finish();
        }
    }

    @Override
    public void finish() {
        // The exit interstitial is requested before super.finish, while this activity is still
        // current.
        if (!TextUtils.isEmpty(interstitialExitAdPresenter)) {
            AdManager.getInstance().showInterstitialAd(this, interstitialExitAdPresenter);
        }

        // This is the complement of the condition that scheduled ShowRateTask in onCreate, so with
        // no exit presenter, or a disabled one, the rate prompt is tried here instead.
        if (TextUtils.isEmpty(interstitialExitAdPresenter) || !AdManager.getInstance().isAdPresenterEnabled(interstitialExitAdPresenter)) {
            showRateIfNeeded();
        }

        // After this, isFinishing is true, so pending ShowFinishAdTask and ShowRateTask runs skip
        // showing anything.
        super.finish();
    }
}
