/*
 * Lock screen that guards this app itself by filling in LockBaseActivity's hooks. It shows the
 * app's own launcher icon, exit simply finishes, and both a successful unlock and the open-main
 * hook start MainActivity with FLAG_ACTIVITY_NEW_TASK. handleUnlockSuccess returns true after
 * starting it.
 */
package com.welvelix.apphider.activities;

import android.content.Intent;

import com.welvelix.apphider.R;

/**
 * The activity for locking the app itself.
 * 
 */
public class SelfLockingActivity extends LockBaseActivity {
    
    @Override
    protected final void setupAppIcon() {
        iconView.setImageResource(R.mipmap.ic_launcher);
    }
    
    @Override
    protected final boolean handleUnlockSuccess() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        
        return true;
    }
    
    @Override
    protected final void handleExit() {
        finish();
    }
    
    @Override
    protected final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
