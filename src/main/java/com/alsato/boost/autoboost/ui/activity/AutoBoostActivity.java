/*
 * Floating panel that frees memory from the apps handed over by SuggestBoostActivity and then
 * offers to close itself. start stores the app list in DataHolder, and onCreate reads it back and
 * gives it to the presenter. The contract's view methods setMemoryToFree and showBoostingAnimation
 * store the size and start PhoneBoostingView's animation. When that animation ends, the freed size
 * is shown and a CountDownCloseButton counts down to onClose. The autoCloseEnabled flag, cleared
 * from the overflow menu, decides whether the countdown starts and whether onClose finishes the
 * screen.
 */
package com.alsato.boost.autoboost.ui.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.autoboost.manager.AutoBoostSettings;
import com.alsato.boost.autoboost.ui.contract.AutoBoostContract;
import com.alsato.boost.autoboost.ui.presenter.AutoBoostPresenter;
import com.alsato.boost.autoboost.ui.view.CountDownCloseButton;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.view.PhoneBoostingView;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.AdPresenter;
import com.welvelix.common.ad.presenter.callback.SimpleAdPresenterCallback;
import com.welvelix.common.track.CallbackRegistry;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.util.DataHolder;
import com.welvelix.common.util.DisplayUtils;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;

import java.util.Collection;

/**
 * 自动加速的浮动面板
 */
@RequiresPresenter(AutoBoostPresenter.class)
public class AutoBoostActivity
        extends BaseAutoBoostActivity<AutoBoostContract.AutoBoostContractPresenter>
        implements PopupMenu.OnMenuItemClickListener, AutoBoostContract.AutoBoostContractView,
        CountDownCloseButton.CountDownCloseButtonListener, PhoneBoostingView.PhoneBoostingViewListener {
    static final ThLogger logger = ThLogger.forClass(AutoBoostActivity.class);
    /**
     * Created in onCreate only on first creation and destroyed in onDestroy; the ad callback
     * checks it for null before showing.
     */
    AdPresenter adPresenter;
    // 倒计时结束后是否自动关闭页面
    private boolean autoCloseEnabled = true;

    private PhoneBoostingView boostingView;
    private ImageView moreButton;
    private PopupMenu popupMenu;
    private ImageView scaleImage;
    private TextView titleView;
    private TextView timeView;
    private TextView subtitleView;
    private CountDownCloseButton countDownButton;
    private ImageView closeButton;

    /**
     * Set through setMemoryToFree and shown, formatted by SizeFormatter, only when the boosting
     * animation ends.
     */
    private long memoryToFree = 0;

    public static void start(Activity activity, Collection<RunningApp> list) {
        Intent intent = new Intent(activity, AutoBoostActivity.class);
        DataHolder.getInstance().put("auto_boost://apps", list);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.af);
        initViews();
        setupListeners();
        // Runs only on first creation. After a recreation the saved state is non-null, so the apps
        // are not boosted again and no new ad is loaded.
        if (savedInstanceState == null) {
            @SuppressWarnings("unchecked")
            Collection<RunningApp> runningApps = (Collection<RunningApp>) DataHolder.getInstance().get("auto_boost://apps");
            presenterDelegate.getPresenter().boostApps(runningApps);
            // 销毁已有的广告
            if (adPresenter != null) {
                adPresenter.destroy(this);
            }

            final LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.k3);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels; // 屏幕宽（像素）
            int maxWidth = DisplayUtils.dpToPx(this, 420f);
            int minWidth = DisplayUtils.dpToPx(this, 360f);
            // Clamps the width to 360–420 dp. For example, at density 2 a 720 px screen stays 720
            // and a 1600 px one becomes 840. The ad height is then (720 − 20) × 9 / 16 = 393 px in
            // integer math, plus 226 px of container, giving 619 px.
            if (screenWidth < minWidth) {
                screenWidth = minWidth;
            } else if (screenWidth > maxWidth) {
                screenWidth = maxWidth;
            }

            int containerHeight = DisplayUtils.dpToPx(this, 113f);

            // A 16:9 area across the clamped width, less 10 dp.
            int adHeight = (screenWidth - DisplayUtils.dpToPx(this, 10)) * 9 / 16;
            final ViewGroup.LayoutParams lp = adLayout.getLayoutParams();
            lp.width = screenWidth;
            lp.height = containerHeight + adHeight;
            adLayout.requestLayout();
            adLayout.setBackgroundColor(this.getResources().getColor(R.color.gl));

            // NB_AutoBoost is the same placement name that SuggestBoostActivity preloads.
            adPresenter = AdManager.getInstance().createAdPresenter(this, "NB_AutoBoost");
            if (adPresenter == null) {
                logger.logError("Create AdPresenter from AD_PRESENTER_AUTO_BOOST is null");
                // Without a presenter, no ad is requested and the container is not made visible
                // here.
                return;
            }

            adPresenter.callback = new SimpleAdPresenterCallback() {

                @Override
                public void onAdLoaded(String adType) {
                    // The load can complete after the panel is closing; showing the ad into a
                    // finishing activity is skipped.
                    if (isFinishing()) {
                        return;
                    }
                    if (adPresenter != null) {
                        adLayout.setVisibility(View.VISIBLE);
                        // Banner ads replace the background color set above with a different one.
                        if ("Banner".equals(adType)) {
                            adLayout.setBackgroundColor(getResources().getColor(R.color.f2));
                        }
                        adPresenter.showAd(AutoBoostActivity.this, adLayout);
                    } else {
                        logger.logDebug("mAdPresenter is null");
                    }
                }

                @Override
                public void onAdError() {
                    logger.logError("onAdError");
                }
            };
            adPresenter.loadAd(this);
        }
    }

    @Override
    public final void initViews() {
        boostingView = this.findViewById(R.id.ma);
        scaleImage = this.findViewById(R.id.im);
        titleView = this.findViewById(R.id.tp);
        timeView = this.findViewById(R.id.u4);
        subtitleView = this.findViewById(R.id.us);
        moreButton = this.findViewById(R.id.ik);
        countDownButton = this.findViewById(R.id.bt);
        closeButton = this.findViewById(R.id.br);
        // The popup is anchored to the more button; setupListeners shows it on tap.
        popupMenu = new PopupMenu(this, this.moreButton);
        popupMenu.inflate(R.menu.b);
        popupMenu.setOnMenuItemClickListener(this);
        boostingView.setPhoneBoostingViewListener(this);
        countDownButton.setCountDownCloseButtonListener(this);
        // Tapping the countdown button closes the panel at once, whatever autoCloseEnabled holds.
        countDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public final void setupListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only R.id.ed has an action; every other item is still reported as handled.
        int itemId = item.getItemId();
        if (itemId == R.id.ed) {
            // Before the boosting animation ends the button may not be shown yet. In that case
            // clearing the flag alone keeps onBoostingAnimationEnd from starting the countdown.
            if (countDownButton.getVisibility() == View.INVISIBLE) {
                autoCloseEnabled = false;
                logger.logDebug("Dont startAnimation CountDown");
            } else {
                logger.logDebug("Stop CountDown");
                autoCloseEnabled = false;
                countDownButton.stopCountDown();
                countDownButton.setVisibility(View.INVISIBLE);
            }
            // With auto close off, the plain close button and its label become the way out.
            closeButton.setVisibility(View.VISIBLE);
            findViewById(R.id.close_word).setVisibility(View.VISIBLE);
            // 显示取消自动加速确认对话框
            DisableAutoBoostDialogFragment dialogFragment =
                    DisableAutoBoostDialogFragment.newInstance();
            // The dialog only writes the setting on confirm; this screen stays open either way.
            dialogFragment.show(getSupportFragmentManager(), "DisableAutoBoostDialogFragment");
            return true;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops the running animation and countdown, dismisses the popup and destroys the ad so
        // none of them outlive the activity.
        boostingView.stopBoostingAnimation();
        countDownButton.stopCountDown();
        if (this.popupMenu != null) {
            this.popupMenu.dismiss();
            this.popupMenu = null;
        }
        if (adPresenter != null) {
            adPresenter.destroy(this);
        }
        super.onDestroy();
    }

    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    public final void setMemoryToFree(long size) {
        memoryToFree = size;
    }
    @Override
    public final void showBoostingAnimation() {
        boostingView.startBoostingAnimation();
    }

    @Override
    public final void onBoostingAnimationEnd() {
        // Shows memoryToFree formatted by SizeFormatter; it stays 0 if setMemoryToFree was never
        // called.
        timeView.setText(SizeFormatter.formatSize(memoryToFree));
        titleView.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.VISIBLE);
        scaleImage.setVisibility(View.VISIBLE);

        // Grows the image from nothing to full size over 500 ms. The listener copies each animated
        // value to both scale axes, for example 0.5 halfway through the value range.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1.0f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final Float cVal = (Float) animation.getAnimatedValue();
                scaleImage.setScaleX(cVal);
                scaleImage.setScaleY(cVal);
            }
        });
        va.setDuration(500);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.start();

        // Skipped when the menu item has already turned auto close off.
        if (autoCloseEnabled) {
            countDownButton.setVisibility(View.VISIBLE);
            countDownButton.startCountDown();
        }
    }
    @Override
    public final void onClose() {
        logger.logDebug("CountDownButton onClose");
        // The flag check keeps the panel open if auto close was turned off after the countdown
        // began.
        if (autoCloseEnabled) {
            finish();
        }
    }

    /**
     * 取消自动加速确认对话框
     */
    public static final class DisableAutoBoostDialogFragment extends BaseDialogFragment<AutoBoostActivity> {
        /**
         * Confirmation shown from the overflow menu. The positive button turns auto boost off and
         * reports a disable_auto_boost event, and the negative button has no listener.
         */
        public static DisableAutoBoostDialogFragment newInstance() {
            return new DisableAutoBoostDialogFragment();
        }

        @Override
        public final void onStart() {
            // The recolor happens in onStart, after super.onStart has shown the dialog and its
            // buttons exist.
            super.onStart();
            // The button recolour is skipped when getContext() returns null.
            Context context = getContext();
            if (context == null) {
                return;
            }
            Button negativeButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextColor(ContextCompat.getColor(context, R.color.g4));
        }

        @Override
        public final Dialog onCreateDialog() {
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getActivity())
                    .setTitle(R.string.w8);
            // The message is assigned to the builder's field directly, resolved through the
            // builder's context.
            builder.message = builder.context.getString(R.string.fk);
            return builder
                    .setPositiveButton(R.string.jb, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // The setting is written and the event sent only while getActivity() is
                            // non-null. The event is tagged where=AutoBoostPage.
                            if (getActivity() != null) {
                                // Once this is false, AutoBoostManager's next check returns before
                                // scheduling another, which ends its loop; a check that is already
                                // posted still fires.
                                AutoBoostSettings.setAutoBoostEnabled(getActivity(), false);
                                // 发送取消自动加速的统计数据
                                CallbackRegistry cr = CallbackRegistry.getInstance();
                                CallbackRegistry.EventParams aparams = new CallbackRegistry.EventParams();
                                aparams.add("where", "AutoBoostPage");
                                cr.sendEvent("disable_auto_boost", aparams.values);
                            }
                        }
                    })
                    .setNegativeButton(R.string.qd, (DialogInterface.OnClickListener) null)
                    .create();
        }
    }
}
