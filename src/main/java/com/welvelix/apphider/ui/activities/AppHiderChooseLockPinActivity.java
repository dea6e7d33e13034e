/*
 * Collects a new PIN through the PinCodeActivity flow. When a PIN is set, it is stored with
 * PatternPasswordUtils.setPattern and a backup is then started through
 * BackupHelper.startBackupService, after the stored value has changed.
 */
package com.welvelix.apphider.ui.activities;

import android.os.Bundle;

import com.alsato.boost.common.ui.activity.PinCodeActivity;
import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.BackupHelper;
import com.welvelix.apphider.apps.PatternPasswordUtils;

public class AppHiderChooseLockPinActivity extends PinCodeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.w5);
    }

    @Override
    public final void onPinSet(String pin) {
        PatternPasswordUtils.setPattern(getApplicationContext(), pin);

        BackupHelper.getInstance();
        BackupHelper.startBackupService(this);
    }
}
