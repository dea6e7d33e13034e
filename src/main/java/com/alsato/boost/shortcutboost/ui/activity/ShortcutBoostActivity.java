/*
 * Runs a one-tap memory boost screen opened from a home-screen shortcut and shows the result
 * beside a native ad. Each start (a fresh onCreate or onNewIntent) hides the result area, calls
 * begin() on the shared ShortcutBoostSession and loads a new ad. The presenter then drives the
 * screen through the View2 callbacks: startBoostAnimation plays the boosting view, showFreedSize
 * stores the total, and onBoostingAnimationEnd shows the formatted size. When no boost is needed,
 * showCompletedState shows the empty panel instead. The freedSize field carries the total from the
 * presenter's callback to the animation-end handler.
 */
package com.alsato.boost.shortcutboost.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.phoneboost.ui.view.PhoneBoostingView;
import com.alsato.boost.shortcutboost.ui.contract.ShortcutBoostContract;
import com.alsato.boost.shortcutboost.ui.presenter.ShortcutBoostPresenter;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.NativeAdPresenter;
import com.welvelix.common.ad.presenter.listener.NativeAdListener;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.util.DisplayUtils;
import com.welvelix.common.util.SizeFormatter;

@RequiresPresenter(ShortcutBoostPresenter.class)
public class ShortcutBoostActivity extends ExitOnStopActivity<ShortcutBoostContract.Presenter> implements PhoneBoostingView.PhoneBoostingViewListener, ShortcutBoostContract.View2 {
	private static final ThLogger logger = ThLogger.forClass(ShortcutBoostActivity.class);
	private PhoneBoostingView boostingView;
	private ImageView iconImage;
	private View boostingPanel;
	private TextView sizeText;
	private View resultPanel;
	private View emptyPanel;
	private NativeAdPresenter adPresenter;
	private long freedSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations removes the window transition, so the screen appears at
		// once when the shortcut is tapped.
		overridePendingTransition(0, 0);
		setContentView(R.layout.br);
		this.boostingView = (PhoneBoostingView) findViewById(R.id.ma);
		this.iconImage = (ImageView) findViewById(R.id.im);
		this.boostingPanel = findViewById(R.id.kn);
		this.sizeText = (TextView) findViewById(R.id.u4);
		this.resultPanel = findViewById(R.id.kf);
		this.emptyPanel = findViewById(R.id.sj);
		((ImageView) findViewById(R.id.br)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
				ShortcutBoostActivity.this.finish();
			}
        });
		this.boostingView.setPhoneBoostingViewListener(this);
		// Preloading under the same placement key that loadNativeAd uses lets the first ad request
		// start earlier.
		AdManager.getInstance().preloadAd(this, "NB_OneTapBoost");
        // A non-null bundle means the activity was recreated, for example after a configuration
        // change, so the boost is not run a second time.
        if (savedInstanceState == null) {
			startBoost();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reaching the running activity, such as another shortcut tap, starts a fresh
		// boost and a fresh ad load.
		startBoost();
	}

	private void startBoost() {
		// Stays hidden until showCompletedState or onBoostingAnimationEnd reveals it.
		this.boostingPanel.setVisibility(View.GONE);
		ShortcutBoostSession.getInstance().begin();
		loadNativeAd();
	}

	private void loadNativeAd() {
		// The old ad presenter is destroyed first, so repeated starts keep only one presenter
		// alive.
		if (this.adPresenter != null) {
			this.adPresenter.destroy(this);
		}
        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.k3);
        // This background stays until an ad loads; a "Native" ad type switches it to a different
        // color.
        adContainer.setBackgroundColor(getResources().getColor(R.color.gl));
		// The container is sized before the ad is requested, so the ad view fills a fixed box.
		adjustAdSize(adContainer);
		this.adPresenter = AdManager.getInstance().createNativeAdPresenter(this, "NB_OneTapBoost");
		// Without an ad presenter the boost still runs; only the ad is skipped.
		if (this.adPresenter == null) {
			logger.logError("Create AdPresenter from AD_PRESENTER_ONE_TAP_BOOST is null");
			return;
		}
        this.adPresenter.adListener = new NativeAdListener() {
            @Override
            public final void onAdError() {
				logger.logError("onAdError");
			}

            @Override
            public final void onAdLoaded(String adType) {
                // An ad can arrive after the user has closed the screen, so nothing is shown into
                // a finishing activity.
                if (ShortcutBoostActivity.this.isFinishing()) {
					return;
				}
                // This check is needed because onDestroy sets adPresenter to null, and a late
                // callback must not use it.
                if (ShortcutBoostActivity.this.adPresenter != null) {
					adContainer.setVisibility(View.VISIBLE);
					if ("Native".equals(adType)) {
						adContainer.setBackgroundColor(ShortcutBoostActivity.this.getResources().getColor(R.color.f2));
					}
					ShortcutBoostActivity.this.adPresenter.showAd(ShortcutBoostActivity.this, adContainer);
					ShortcutBoostActivity.logger.logDebug("llAdContainer width: " + DisplayUtils.pxToDp(ShortcutBoostActivity.this, adContainer.getWidth()) + ", height: " + DisplayUtils.pxToDp(ShortcutBoostActivity.this, adContainer.getHeight()));
					return;
				}
				ShortcutBoostActivity.logger.logDebug("mAdPresenter is null");
			}
		};
		this.adPresenter.loadAd(this);
	}

	@Override
	public void onDestroy() {
		// The animation is stopped and the ad presenter released before the base class tears down
		// the activity.
		this.boostingView.stopBoostingAnimation();
		if (this.adPresenter != null) {
			this.adPresenter.destroy(this);
			this.adPresenter = null;
		}
		super.onDestroy();
	}

	@Override
	public final void startBoostAnimation() {
		this.boostingView.startBoostingAnimation();
	}

	@Override
	public final void showFreedSize(long freedSize) {
		// Only stored. The text is set later, in onBoostingAnimationEnd.
		this.freedSize = freedSize;
	}

    @Override
    public final void showCompletedState() {
		this.boostingPanel.setVisibility(View.VISIBLE);
		this.resultPanel.setVisibility(View.GONE);
		this.emptyPanel.setVisibility(View.VISIBLE);
		startIconAnimation();
	}

	@Override
	public final void onBoostingAnimationEnd() {
		// This shows the total saved by showFreedSize, which is 0 if that callback never arrived
		// before the animation ended.
		this.sizeText.setText(SizeFormatter.formatSize(this.freedSize));
		this.boostingPanel.setVisibility(View.VISIBLE);
		this.resultPanel.setVisibility(View.VISIBLE);
		this.emptyPanel.setVisibility(View.GONE);
		startIconAnimation();
	}

	/**
	 * Both completion paths use this to grow the icon from scale 0 to full size over 500 ms with
	 * ease-in and ease-out; each call starts a new animator.
	 */
	private void startIconAnimation() {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
				float scale = ((Float) animation.getAnimatedValue()).floatValue();
				ShortcutBoostActivity.this.iconImage.setScaleX(scale);
				ShortcutBoostActivity.this.iconImage.setScaleY(scale);
			}
		});
		valueAnimator.setDuration(500);
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		valueAnimator.start();
	}

	// Clamp the width to 360-420dp; the height fits a 16:9 image plus 113dp.
	private void adjustAdSize(View adLayout) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int maxWidth = DisplayUtils.dpToPx(this, 420);
		int minWidth = DisplayUtils.dpToPx(this, 360);
		if (width < minWidth) {
			width = minWidth;
		} else if (width > maxWidth) {
			width = maxWidth;
		}
		// For example, at 1 px per dp on a 480 px wide screen the width clamps to 420, and the
		// height is (420 − 10) × 9 / 16 = 230 (integer division) + 113 = 343.
		int height = ((width - DisplayUtils.dpToPx(this, 10)) * 9 / 16) + DisplayUtils.dpToPx(this, 113);
		ViewGroup.LayoutParams params = adLayout.getLayoutParams();
		params.width = width;
		params.height = height;
		adLayout.requestLayout();
	}

	@Override
	public final Context getViewContext() {
		return this;
	}
}
