/*
 * Collects a new numeric PIN twice and stores its hash. The flow is a small stage machine:
 * Introduction accepts a valid first entry, NeedToConfirm compares the second entry with it, and
 * ConfirmWrong marks a mismatch until the text is edited again. Intent extras set the password
 * type, the length bounds, reset mode, and whether the current password must first be confirmed
 * through ConfirmPasswordActivity. refreshUi keeps the header and the next button in step with the
 * stage and the typed text, and the stage and first PIN survive recreation through saved instance
 * state.
 */
package com.welvelix.apphider.activities;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.apphider.R;
import com.welvelix.apphider.business.ActivityHelper;
import com.welvelix.apphider.business.AppPreferences;
import com.welvelix.apphider.business.PasswordChecker;

/**
 * Lets the user choose a new numeric PIN, entered twice. Unless a reset is requested,
 * the current PIN is confirmed first.
 */
public class ChoosePasswordActivity
		extends BaseActivity
		implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {
	/**
	 * Used to restore the header 3 seconds after an error message is shown.
	 */
	private static Handler uiHandler = new Handler();
	private TextView passwordEntry;
	private PasswordChecker passwordChecker;
	private Button nextButton;
	private TextView headerText;
	/**
	 * Bounds are inclusive and can be overridden by the lockscreen.password_min and
	 * lockscreen.password_max extras.
	 */
	private int minLength = 4;
	private int maxLength = 16;
	/**
	 * Decides which preference the hash is written to once both entries match.
	 */
	private int passwordType = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
	private PasswordStage stage = PasswordStage.Introduction;
	private ActivityHelper recoveryHelper;
	private boolean resetPin = false;
	/**
	 * Each stage pairs the header string shown with the label of the next button.
	 */
	protected enum PasswordStage {
		Introduction(R.string.lockpassword_choose_your_pin_header, R.string.th_btn_continue),
		NeedToConfirm(R.string.lockpassword_confirm_your_pin_header, R.string.th_btn_ok),
		ConfirmWrong(R.string.lockpassword_confirm_pins_dont_match, R.string.th_btn_continue);

		public final int titleRes;
		public final int buttonRes;

		PasswordStage(int title, int buttonText) {
			this.titleRes = title;
			this.buttonRes = buttonText;
		}
	}
	/**
	 * Holds the first entry while the user types the confirmation, and is saved across recreation
	 * under "first_pin".
	 */
	private String firstPin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		recoveryHelper = new ActivityHelper(this);
		passwordChecker = new PasswordChecker(this);

		//从待启动的Intent中，获得参数
		passwordType = getIntent().getIntExtra("PasswordType", passwordType);
		minLength = getIntent().getIntExtra("lockscreen.password_min", minLength);
		maxLength = getIntent().getIntExtra("lockscreen.password_max", maxLength);
		resetPin = getIntent().getBooleanExtra("reset_pin", false);
		boolean checkCredential = getIntent().getBooleanExtra("confirm_credentials", true);

		setContentView(R.layout.activity_choose_lock_password);
		//set toolbar
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		a(toolbar);
		ActionBar actionBar = b().a();
		if (null != actionBar) {
			actionBar.a(true);
			actionBar.a();
			actionBar.a(R.string.setting_title_pin_protection);
		}

		((Button) findViewById(R.id.cancel_button)).setOnClickListener(this);
		nextButton = ((Button) findViewById(R.id.next_button));
		nextButton.setOnClickListener(this);

		passwordEntry = (TextView) findViewById(R.id.password_entry);
		passwordEntry.setOnEditorActionListener(this);
		passwordEntry.addTextChangedListener(this);
		// Numeric password input keeps the keyboard to digits and masks what is typed.
		passwordEntry.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		passwordEntry.requestFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(passwordEntry, InputMethodManager.SHOW_IMPLICIT);

		headerText = ((TextView) findViewById(R.id.tv_header));

		// Runs only on a fresh start, so a recreated activity neither resets its restored stage
		// nor opens the confirmation screen again. Reset mode, or confirm_credentials set to
		// false, skips confirming the current password.
		if (savedInstanceState == null) {
			updateStage(PasswordStage.Introduction);
			if (!resetPin && checkCredential) {
				Intent intent = new Intent(this, ConfirmPasswordActivity.class);
				startActivityForResult(intent, 58);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the header and button for the current stage and whatever text the field holds.
		updateStage(stage);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ui_stage", stage.name());
		outState.putString("first_pin", firstPin);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		String state = savedState.getString("ui_stage");
		firstPin = savedState.getString("first_pin");
		if (state != null) {
			// Stages are saved by enum name, so valueOf rebuilds the same constant.
			stage = PasswordStage.valueOf(state);
			updateStage(stage);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 58:
				//判断之前的操作是否成功，如果是，则接着新的流程，如果不是，则退出Activity
				if (resultCode != RESULT_OK) {
					// RESULT_FIRST_USER tells the caller that the current password was not
					// confirmed, and no new PIN is chosen.
					setResult(RESULT_FIRST_USER);
					finish();
				}
				break;
		}
	}

	protected final void updateStage(PasswordStage newStage) {
		stage = newStage;
		refreshUi();
	}

	/**
	 * Validate a pin candidate
	 * @param pin
	 * @return null if the pin is valid, or a String with an error message to
	 * display if invalid.
	 */
	private String validatePin(String pin) {
		// Checks run in order: too short, too long, then any non-digit character. With bounds 4 to
		// 16, "12" gives the too-short message, "12a4" gives the non-digits message, and "1234"
		// returns null.
		boolean isValid = false;
		if (pin.length() < minLength) {
			return getString(R.string.lockpassword_pin_too_short,
					minLength);
		}
		if (pin.length() > maxLength) {
			return getString(R.string.lockpassword_pin_too_long, maxLength);
		}
		isValid = true;
		for (int i = 0; i < pin.length(); i++) {
			char c = pin.charAt(i);
			if (c < '0' || c > '9') {
				isValid = false;
				break;
			}
		}

		if (!isValid) {
			return getString(R.string.lockpassword_pin_contains_non_digits);
		} else {
			return null;
		}
	}

	/**
	 * An empty field does nothing. In Introduction, a valid PIN is kept in firstPin, the stage
	 * moves to NeedToConfirm, and the field is cleared. In NeedToConfirm, a match stores the hash,
	 * sets the result and finishes, while a mismatch switches to ConfirmWrong.
	 */
	private void handleNext() {
		final String pin = passwordEntry.getText().toString();
		if (TextUtils.isEmpty(pin)) {
			return;
		}
		String errorMsg = null;
		if (stage == PasswordStage.Introduction) {
			errorMsg = validatePin(pin);
			if (errorMsg == null) {
				firstPin = pin;
				updateStage(PasswordStage.NeedToConfirm);
				// Clearing the field fires afterTextChanged, which redraws the UI for the new
				// stage.
				passwordEntry.setText("");
			}
		} else if (stage == PasswordStage.NeedToConfirm) {
			if (firstPin.equals(pin)) {
				//更新密码
				if (pin != null && pin.length() > 0) {
					if (DevicePolicyManager.PASSWORD_QUALITY_NUMERIC == passwordType) {
						AppPreferences.setNumericPasswordHash(passwordChecker.context, PasswordChecker.hashPassword(pin));
					} else {
						AppPreferences.setPasswordHash(passwordChecker.context, PasswordChecker.hashPassword(pin));
					}
				}
				if (resetPin) {
					Toast.makeText(
							this,
							getString(R.string.lockpassword_reset_password_succeeded),
							Toast.LENGTH_SHORT
					).show();
					Intent intent = new Intent();
					// In reset mode the plain new PIN goes back to the caller under "new_pin",
					// along with RESULT_OK.
					intent.putExtra("new_pin", pin);
					setResult(RESULT_OK, intent);
				} else {
					setResult(RESULT_OK);
				}

				//按需打开找回密码页面
                if(recoveryHelper.isRetrievePasswordSupported() && !recoveryHelper.hasRetrieveInfo()){
                    Intent intent = new Intent(this, RetrievePasswordActivity.class);
                    startActivity(intent);
                }

				// 用户已经确认当前的密码，当前的Activity结束，返回结果
				finish();
			} else {
				updateStage(PasswordStage.ConfirmWrong);
				CharSequence tmp = passwordEntry.getText();
				if (tmp != null) {
					// Selecting the whole wrong entry lets the next keystroke replace it, and that
					// edit moves ConfirmWrong back to NeedToConfirm.
					Selection.setSelection((Spannable) tmp, 0, tmp.length());
				}
			}
		}

		// Only the Introduction path sets an error. The header shows the message, and 3000ms later
		// updateStage redraws using the stage captured at the time of the error.
		if (errorMsg != null) {
			final PasswordStage state = stage;
			showError(errorMsg);
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateStage(state);
				}
			}, 3000);
		}
	}

	private void showError(String msg) {
		headerText.setText(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.next_button:
				handleNext();
				break;
			case R.id.cancel_button:
				finish();
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Either the keyboard's Done action or an Enter key event submits the entry, like the next
		// button.
		if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			handleNext();
			handled = true;
		}
		return handled;
	}

	/**
	 * In Introduction with text present, the header shows the first validation problem and the
	 * button stays disabled until validatePin passes. For example, with a minimum of 4, typing
	 * "123" shows the too-short message, and "1234" shows the continue prompt and enables the
	 * button. In all other cases the header comes from the stage (or the reset variant), and the
	 * button is enabled whenever the field is non-empty.
	 */
	private void refreshUi() {
		final String password = passwordEntry.getText().toString();
		final int length = password.length();
		boolean trueIt = false;
		if (stage == PasswordStage.Introduction && length > 0) {
			if (length < minLength) {
				String msg = getString(R.string.lockpassword_pin_too_short,
						minLength);
				headerText.setText(msg);
				nextButton.setEnabled(false);
			} else {
				String msg = validatePin(password);
				if (msg != null) {
					headerText.setText(msg);
					nextButton.setEnabled(false);
				} else {
					headerText.setText(R.string.lockpassword_press_continue);
					nextButton.setEnabled(true);
				}
			}
		} else {
			if(stage == PasswordStage.Introduction && resetPin){
				headerText.setText(R.string.lockpassword_choose_your_password_when_reset_header);
			}else{
				headerText.setText(stage.titleRes);
			}

			if (length > 0) {
				trueIt = true;
			}
			nextButton.setEnabled(trueIt);
		}
		// The button label always follows the stage, whatever the header shows.
		nextButton.setText(stage.buttonRes);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Changing the text while error displayed resets to NeedToConfirm state
		if (stage == PasswordStage.ConfirmWrong) {
			stage = PasswordStage.NeedToConfirm;
		}
		refreshUi();
	}
}
