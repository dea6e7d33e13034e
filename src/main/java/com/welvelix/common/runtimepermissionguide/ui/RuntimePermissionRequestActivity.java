/*
 * One request per instance: onCreate reads the permissions from the intent and asks for any not
 * yet granted, onRequestPermissionsResult sorts the answers, and finishWithResult reports them.
 * The permissions field links these steps.
 */
package com.welvelix.common.runtimepermissionguide.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.welvelix.common.ThLogger;
import com.welvelix.common.runtimepermissionguide.business.RuntimePermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions in its intent and reports the answer: the result is RESULT_OK
 * when all are granted, and a broadcast of ACTION_PERMISSION_RESULT carries the permissions and
 * whether they were granted. A permission the user refused for good leads to the guide screen.
 */
public class RuntimePermissionRequestActivity extends AppCompatActivity {
    private static final ThLogger logger = ThLogger.create(RuntimePermissionRequestActivity.class.getSimpleName());
    private static final int REQUEST_CODE = 1;

    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(RuntimePermissionHelper.EXTRA_PERMISSIONS);
        // A request with nothing to ask for counts as granted and closes at once.
        if (permissions == null || permissions.length == 0) {
            finishWithResult(true);
            return;
        }
        // After a recreation, the earlier request is still pending, so it isn't repeated; the
        // activity waits for onRequestPermissionsResult.
        if (savedInstanceState == null) {
            if (RuntimePermissionHelper.hasPermissions(this, permissions)) {
                finishWithResult(true);
            } else {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to this activity's own request code are handled.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> deniedForGood = new ArrayList<>();
        // An empty result array, as when the request is interrupted, counts as not granted.
        boolean granted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // A denial with no rationale to show means the user chose not to be asked again,
                // so only the settings page can grant it.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    deniedForGood.add(permissions[i]);
                }
            }
        }
        logger.logDebug("Permissions granted: " + granted);
        // The guide opens only for such denials. It starts before finish, with this activity as
        // context, so no new-task flag is added.
        if (!granted && !deniedForGood.isEmpty()) {
            RuntimePermissionHelper.showGuide(this, deniedForGood.toArray(new String[0]));
        }
        finishWithResult(granted);
    }

    private void finishWithResult(boolean granted) {
        // The same intent serves as both broadcast and result; setPackage keeps the broadcast
        // inside this app.
        Intent result = new Intent(RuntimePermissionHelper.ACTION_PERMISSION_RESULT);
        result.setPackage(getPackageName());
        result.putExtra(RuntimePermissionHelper.EXTRA_PERMISSIONS, permissions);
        result.putExtra(RuntimePermissionHelper.EXTRA_GRANTED, granted);
        sendBroadcast(result);
        setResult(granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        finish();
    }
}
