/*
 * Locks access behind a PIN and offers two recovery routes from the title-bar back button.
 * checkPin compares the input with the stored pattern, and onTitleBarBack opens either an email
 * dialog or a security-question dialog depending on the saved retrieve method. In the email route,
 * the send button builds a SendMailTask with a fresh code; only after the mail succeeds does the
 * task store that code and a ten-minute deadline, which verifyCode then checks. Either successful
 * route opens AppHiderChooseLockPinActivity with request code 20 so a new PIN can be set.
 */
package com.welvelix.apphider.ui.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alsato.boost.common.ui.activity.PinInputActivity;
import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.apphider.apps.AuthMailSender;
import com.welvelix.apphider.apps.LockState;
import com.welvelix.apphider.apps.PatternPasswordUtils;
import com.welvelix.apphider.apps.UnusedHolder;
import com.welvelix.common.CryptoUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.text.DecimalFormat;

public class AppHiderConfirmLockPinActivity extends PinInputActivity {

    private static final ThLogger logger = ThLogger.create("AppHiderConfirmLockPinActivity");

    /**
     * Created in onCreate from the application context. The dialogs reach preferences through its
     * context, so they assume the activity has already been created.
     */
    LockState lockHelper;
    private UnusedHolder pinSettings = new UnusedHolder();
    /**
     * The mail task currently running, if any; kept so onDestroy can cancel it.
     */
    AppHiderConfirmLockPinActivity.SendMailTask sendMailTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lockHelper = new LockState(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending send and keeps onPostExecute from running against a destroyed
        // activity; the task also holds the activity only weakly.
        if (sendMailTask != null) {
            sendMailTask.cancel(true);
            sendMailTask = null;
        }
    }

    @Override
    public final String getDescription() {
        return getString(R.string.w5);
    }

    @Override
    public final boolean isFingerprintEnabled() {
        return AppPreferences.isFingerprintUnlockEnabled(this);
    }

    @Override
    public final boolean checkPin(String pin) {
        return PatternPasswordUtils.checkPattern(this, pin);
    }

    @Override
    public final boolean showBackButton() {
        // The back button, which starts recovery, is shown only when LockState reports that
        // recovery is set up.
        return new LockState(getApplicationContext()).isRecoveryConfigured();
    }

    public boolean verifyCode(String codeStr) {
        // Expiry is checked first: after a failed send the deadline is 0, so any code is refused.
        // The typed text is then parsed as an int, so leading zeros are ignored: a mailed code
        // 000042 matches typed 000042 or 42. Non-numeric input returns false.
        if (System.currentTimeMillis() > AppPreferences.getAuthenticationCodeDeadline(lockHelper.context)) {
            return false;
        }
        try {
            int code = Integer.parseInt(codeStr);
            int savedCode = AppPreferences.getAuthenticationCode(lockHelper.context);
            if (code == savedCode) {
                return true;
            }
        } catch (NumberFormatException ignored) {
        }
        return false;
    }

    @Override
    public final void onTitleBarBack() {
        // Method 0 opens the email dialog and 1 the security question; any other value opens
        // nothing.
        int method = AppPreferences.getPasswordRetrieveMethod(lockHelper.context);
        if (method == 0) {
            EmailAuthDialog.newInstance(
                    AppPreferences.getAuthenticationEmail(lockHelper.context))
                    .show(getSupportFragmentManager(),
                            "authEmailDialog");
        } else if (method == 1) {
            SecurityQuestionDialog.newInstance(
                    AppPreferences.getPasswordRetrieveQuestion(lockHelper.context))
                    .show(getSupportFragmentManager(),
                            "QAndADialogFragment");
        }
    }

    public static final class EmailAuthDialog extends BaseDialogFragment {
        public static EmailAuthDialog newInstance(String email) {
            EmailAuthDialog instance = new EmailAuthDialog();
            Bundle args = new Bundle();
            args.putString("emailAddress", email);

            instance.setArguments(args);
            return instance;
        }

        @Override
        public final Dialog createDialog() {
            // The address passed in is only displayed; the send button reads it again from
            // preferences.
            final View dialogView = View.inflate(getContext(), R.layout.cn, null);

            final TextView emailView = (TextView) dialogView.findViewById(R.id.tf);
            if (getArguments() != null) {
                emailView.setText(getArguments().getString("emailAddress"));
            }

            Button sendBtn = (Button) dialogView.findViewById(R.id.ce);
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) {
                        return;
                    }
                    AppHiderConfirmLockPinActivity activity = (AppHiderConfirmLockPinActivity) getActivity();

                    // nextInt(1000000) gives 0 to 999999, which is later padded to six digits in
                    // the mail. Each press makes a new code and a new task, replacing the
                    // activity's reference to the older one.
                    int randomCode = new SecureRandom().nextInt(1000000);
                    activity.sendMailTask = new AppHiderConfirmLockPinActivity.SendMailTask(
                            activity, randomCode);
                    String email = AppPreferences.getAuthenticationEmail(activity.lockHelper.context);
                    activity.sendMailTask.execute(email);
                }
            });

            final Button confirmBtn = (Button) dialogView.findViewById(R.id.cm);
            // Confirm stays disabled until the watcher below sees at least three characters.
            confirmBtn.setEnabled(false);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHiderConfirmLockPinActivity activity = (AppHiderConfirmLockPinActivity) getActivity();
                    if (activity == null) {
                        return;
                    }

                    EditText codeEdit = (EditText) dialogView.findViewById(R.id.eo);
                    String text = codeEdit.getText().toString();
                    boolean verified = activity.verifyCode(text);
                    // A wrong or expired code shakes the input and keeps the dialog open.
                    if (!verified) {
                        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.aa);
                        View authCode = dialogView.findViewById(R.id.eo);
                        authCode.startAnimation(shake);

                        return;
                    }

                    dismiss();

                    Toast.makeText(activity, R.string.xv, Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(activity, AppHiderChooseLockPinActivity.class);
                    activity.startActivityForResult(intent, 20);
                }
            });

            final EditText codeInput = (EditText) dialogView.findViewById(R.id.eo);
            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Length alone enables the button; whether the text is numeric is left to
                    // verifyCode.
                    confirmBtn.setEnabled(codeInput.getText().length() >= 3);
                }
            });

            Builder builder = new Builder(getContext())
                    .setTitle(R.string.hc);

            builder.customView = dialogView;

            return builder.create();
        }
    }

    public static final class SecurityQuestionDialog extends BaseDialogFragment {
        public static SecurityQuestionDialog newInstance(String question) {
            SecurityQuestionDialog dialog = new SecurityQuestionDialog();
            Bundle args = new Bundle();
            args.putString("question", question);

            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public final void onResume() {
            super.onResume();

            // Buttons exist only once the dialog is shown, so the click handler is attached here.
            // Replacing the positive button's listener stops AlertDialog's automatic dismiss, so a
            // wrong answer keeps the dialog open and it is dismissed only on success.
            final AlertDialog alertDialog = (AlertDialog) getDialog();
            final TextView questionView = (TextView) getDialog().findViewById(R.id.to);
            questionView.setText(getArguments().getString("question"));

            final EditText answerInput = (EditText) getDialog().findViewById(R.id.eq);

            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppHiderConfirmLockPinActivity activity =
                                    (AppHiderConfirmLockPinActivity) getActivity();
                            // The question that gets checked is the text shown in the dialog,
                            // taken from the fragment arguments.
                            String question = questionView.getText().toString();
                            String answer = answerInput.getText().toString();
                            boolean verified = verifyAnswer(activity.lockHelper.context, question, answer);
                            if (verified) {
                                Toast.makeText(activity, R.string.xv, Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(activity, AppHiderChooseLockPinActivity.class);
                                activity.startActivityForResult(intent, 20);
                                alertDialog.dismiss();
                            } else {
                                /** 播放动画 **/
                                Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.aa);
                                answerInput.startAnimation(shake);
                            }
                        }
                    }
            );
        }

        @Override
        public final Dialog createDialog() {
            View dialogView = View.inflate(getContext(), R.layout.cx, null);

            Builder builder = new Builder(getContext())
                    .setTitle(R.string.hd);

            builder.customView = dialogView;

            // The empty listener makes AlertDialog create the positive button, which onResume then
            // rewires.
            builder = builder.setPositiveButton(R.string.z5, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder = builder.setNegativeButton(R.string.cc, null);

            return builder.create();
        }
    }

    /**
     * The stored answer is trimmed but the typed one is not, and the two are compared ignoring
     * case. For example, stored Paris matches typed paris but not paris with a trailing space. An
     * empty stored or typed answer always fails. A typed answer starting with ## is instead
     * passed, without the prefix, to CryptoUtils.verifyTimestamp together with the question.
     */
    private static boolean verifyAnswer(Context context, String question, String answer) {
        String correctAnswer = AppPreferences.getPasswordRetrieveAnswer(context).trim();
        boolean verified = false;
        if (!TextUtils.isEmpty(correctAnswer) && !TextUtils.isEmpty(answer)) {
            if (answer.equalsIgnoreCase(correctAnswer)) {
                verified = true;
            } else if (answer.startsWith("##")) {
                boolean verify = CryptoUtils.verifyTimestamp(question, answer.substring(2, answer.length()));
                if (verify) {
                    verified = true;
                }
            }
        }

        return verified;
    }

    public static final class SendingMailDialog extends BaseDialogFragment {

        /**
         * Not cancelable, so the user cannot close it while the mail is being sent; SendMailTask
         * finds it by the sendingMailDialog tag to close it.
         */
        public static AppHiderConfirmLockPinActivity.SendingMailDialog newInstance() {
            AppHiderConfirmLockPinActivity.SendingMailDialog instance = new AppHiderConfirmLockPinActivity.SendingMailDialog();
            instance.setCancelable(false);

            return instance;
        }

        @Override
        public final Dialog createDialog() {
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage(getString(R.string.ip));
            dialog.setIndeterminate(true);
            return dialog;
        }
    }

    /**
     * Sends the code by mail on a background thread. The activity is held through a WeakReference,
     * and each step skips its work if the activity has been collected.
     */
    static final class SendMailTask extends AsyncTask<String, Void, Boolean> {
        WeakReference<AppHiderConfirmLockPinActivity> activityRef;
        /**
         * The code generated by the send button; it is stored only if the mail goes out.
         */
        int code;

        SendMailTask(AppHiderConfirmLockPinActivity activity, int code) {
            activityRef = new WeakReference<>(activity);
            this.code = code;
        }

        @Override
        protected final void onPreExecute() {
            AppHiderConfirmLockPinActivity activity = activityRef.get();
            if (activity != null) {
                AppHiderConfirmLockPinActivity.SendingMailDialog.newInstance()
                        .show(activity.getSupportFragmentManager(),
                                "sendingMailDialog");
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String emailAddress = params[0];

            AppHiderConfirmLockPinActivity activity = activityRef.get();
            if (activity == null) return false;

            // DecimalFormat with pattern 000000 pads to six digits, e.g. 42 becomes 000042.
            String codeStr = new DecimalFormat("000000").format(code);
            return AuthMailSender.sendAuthMail(
                    activity, emailAddress,
                    codeStr);
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            AppHiderConfirmLockPinActivity activity = activityRef.get();
            if (activity == null) return;

            try {
                // Dismissing can throw IllegalStateException, for example after the activity's
                // state is saved; that is logged and the result is still handled.
                DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag("sendingMailDialog");
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
            } catch (IllegalStateException e) {
                logger.logThrowable(e);
            }

            if (result) {
                Toast.makeText(activity, R.string.xz, Toast.LENGTH_LONG).show();

                // Only a successful send replaces the stored code, which stays valid for
                // 1000*60*10 = 600000 ms, ten minutes.
                AppPreferences.setAuthenticationCode(activity.lockHelper.context, code);
                long deadline = System.currentTimeMillis() + 1000 * 60 * 10;
                activity.lockHelper.setAuthenticationCodeDeadline(deadline);
            } else {
                Toast.makeText(activity, R.string.xy, Toast.LENGTH_LONG).show();
                // A failed send sets the deadline to 0, so verifyCode rejects any previously
                // stored code.
                activity.lockHelper.setAuthenticationCodeDeadline(0);
            }
        }
    }
}
