/*
 * Shows a native ad inside a result card and keeps the card hidden until an ad has loaded. The
 * constructor inflates the layout and keeps its ad container and a remove-ads button. start()
 * reads the presenter id from the card data, sets the button's visibility from remote config, then
 * creates and loads a new presenter. That presenter's load callback reveals the card and shows the
 * ad in the container. Both stop() and each new start() destroy the current presenter.
 */
package com.alsato.boost.common.taskresult.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.common.taskresult.data.TaskResultHeaderItem;
import com.welvelix.apphider.R;
import com.welvelix.common.ad.AdConfig;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.NativeAdPresenter;
import com.welvelix.common.ad.presenter.listener.NativeAdListener;
import com.welvelix.common.config.ConfigObject;
import com.welvelix.common.ThLogger;

public class AdResultView extends ResultCard<TaskResultHeaderItem> {
    static final ThLogger LOG = ThLogger.forClass(AdResultView.class);

    NativeAdPresenter adPresenter;
    Context context;
    ViewGroup container;
    private View removeAdsButton;

    public AdResultView(Context context) {
        super(context);

        this.context = context;

        View resultAdView = View.inflate(this.context, R.layout.h0, null);

        this.container = resultAdView.findViewById(R.id.vr);

        removeAdsButton = resultAdView.findViewById(R.id.mm);
        removeAdsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        removeAdsButton.setVisibility(View.GONE);

        addView(resultAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public final void stop() {
        if (adPresenter != null) {
            adPresenter.destroy(context);
        }
    }

    @Override
    public final void start() {
        // Hidden first, so the card takes no space unless onAdLoaded later reveals it.
        setVisibility(GONE);

        // Each start() destroys the presenter it is about to replace before creating a new one.
        if (adPresenter != null) {
            adPresenter.destroy(context);
        }

        TaskResultHeaderItem data = getData();
        // setData must run before start(), because the presenter id comes from the data.
        if (data == null) {
            throw new IllegalStateException("Data isn't set.");
        }

        ConfigObject config = AdConfig.getRemoteConfig();
        // Without a remote config the button stays hidden.
        boolean showRemoveAdsButton = config != null && config.getBoolean(new String[]{"ShowRemoveAdsButton", data.adPresenterId});
        removeAdsButton.setVisibility(showRemoveAdsButton ? View.VISIBLE : View.GONE);

        adPresenter = AdManager.getInstance().createNativeAdPresenter(context, data.adPresenterId);
        if (adPresenter != null) {
            adPresenter.callback = new NativeAdListener() {
                @Override
                public void onAdLoaded(String s) {
                    // Skips showing the ad when the hosting activity is already finishing.
                    if (context instanceof Activity && ((Activity) context).isFinishing()) {
                        return;
                    }

                    // showNativeAd
                    if (adPresenter != null) {
                        setVisibility(View.VISIBLE);
                        // The cast requires the card to have been built with an Activity context.
                        adPresenter.showAd((Activity) context, container);
                    } else {
                        LOG.logDebug("mAdPresenter is null");
                    }
                }

                @Override
                public void onAdError() {
                    LOG.logDebug("==> onAdError");
                }
            };

            adPresenter.loadAd(context);
        }
    }
}
