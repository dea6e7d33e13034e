package com.welvelix.common.activity;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities. It keeps the theme settings views read (see
 * {@link ThemeConfig}) and hands activity results to callbacks only while the activity is in the
 * foreground: a result that arrives while the activity is paused (results are delivered before
 * onResume) is kept and handed over in onResume, so a callback may show a dialog safely.
 */
public class BaseActivity extends AppCompatActivity {
    public final ThemeConfig themeConfig = new ThemeConfig();
    protected boolean paused = true;
    private final List<Runnable> pendingResults = new ArrayList<>();

    public interface ActivityResultCallback {
        void onResult(int resultCode);
    }

    public static final class ThemeConfig {
        /** True when the theme draws the content under a translucent status bar. */
        public boolean translucentStatusBar;
    }

    public void handleActivityResult(int requestCode, final int resultCode, Intent data,
                                     final ActivityResultCallback callback) {
        if (callback == null) {
            return;
        }
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                callback.onResult(resultCode);
            }
        };
        if (paused) {
            pendingResults.add(delivery);
        } else {
            delivery.run();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        List<Runnable> results = new ArrayList<>(pendingResults);
        pendingResults.clear();
        for (Runnable result : results) {
            result.run();
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }
}
