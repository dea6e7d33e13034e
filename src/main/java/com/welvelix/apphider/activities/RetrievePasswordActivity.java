/*
 * Lets the user choose how the PIN can be recovered: by email (methodChoice 0) or by a security
 * question and answer (1). It checks the input and stores it in AppPreferences. On a fresh start,
 * onCreate fills the fields from preferences and falls back to the first account from AccountUtils
 * when no email is stored; after recreation it restores only the chosen method. The spinner
 * listener keeps methodChoice current and shows the matching input group. Save runs checkSetting,
 * which shows an error dialog on bad input, and only then saveSetting. Back and home only show a
 * toast until ActivityHelper reports that a method is set.
 */
package com.welvelix.apphider.activities;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.apphider.R;
import com.welvelix.apphider.business.ActivityHelper;
import com.welvelix.apphider.business.AccountUtils;
import com.welvelix.apphider.business.AppPreferences;
import com.welvelix.apphider.business.BackupHost;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ThLogger;

/**
 * An activity for setting up how the PIN password can be retrieved.
 *
 */
public class RetrievePasswordActivity extends BaseActivity {
    
    private static final ThLogger log = ThLogger.getLogger("RetrievePasswordActivity");
    
    private Spinner methodSpinner; 
    ViewGroup emailLayout;
    ViewGroup questionLayout;
    EditText questionInput;
    EditText answerInput;
    EditText emailInput;
    
    /**
     * Its context is used for every AppPreferences call, and it answers isRetrieveMethodSet for
     * the back and home checks.
     */
    ActivityHelper settings;
    
    /**
     * 0 means email and 1 means question and answer. Any other value passes checkSetting without
     * checks, and saveSetting then stores only the method.
     */
    int methodChoice;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_retrieve_password);
        
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        
        android.support.v7.app.a_2 actionBar = b().a();
        if (actionBar != null) {
            actionBar.a(true);
            actionBar.a();
            actionBar.a(R.string.setting_title_retrieve_pin);
        }
        
        settings = new ActivityHelper(this);
        
        // An optional message from the caller, shown above the form only when it is non-empty.
        String promptMsg = getIntent().getStringExtra("Prompt");
        
        b().a().a(true);
        b().a().a(R.string.title_found_password_back_method);

        final TextView promptView = (TextView) findViewById(R.id.tv_prompt);
        if (TextUtils.isEmpty(promptMsg)) {
            promptView.setVisibility(View.GONE);
        } else {
            promptView.setVisibility(View.VISIBLE);
            promptView.setText(promptMsg);
        }

        methodSpinner = (Spinner) findViewById(R.id.sp_password_retrieve_method);
        methodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Spinner positions other than 0 and 1 leave methodChoice unchanged.
                if (position == 0)
                    methodChoice = 0;
                else if (position == 1)
                    methodChoice = 1;
                
                // Both groups are hidden first, so exactly one shows for 0 or 1 and neither shows
                // for any other value.
                emailLayout.setVisibility(View.GONE);
                questionLayout.setVisibility(View.GONE);
                if (methodChoice == 0) {
                    emailLayout.setVisibility(View.VISIBLE);
                    emailInput.requestFocus();
                } else if (methodChoice == 1) {
                    questionLayout.setVisibility(View.VISIBLE);
                    questionInput.requestFocus();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        questionLayout = (LinearLayout) findViewById(R.id.ll_question_and_answer);
        questionInput = (EditText) findViewById(R.id.et_question);
        answerInput = (EditText) findViewById(R.id.et_answer);
        
        Button saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (checkSetting())
                    saveSetting();
            }
        });
        emailInput = (EditText) findViewById(R.id.et_email);
        
        // After recreation only the method comes from the bundle; the fields are not reloaded from
        // preferences.
        if (savedInstanceState != null) {
            methodChoice = savedInstanceState.getInt("MethodChoice");
        } else {
            String email = AppPreferences.getRetrieveEmail(settings.context);
            if (TextUtils.isEmpty(email)) {
                // With no stored email, the first account's name is suggested; the field stays
                // empty when there are no accounts.
                Account[] accounts = AccountUtils.getAccounts(this);
                if (accounts.length > 0) {
                    email = accounts[0].name;
                }
            }
            emailInput.setText(email);
            
            questionInput.setText(AppPreferences.getSecurityQuestion(settings.context));
            answerInput.setText(AppPreferences.getSecurityAnswer(settings.context));
            methodChoice = AppPreferences.getPasswordRetrieveMethod(settings.context);
        }

        // Selecting the spinner position fires the listener above, which shows the matching input
        // group.
        if (methodChoice == 0)
            methodSpinner.setSelection(0);
        else if (methodChoice == 1)
            methodSpinner.setSelection(1);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // Home closes the screen only once a method is set; otherwise it shows a toast and
                // falls through to super.
                if (settings.isRetrieveMethodSet()) {
                    finish();
                    return true;
                }
                Toast.makeText(this, getString(R.string.toast_set_retrieve_method), Toast.LENGTH_SHORT)
                    .show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only finishes the activity once a method is set and
        // otherwise just shows the toast.
        if (settings.isRetrieveMethodSet()) {
            finish();
        } else {
            Toast.makeText(this, getString(R.string.toast_set_retrieve_method), Toast.LENGTH_SHORT)
                .show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the method is saved; the inputs are not written to the bundle here.
        outState.putInt("MethodChoice", methodChoice);
    }
    
    /**
     * Checks the input for the current method, shows an error dialog and returns false when it is
     * invalid. Example: method 1 with an empty answer shows QuestionErrorDialog and returns false.
     */
    private boolean checkSetting() {
        
        boolean bCanSave = false;
        if (methodChoice == 0) {
            final String email = emailInput.getText().toString();
            if (!AccountUtils.isValidEmail(email)) {
                EmailErrorDialog dialog = EmailErrorDialog.newInstance();
                dialog.show(getSupportFragmentManager(), "IncorrectEmailFormatDialogFragment");
            } else
                bCanSave = true;
        } else if (methodChoice == 1) {
            // Only empty text fails here; a question or answer made only of spaces passes.
            if (questionInput.getText().length() <= 0
                    || answerInput.getText().length() <= 0) {
                QuestionErrorDialog dialog = QuestionErrorDialog.newInstance();
                dialog.show(getSupportFragmentManager(), "IncorrectQAndADialogFragment");
            } else {
                bCanSave = true;
            }
        } else {
            bCanSave = true;
        }
        
        return bCanSave;
    }

    private void saveSetting() {
        // The method is saved first, then only that method's fields; the other method's stored
        // values are left as they were.
        AppPreferences.setPasswordRetrieveMethod(settings.context, methodChoice);
        if (methodChoice == 0) {
            final String email = emailInput.getText().toString();
            AppPreferences.setRetrieveEmail(settings.context, email);
        } else if (methodChoice == 1) {
            final String question = questionInput.getText().toString();
            AppPreferences.setSecurityQuestion(settings.context, question);
            final String answer = answerInput.getText().toString();
            AppPreferences.setSecurityAnswer(settings.context, answer);
        }
        
        // Start the backup service.
        startService(new Intent(this, BackupHost.BackupService.class));
        
        // RESULT_OK tells the caller the retrieve method was saved.
        setResult(RESULT_OK);
        finish();
    }
    
    /**
     * Shown by checkSetting when the question or the answer is empty.
     */
    public static final class QuestionErrorDialog extends BaseDialogFragment {
        
        public static QuestionErrorDialog newInstance() {
            return new QuestionErrorDialog();
        }
        
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseDialogFragment.AlertDialogBuilder builder = new BaseDialogFragment.AlertDialogBuilder(
                    getContext());
            builder.contentResId = R.string.dialog_content_set_question_error;
            return builder.setPositiveButton(R.string.ok, null).create();
        }
    }
    
    /**
     * Shown by checkSetting when AccountUtils rejects the entered email.
     */
    public static final class EmailErrorDialog extends BaseDialogFragment {
        
        public static EmailErrorDialog newInstance() {
            return new EmailErrorDialog();
        }
        
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            BaseDialogFragment.AlertDialogBuilder builder = new BaseDialogFragment.AlertDialogBuilder(getContext());
            builder.contentResId = R.string.dialog_content_email_format_error;
            return builder.setPositiveButton(R.string.ok, null).create();
        }
    }
}
