/*
 * Shows the lock settings list and routes each row to its action: choosing or changing the PIN,
 * opening password recovery, turning the lock off, and switching fingerprint unlock. refreshItems
 * rebuilds the whole list from LockState and preferences after each state change, so the
 * change-password and fingerprint rows appear only while a lock is configured. Two listener fields
 * dispatch on item ids 11 to 14. onActivityResult handles the returned request codes, rebuilding
 * the list and prompting for recovery setup after a new PIN is saved.
 */
package com.welvelix.apphider.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.common.ConfigManager;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.apphider.apps.BackupHelper;
import com.welvelix.apphider.apps.LockState;
import com.welvelix.apphider.ui.dialog.RetrievePasswordDialogFragment;
import com.welvelix.common.activity.BaseActivity;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkListEvents;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ClickableThinkItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AppHiderSecuritySettingActivity extends ExitOnStopActivity {

    /**
     * Id 12 opens the PIN screen for a result under request code 20, which onActivityResult
     * handles. Id 13 opens the recovery screen without expecting a result.
     */
    private final ThinkListEvents.ThinkItemClickListener itemClickListener = new ThinkListEvents.ThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int id) {
            switch (id) {
                case 12: {
                    Intent intent = new Intent(AppHiderSecuritySettingActivity.this, AppHiderChooseLockPinActivity.class);
                    startActivityForResult(intent, 20);
                    break;
                }
                case 13: {
                    Intent intent = new Intent(AppHiderSecuritySettingActivity.this, AppHiderRetrievePasswordActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    private final ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicked(int id, boolean setOn) {
            switch (id) {
                case 11: {
                    if (!setOn) {
                        Intent intent = new Intent(AppHiderSecuritySettingActivity.this, AppHiderChooseLockPinActivity.class);
                        startActivityForResult(intent, 20);
                        return false;
                    } else {
                        LockState h = new LockState(AppHiderSecuritySettingActivity.this);
                        h.resetLock();
                        BackupHelper.getInstance();
                        BackupHelper.startBackupService(AppHiderSecuritySettingActivity.this);
                        refreshItems();
                        return false;
                    }
                }
            }

            return true;
        }

        @Override
        public void onToggleButtonSwitched(int id, boolean isOn) {
            // Only id 14 stores a value: the fingerprint unlock flag, written as the switch
            // reports it.
            switch (id) {
                case 14:
                    AppPreferences.setFingerprintUnlockEnabled(AppHiderSecuritySettingActivity.this, isOn);
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_);

        TitleBar titleBar = (TitleBar) findViewById(R.id.rc);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.u6)
                .setOnBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setElevation(0.0F)
                .apply();

        refreshItems();
    }

    private void refreshItems() {
        List<ThinkItem> items = new ArrayList<>();
        // LockState is read fresh on every rebuild so the rows match the current lock setup.
        LockState h = new LockState(getApplicationContext());
        boolean isLockConfigured = h.isLockConfigured();

        ToggleItem togglePasswordLockItem = new ToggleItem(this, 11, getString(R.string.u6), isLockConfigured);
        togglePasswordLockItem.setToggleButtonClickListener(toggleListener);
        items.add(togglePasswordLockItem);

        // The change-password row exists only while a lock is configured.
        if (isLockConfigured) {
            ClickableThinkItem changePasswordItem = new ClickableThinkItem(this, 12, getString(R.string.u2));
            changePasswordItem.setComment(getString(R.string.tx));
            changePasswordItem.setThinkItemClickListener(itemClickListener);
            items.add(changePasswordItem);
        }

        ClickableThinkItem retrievePasswordItem = new ClickableThinkItem(this, 13, getString(R.string.u7));
        retrievePasswordItem.setComment(getString(R.string.u0));
        retrievePasswordItem.setThinkItemClickListener(itemClickListener);
        items.add(retrievePasswordItem);

        // The fingerprint row needs both a configured lock and ConfigManager reporting ready.
        // Otherwise the row is left out entirely rather than disabled.
        if (isLockConfigured) {
            if (ConfigManager.getInstance(this).isReady()) {
                ToggleItem fingerpintUnlockItem = new ToggleItem(this, 14, getString(R.string.nf), AppPreferences.isFingerprintUnlockEnabled(this));
                fingerpintUnlockItem.setToggleButtonClickListener(toggleListener);
                items.add(fingerpintUnlockItem);
            }
        }

        ThinkList thinkList = (ThinkList) findViewById(R.id.rp);
        // A new adapter replaces the previous one on each rebuild instead of updating the existing
        // items.
        ThinkListAdapter adapter = new ThinkListAdapter(items);
        thinkList.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request 20 go through handleActivityResult. On RESULT_OK the list is
        // rebuilt, and if no recovery method is set yet, RetrievePasswordDialogFragment reminds
        // the user to set one.
        if (requestCode == 20) {
            handleActivityResult(requestCode, resultCode, data, new BaseActivity.ActivityResultCallback() {
                @Override
                public void onResult(int resultCode) {
                    if (resultCode == Activity.RESULT_OK) {
                        refreshItems();

                        LockState h = new LockState(AppHiderSecuritySettingActivity.this.getApplicationContext());
                        if (!h.isRecoveryConfigured()) {
                            RetrievePasswordDialogFragment.newInstance().showSafely(AppHiderSecuritySettingActivity.this, "remind_set_retrieve_password_tip");
                        }
                    }
                }
            });
        } else if (requestCode == 22) {
            // A successful request 22 opens the PIN screen, so its result arrives again under
            // request 20.
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(AppHiderSecuritySettingActivity.this, AppHiderChooseLockPinActivity.class);
                startActivityForResult(intent, 20);
                return;
            }
        } else if (requestCode == 23) {
            // A successful request 23 opens the recovery screen without waiting for a result.
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(AppHiderSecuritySettingActivity.this, AppHiderRetrievePasswordActivity.class);
                startActivity(intent);
                return;
            }
        } else if (requestCode == 21) {
            // A successful request 21 does the same as turning the lock toggle in toggleListener:
            // it resets the lock, starts the backup service and rebuilds the list.
            if (resultCode == Activity.RESULT_OK) {
                LockState h = new LockState(AppHiderSecuritySettingActivity.this);
                h.resetLock();
                BackupHelper.getInstance();
                BackupHelper.startBackupService(AppHiderSecuritySettingActivity.this);
                refreshItems();
                return;
            }
        } else {
            // Only codes other than 20 to 23 reach super. Non-OK results for 21, 22 and 23 are
            // ignored here.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
