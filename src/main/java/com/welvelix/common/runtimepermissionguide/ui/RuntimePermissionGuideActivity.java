package com.welvelix.common.runtimepermissionguide.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.welvelix.common.ThLogger;
import com.welvelix.common.runtimepermissionguide.business.RuntimePermissionHelper;

/**
 * Guide for runtime permissions the user refused for good: opens the app's system settings page,
 * where they can still be granted, and closes.
 */
public class RuntimePermissionGuideActivity extends AppCompatActivity {
    private static final ThLogger logger = ThLogger.create(RuntimePermissionGuideActivity.class.getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(RuntimePermissionHelper.EXTRA_PERMISSIONS);
        logger.logDebug("Guide for " + (permissions == null ? 0 : permissions.length) + " permissions");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        finish();
    }
}
