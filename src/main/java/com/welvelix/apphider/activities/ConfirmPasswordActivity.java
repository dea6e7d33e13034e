/*
 * Confirms the existing password through BasePasswordActivity, supplying the title, the header
 * text and the check itself. On a fresh start with no stored password hash, it returns RESULT_OK
 * and finishes without asking. A "title" extra can replace the default dialog title.
 */
package com.welvelix.apphider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.welvelix.apphider.R;
import com.welvelix.apphider.business.ActivityHelper;
import com.welvelix.apphider.business.AppPreferences;
import com.welvelix.apphider.business.PasswordChecker;

/**
 * Confirms the existing password. If no password has been set, it finishes at once with RESULT_OK.
 */
public class ConfirmPasswordActivity extends BasePasswordActivity {
    private Intent launchIntent;
    private ActivityHelper recoveryHelper;
    private PasswordChecker passwordChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recoveryHelper = new ActivityHelper(this);
        passwordChecker = new PasswordChecker(this);

        // Only on first creation: a null or empty stored hash means there is nothing to confirm.
        if(null == savedInstanceState){
            //当前的密码为空
            if(!(AppPreferences.getPasswordHash(passwordChecker.context) != null
                    && AppPreferences.getPasswordHash(passwordChecker.context).length() > 0)){
                //不需要验证密码
                setResult(RESULT_OK);
                finish();
            }
        }

        // Kept so getDialogTitle can read the optional "title" extra.
        launchIntent = getIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final String getDialogTitle() {

        if ((launchIntent != null) && launchIntent.getStringExtra("title") != null) {
            return launchIntent.getStringExtra("title");
        }

        return getString(R.string.lockpassword_confirm_your_pin_header);
    }

    @Override
    protected final String getHeaderText() {
        return getString(R.string.lockpassword_confirm_your_pin_header);
    }

    @Override
    protected final boolean checkPassword(String password) {
        // The entered password is checked by PasswordChecker against what it has stored.
        return passwordChecker.isPasswordCorrect(password);
    }
}
