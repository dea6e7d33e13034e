/*
 * Shows the privacy policy page in a WebView. The URL is built from the current locale's language
 * and country, and an optional "anchor" extra is added as a fragment. A SwipeRefreshLayout serves
 * only as a loading spinner, turned on and off by the WebViewClient page callbacks, and its pull
 * gesture is disabled. A load error on the main frame shows a toast and closes the screen. The
 * WebView is destroyed in onDestroy.
 */
package com.alsato.boost.main.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.ContextUtils;
import com.welvelix.common.ui.view.TitleBar;

import java.util.Locale;

public class PrivacyPolicyActivity extends ExitOnStopActivity {

    private static final ThLogger logger = ThLogger.forClass(PrivacyPolicyActivity.class);

    /**
     * Assigned only after loadUrl and the client are set up, so the client's callbacks depend on
     * arriving after onCreate has finished.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);

        TitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitle(TitleBar.TitleMode.View, R.string.title_privacy_policy);
        configure.setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        configure.apply();

        // 获取 WebView 并 loadUrl
        webView = findViewById(R.id.web_view);

        Locale locale = ContextUtils.getLocale();
        // Both locale parts are lowercased. For example, a French locale for Canada gives lan=fr
        // and rg=ca, and an anchor extra of "x" then adds "#x" at the end.
        String urlString = String.format("https://docs.vendor.example/doc/privacy/apphider/privacy_policy?lan=%s&rg=%s&display_mode=embeddedview",
                locale.getLanguage().toLowerCase(locale),
                locale.getCountry().toLowerCase(locale));
        String anchor = getIntent().getStringExtra("anchor");
        if (!TextUtils.isEmpty(anchor)) {
            urlString = urlString + "#" + anchor;
        }

        logger.logDebug("URL: " + urlString);
        webView.loadUrl(urlString);

        // 设置 WebView 属性
        WebSettings webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // With a wide viewport but without overview mode, the page is not zoomed out to fit the
        // screen width on load.
        webSettings.setLoadWithOverviewMode(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the spinner from the moment each page load starts.
                swipeRefreshLayout.setRefreshing(true);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A main-frame load error closes the screen after the toast, rather than leaving a
                // partial page.
                if (!request.isForMainFrame()) {
                    // Errors for images, scripts and other sub-resources are ignored and the page
                    // stays open.
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                //toast 失败
                Toast.makeText(PrivacyPolicyActivity.this,
                        getString(R.string.toast_load_failed), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Because the layout is disabled just below, a user pull cannot trigger this reload. The
        // setRefreshing calls from the client only show or hide the spinner and do not call this
        // listener.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        // 禁用下拉刷新
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources
                (R.color.refresh_progress_first, R.color.refresh_progress_second, R.color.refresh_progress_third, R.color.refresh_progress_fourth);
    }

    @Override
    public void onDestroy() {
        // Frees the WebView's resources and drops the reference before the superclass teardown.
        webView.destroy();
        webView = null;

        super.onDestroy();
    }
}
