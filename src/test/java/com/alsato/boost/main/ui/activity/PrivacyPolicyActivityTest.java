/*
 * Tests the URL the privacy policy screen loads, read back as the WebView shadow's last loaded
 * URL. The URL carries language and region query parameters from the configured locale plus an
 * embedded display mode, and an "anchor" extra, when given, is appended as the fragment. The title
 * bar text is checked too.
 */
package com.alsato.boost.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.welvelix.apphider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    @Config(qualifiers = "fr-rCA")
    public void opensThePolicyForTheLocaleWithTheTitleBar() {
        // Started the way MoreFragment and SettingsActivity start it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyPolicyActivity.class);
        ActivityController<PrivacyPolicyActivity> controller =
                Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup();
        PrivacyPolicyActivity activity = controller.get();

        WebView webView = activity.findViewById(R.id.web_view);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.contains("?lan=fr&rg=ca&display_mode=embeddedview"));
        // Without an anchor extra, the URL carries no fragment.
        assertTrue(url, !url.contains("#"));

        TextView title = activity.findViewById(R.id.title_bar).findViewById(R.id.th_tv_title);
        assertEquals(activity.getString(R.string.title_privacy_policy), title.getText().toString());
    }

    @Test
    public void appendsTheAnchorAsFragment() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyPolicyActivity.class)
                .putExtra("anchor", "data");
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.web_view);
        // Anchor "data" becomes "#data" after display_mode, so the fragment follows the whole
        // query.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("&display_mode=embeddedview#data"));
    }
}
