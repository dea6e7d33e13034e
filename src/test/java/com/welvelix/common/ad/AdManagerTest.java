/*
 * Drives AdManager through the same calls the app's screens make, with ads started the way the app
 * starts them: the @Before step initialises remote config, whose ready callback runs
 * AdsInitializer. Each load test then idles the main looper so that callbacks posted during
 * loading are delivered before the asserts, and it expects the load to end in an error rather than
 * a fill. The last test writes config values directly and checks that a disabled slot, or ads
 * switched off as a whole, yield no presenter.
 */
package com.welvelix.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alsato.boost.application.startup.AdsInitializer;
import com.welvelix.common.ad.model.AdPlacement;
import com.welvelix.common.ad.presenter.AdPresenterType;
import com.welvelix.common.ad.presenter.InterstitialAdPresenter;
import com.welvelix.common.ad.presenter.NativeAdPresenter;
import com.welvelix.common.ad.presenter.listener.NativeAdListener;
import com.welvelix.common.ad.provider.AdSource;
import com.welvelix.common.config.ConfigManager;
import com.welvelix.common.remoteconfig.FrcHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void startAdsAsTheAppDoes() {
        // onReady fires before init returns, as FrcHelperTest asserts, so ads are set up before
        // each test body runs.
        FrcHelper.init(new FrcHelper.Callback() {
            @Override
            public void onReady() {
                new AdsInitializer().onRemoteConfigReady(application);
            }

            @Override
            public void onRefresh() {
            }
        });
    }

    @Test
    public void nativeSlotReportsNoFillAndStaysEmpty() {
        // As ChargeMonitorActivity asks for its slot.
        NativeAdPresenter presenter = AdManager.getInstance().createNativeAdPresenter(application, "NB_ChargeMonitor");
        assertNotNull(presenter);
        // One-element arrays let the anonymous listener count its calls, since it can only capture
        // effectively final locals.
        final int[] errors = new int[1];
        final int[] loads = new int[1];
        presenter.adCallback = new NativeAdListener() {
            @Override
            public void onAdLoaded(String type) {
                loads[0]++;
            }

            @Override
            public void onAdError() {
                errors[0]++;
            }
        };
        presenter.loadAd(application);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, errors[0]);
        assertEquals(0, loads[0]);
        assertFalse(presenter.isLoaded());
    }

    @Test
    public void interstitialOfTheResultPageIsDroppedAfterNoFill() {
        // The steps TaskResultActivity.loadInterstitial takes for its exit interstitial.
        AdManager adManager = AdManager.getInstance();
        AdPlacement adPlacement = new AdPlacement("I_TaskResult", AdPresenterType.Interstitial);
        assertTrue(adManager.isAdPresenterEnabled(adPlacement.adPresenterStr));
        assertTrue(AdShowPolicy.shouldShow(adPlacement));
        InterstitialAdLoader adLoader = InterstitialAdLoader.getInstance(application);
        AdSource[] adSources = adManager.createAdSources(application, adPlacement);
        assertEquals(1, adSources.length);
        InterstitialAdPresenter adPresenter = adManager.adPresenterFactory.createInterstitialAdPresenter(application, adPlacement, adSources);
        // The callback is an inner class bound to this loader, so its failure handling acts on
        // this loader's own presenterMap.
        adPresenter.adPresenterCallback = adLoader.new AdPresenterCallback(adPlacement);
        adPresenter.loadAd(adLoader.context);
        // The entry is added after loadAd, as the activity does it; the failure is only delivered
        // when the looper idles, so the entry is already present when the failure removes it.
        adLoader.presenterMap.put(adPlacement.adPresenterKey, adPresenter);

        shadowOf(Looper.getMainLooper()).idle();

        assertNull(adLoader.presenterMap.get(adPlacement.adPresenterKey));
        assertFalse(adLoader.isAdLoaded(adPlacement));
    }

    @Test
    public void slotsTurnedOffInTheRemoteConfigGetNoPresenter() throws Exception {
        ConfigManager.getInstance().setValues(new JSONObject().put("Ads",
                new JSONObject().put("Placements", new JSONObject().put("NB_AutoBoost", new JSONObject().put("Enabled", false)))));

        assertNull(AdManager.getInstance().createAdPresenter(application, "NB_AutoBoost"));
        assertNotNull(AdManager.getInstance().createAdPresenter(application, "NB_OneTapBoost"));

        // Turning off the Active flag of the "Ads" section refuses even the slot that got a
        // presenter above.
        ConfigManager.getInstance().setValues(new JSONObject().put("Ads", new JSONObject().put("Active", false)));

        assertNull(AdManager.getInstance().createNativeAdPresenter(application, "NB_OneTapBoost"));
    }
}
