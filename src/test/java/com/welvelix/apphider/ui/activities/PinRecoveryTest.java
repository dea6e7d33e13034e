/*
 * Tests the two forgot-PIN paths of the confirm screen, with a PIN of 1234 set. setUp points
 * MailSender at a local mail server through a system property, and tearDown clears it before
 * stopping the server. With method 0, only the mailed code, before its deadline, opens choose-PIN.
 * With method 1, only the right answer does, matched regardless of case.
 */
package com.welvelix.apphider.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alsato.boost.common.DigestUtils;
import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.apphider.apps.TestApps;
import com.welvelix.common.MailSender;
import com.welvelix.stubs.mail.MailStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.DecimalFormat;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PinRecoveryTest {
    private Application context;
    private MailStandInServer mailServer;

    @Before
    public void setUp() throws Exception {
        TestApps.resetDatabase();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        AppPreferences.setLockPin(context, DigestUtils.hashSha1AndMd5("1234"));
        // The server is started before its URL goes into the property, so MailSender finds it
        // running.
        mailServer = new MailStandInServer(0);
        mailServer.start();
        System.setProperty(MailSender.MAIL_URL_PROPERTY, mailServer.getUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(MailSender.MAIL_URL_PROPERTY);
        mailServer.stop();
    }

    private AppHiderConfirmLockPinActivity openForgotPin() {
        AppHiderConfirmLockPinActivity confirm = Robolectric.buildActivity(AppHiderConfirmLockPinActivity.class,
                new Intent(context, AppHiderConfirmLockPinActivity.class)).setup().get();
        // What the title bar's "forgot PIN" button does.
        confirm.onTitleBarBack();
        // onTitleBarBack is what the forgot-PIN button runs. Idling shows the recovery dialog for
        // the stored retrieve method.
        shadowOf(Looper.getMainLooper()).idle();
        return confirm;
    }

    private static Dialog dialog(AppHiderConfirmLockPinActivity activity, String tag) {
        // Finds a dialog fragment by tag and returns its Dialog. A missing tag throws a
        // NullPointerException here.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Recovery by mail to me@example.com: opens "forgot PIN" and sends the code. */
    private AppHiderConfirmLockPinActivity openForgotPinAndMailCode() {
        AppPreferences.setPasswordRetrieveMethod(context, 0);
        AppPreferences.setAuthenticationEmail(context, "me@example.com");
        AppHiderConfirmLockPinActivity confirm = openForgotPin();
        // The R.id.ce button in the email dialog sends the code. With tasks inline, idling
        // finishes the send before the mail is checked.
        dialog(confirm, "authEmailDialog").findViewById(R.id.ce).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return confirm;
    }

    private String mailedCode() {
        // The stored code is a number. The 000000 pattern pads it to six digits as the mail shows
        // it, so 4217 becomes 004217.
        return new DecimalFormat("000000").format(AppPreferences.getAuthenticationCode(context));
    }

    @Test
    public void mailedCodeLeadsToChoosePinAndWrongCodeDoesNot() {
        AppHiderConfirmLockPinActivity confirm = openForgotPinAndMailCode();
        Dialog dialog = dialog(confirm, "authEmailDialog");

        assertEquals(1, mailServer.getMails().size());
        Map<String, String> mail = mailServer.getMails().get(0);
        assertEquals("me@example.com", mail.get("ToAddress"));
        String code = mailedCode();
        assertTrue(mail.get("MailBody").contains(code));

        EditText codeInput = dialog.findViewById(R.id.eo);
        // The wrong code is 111111, or 222222 when the real code is 111111, so it can never match
        // by chance.
        codeInput.setText(code.equals("111111") ? "222222" : "111111");
        dialog.findViewById(R.id.cm).performClick();
        // A wrong code starts nothing.
        assertNull(shadowOf(confirm).getNextStartedActivity());

        codeInput.setText(code);
        dialog.findViewById(R.id.cm).performClick();
        assertEquals(AppHiderChooseLockPinActivity.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mailedCodeIsRefusedAfterItsDeadline() {
        AppHiderConfirmLockPinActivity confirm = openForgotPinAndMailCode();
        Dialog dialog = dialog(confirm, "authEmailDialog");

        // The ten minutes the mail gives have passed.
        AppPreferences.setAuthenticationCodeDeadline(context, System.currentTimeMillis() - 1);
        ((EditText) dialog.findViewById(R.id.eo)).setText(mailedCode());
        // The deadline was set 1 ms in the past, so even the right code is refused and no activity
        // starts.
        dialog.findViewById(R.id.cm).performClick();
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void rightAnswerLeadsToChoosePinAndWrongAnswerDoesNot() {
        // Method 1 selects question-and-answer recovery with the question and answer stored below.
        AppPreferences.setPasswordRetrieveMethod(context, 1);
        AppPreferences.setPasswordRetrieveQuestion(context, "In which city were you born?");
        AppPreferences.setPasswordRetrieveAnswer(context, "Lyon");
        AppHiderConfirmLockPinActivity confirm = openForgotPin();
        AlertDialog dialog = (AlertDialog) dialog(confirm, "QAndADialogFragment");
        EditText answer = dialog.findViewById(R.id.eq);

        answer.setText("Paris");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // "lyon" is accepted against the stored "Lyon", so the answer check ignores case, while
        // "Paris" was refused.
        answer.setText("lyon");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AppHiderChooseLockPinActivity.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
    }
}
