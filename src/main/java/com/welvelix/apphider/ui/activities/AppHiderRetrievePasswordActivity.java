/*
 * Lets the user choose how a lost password is recovered, by an email address or by a security
 * question and answer, and saves that choice in AppPreferences. onCreate wires the title bar, an
 * optional prompt taken from the "Prompt" intent extra, a spinner that switches between the two
 * input layouts, and a confirm button. The button validates the input, stores the method and its
 * data, starts the backup service and finishes with RESULT_OK. methodChoice is the shared state:
 * the spinner writes it, the confirm button reads it, and onSaveInstanceState carries it across
 * recreation. The nested dialog fragments report bad input and let the user pick a question from a
 * string array.
 */
package com.welvelix.apphider.ui.activities;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.apphider.apps.BackupHelper;
import com.welvelix.apphider.apps.LockState;
import com.welvelix.apphider.auth.AccountUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AppHiderRetrievePasswordActivity extends ExitOnStopActivity {

    private static final ThLogger log = ThLogger.create("AppHiderRetrievePasswordActivity");

    private Spinner methodSpinner;
    // 0: retrieve by email, 1: retrieve by security question
    int methodChoice;

    ViewGroup emailLayout;

    ViewGroup questionLayout;
    TextView questionText;
    EditText answerEdit;
    EditText emailEdit;

    /**
     * Created in onCreate. Its context field is passed to every preference read and write here,
     * and isRecoveryConfigured decides how the back button behaves.
     */
    LockState retrieveHelper;

    /**
     * Counts back presses while no recovery method is configured. The first press only warns; a
     * later press exits.
     */
    private int backPressCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a9);

        retrieveHelper = new LockState(this);

        TitleBar titleBar = (TitleBar) findViewById(R.id.rc);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.u7)
                .setOnBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                })
                .setElevation(0.0F)
                .apply();

        //initialize the prompt bar
        String prompt = getIntent().getStringExtra("Prompt");
        TextView promptBarView = (TextView) findViewById(R.id.uo);
        // The prompt bar is hidden when the extra is missing or empty and shown with its text
        // otherwise.
        if (TextUtils.isEmpty(prompt)) {
            promptBarView.setVisibility(View.GONE);
        } else {
            promptBarView.setVisibility(View.VISIBLE);
            promptBarView.setText(prompt);
        }

        methodSpinner = (Spinner) findViewById(R.id.p2);

        // The layouts and emailEdit touched by this callback are assigned further down in
        // onCreate, so the callback must not run before onCreate completes.
        methodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions other than 0 and 1 leave methodChoice unchanged. Both layouts are
                // still hidden below, so in that case neither is shown.
                if (position == 0) {
                    methodChoice = 0;
                } else if (position == 1) {
                    methodChoice = 1;
                }

                // Both layouts are hidden first, so that for a choice of 0 or 1 exactly one of
                // them ends up visible.
                emailLayout.setVisibility(View.GONE);
                questionLayout.setVisibility(View.GONE);

                if (methodChoice == 0) {
                    emailLayout.setVisibility(View.VISIBLE);
                    emailEdit.requestFocus();
                } else if (methodChoice == 1) {
                    questionLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        emailLayout = (LinearLayout) findViewById(R.id.kc);
        questionLayout = (LinearLayout) findViewById(R.id.km);
        questionText = (TextView) findViewById(R.id.es);
        answerEdit = (EditText) findViewById(R.id.en);

        Button confirmButton = (Button) findViewById(R.id.cc);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ok stays false whenever an error dialog is shown, which keeps the user on this
                // screen with the input intact.
                boolean ok = false;

                // For email, AccountUtils.isValidEmail decides, and a rejected address shows
                // IncorrectEmailFormatDialog. For the question method, an empty question or an
                // empty answer shows IncorrectQAndADialog. Every other case, including a question
                // with both fields filled, falls to ok = true.
                if (methodChoice == 0) {
                    String email = emailEdit.getText().toString();
                    if (!AccountUtils.isValidEmail(email)) {
                        IncorrectEmailFormatDialog.newInstance().show(getSupportFragmentManager(), "IncorrectEmailFormatDialogFragment");
                    } else {
                        ok = true;
                    }
                } else if (methodChoice == 1
                        && (questionText.getText().length() <= 0 || answerEdit.getText().length() <= 0)) {
                    IncorrectQAndADialog.newInstance().show(getSupportFragmentManager(), "IncorrectQAndADialogFragment");
                } else {
                    ok = true;
                }

                if (ok) {
                    // The method is stored first, then only the data for that method. Values saved
                    // earlier for the other method are left untouched.
                    AppPreferences.setPasswordRetrieveMethod(retrieveHelper.context, methodChoice);

                    if (methodChoice == 0) {
                        String email = emailEdit.getText().toString();
                        AppPreferences.setAuthenticationEmail(retrieveHelper.context, email);
                    } else if (methodChoice == 1) {
                        AppPreferences.setPasswordRetrieveQuestion(retrieveHelper.context, questionText.getText().toString());
                        AppPreferences.setPasswordRetrieveAnswer(retrieveHelper.context, answerEdit.getText().toString());
                    }

                    // The backup service is started only after all recovery preferences have been
                    // written.
                    BackupHelper.getInstance();
                    BackupHelper.startBackupService(AppHiderRetrievePasswordActivity.this);

                    // RESULT_OK lets a caller that used startActivityForResult know that recovery
                    // settings were saved.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        emailEdit = (EditText) findViewById(R.id.ep);

        // On recreation only methodChoice is read from the bundle. The preference-based setup of
        // the email, question and answer fields runs only on a fresh start.
        if (savedInstanceState != null) {
            methodChoice = savedInstanceState.getInt("MethodChoice");
        } else {
            String email = AppPreferences.getAuthenticationEmail(retrieveHelper.context);
            // When no email is saved, the first Google account name is used; with two accounts,
            // the first one fills the field. With no accounts the field stays empty.
            if (TextUtils.isEmpty(email)) {
                Account[] googleAccounts = AccountUtils.getGoogleAccounts(this);
                if (googleAccounts.length > 0) {
                    email = googleAccounts[0].name;
                }
            }

            emailEdit.setText(email);

            String question = AppPreferences.getPasswordRetrieveQuestion(retrieveHelper.context);

            // With no saved question, the first entry of the security question array is shown, so
            // that array must have at least one entry.
            if (TextUtils.isEmpty(question)) {
                String[] choice = getSecurityQuestions(this);
                question = choice[0];
            }
            questionText.setText(question);
            answerEdit.setText(AppPreferences.getPasswordRetrieveAnswer(retrieveHelper.context));
            methodChoice = AppPreferences.getPasswordRetrieveMethod(retrieveHelper.context);
        }
        // Opens ChooseQuestionsDialog, which replaces the shown question and clears the answer.
        findViewById(R.id.x0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseQuestionsDialog.newInstance().showSafely(AppHiderRetrievePasswordActivity.this, "ChooseQuestionsDialogFragment");
            }
        });

        // Moving the spinner to the stored method lets its listener show the matching layout.
        // Values other than 0 and 1 leave the spinner where it is.
        if (methodChoice == 0) {
            methodSpinner.setSelection(0);
        } else if (methodChoice == 1) {
            methodSpinner.setSelection(1);
        }
    }

    @Override
    public void onBackPressed() {
        // If recovery is already configured, back exits at once. Otherwise the first press shows a
        // toast and increments backPressCount, and the next press exits. The counter is never
        // reset, so after one warning every later press exits.
        if (retrieveHelper.isRecoveryConfigured()) {
            finish();
        } else {
            if (backPressCount == 0) {
                Toast.makeText(this, getString(R.string.y0), Toast.LENGTH_SHORT).show();
                backPressCount++;
            } else {
                finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under "MethodChoice", the same key onCreate reads back.
        savedInstanceState.putInt("MethodChoice", methodChoice);
    }

    /**
     * Shows a single message with one button that has no click handler attached.
     */
    public static final class IncorrectEmailFormatDialog extends BaseDialogFragment {

        public static IncorrectEmailFormatDialog newInstance() {
            return new IncorrectEmailFormatDialog();
        }

        @Override
        public final Dialog onCreateDialog() {
            Builder builder = new Builder(getContext());
            builder.messageResId = R.string.gu;
            return builder.setPositiveButton(R.string.qt, (DialogInterface.OnClickListener) null).create();
        }
    }

    public static final class IncorrectQAndADialog extends BaseDialogFragment {

        public static IncorrectQAndADialog newInstance() {
            return new IncorrectQAndADialog();
        }

        @Override
        public final Dialog onCreateDialog() {
            Builder builder = new Builder(getContext());
            builder.messageResId = R.string.h4;
            return builder.setPositiveButton(R.string.qt, (DialogInterface.OnClickListener) null).create();
        }
    }

    /**
     * Questions come from a string array resource. Callers index it directly, and onCreate reads
     * choice[0].
     */
    private static String[] getSecurityQuestions(Context context) {
        return context.getResources().getStringArray(R.array.h);
    }

    public static final class ChooseQuestionsDialog extends BaseDialogFragment<AppHiderRetrievePasswordActivity> {
        public static ChooseQuestionsDialog newInstance() {
            return new ChooseQuestionsDialog();
        }

        @Override
        public final Dialog onCreateDialog() {
            final String[] choice = getSecurityQuestions(getContext());

            final List<ListItem> items = new ArrayList<>(choice.length);
            AppHiderRetrievePasswordActivity host = getHostActivity();
            // The question currently shown on the host decides which row is checked. With no host
            // or an empty question, row 0 is checked. If the text equals the third option, only
            // item 2 is checked.
            String current = host != null ? host.questionText.getText().toString() : null;
            int i = 0;
            for (String option : choice) {
                ListItem item = new ListItem(i, option);
                item.checked = TextUtils.isEmpty(current) ? (i == 0) : option.equals(current);
                items.add(item);
                i++;
            }

            return new Builder(getContext())
                    .setTitle(R.string.s8)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity is looked up at click time, and the update is skipped
                            // when the fragment is detached. The answer is cleared because it
                            // belonged to the previous question.
                            AppHiderRetrievePasswordActivity activity = (AppHiderRetrievePasswordActivity) getActivity();
                            if (activity != null) {
                                String question = items.get(which).label.toString();
                                activity.questionText.setText(question);
                                activity.answerEdit.requestFocus();
                                activity.answerEdit.setText(null);
                            }

                            dismiss();
                        }
                    })
                    .create();
        }
    }
}
