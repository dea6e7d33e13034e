/*
 * Two-step screen for choosing a new PIN. Dial-pad digits go into pinInput, and key 100 submits.
 * In SetPassword, ResetPassword and ConfirmWrong, a valid entry is stored in firstPin and the
 * stage moves to ConfirmPinCode. There, a matching second entry calls onPinSet, returns RESULT_OK
 * and finishes, while a mismatch clears firstPin and moves to ConfirmWrong. stage and firstPin are
 * saved and restored across recreation, and setStage must run only after hintView and pinInput are
 * found.
 */
package com.alsato.boost.common.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.ui.view.dialpad.DialPadConfig;
import com.welvelix.common.ui.view.dialpad.DialPadView;

public abstract class PinCodeActivity extends ExitOnStopActivity {
    private static final ThLogger log = ThLogger.forClass(PinCodeActivity.class);
    EditText pinInput;
    TextView hintView;
    PinStage stage;
    String firstPin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ar);

        TitleBar titleBar = (TitleBar) findViewById(R.id.rc);
        String titleText = getTitleText();
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, titleText)
                .setElevation(0.0F)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).apply();


        //Hint
        hintView = (TextView) findViewById(R.id.vb);

        //Pin code input
        pinInput = (EditText) findViewById(R.id.m5);
        pinInput.setImeOptions(0x10000000);
        pinInput.setInputType(18);
        pinInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //live check
                String text = pinInput.getText().toString();
                // Live hints apply only while a first PIN is being chosen; in ConfirmPinCode the
                // stage hint stays put.
                if (stage == PinStage.SetPassword || stage == PinStage.ResetPassword || stage == PinStage.ConfirmWrong) {
                    int len = text.length();
                    // Empty text is skipped, so the setText(null) in setStage doesn't overwrite
                    // the stage hint it has just set.
                    if (len > 0) {
                        // For example, "12" shows the minimum-length hint with 4 before
                        // validatePin is even called.
                        if (len < 4) {
                            String hint = getString(R.string.p4, 4);
                            hintView.setText(hint);
                            return;
                        } else {
                            String hint = validatePin(text);
                            if (hint != null) {
                                hintView.setText(hint);
                                return;
                            }
                        }
                        // Reached only when validatePin accepts the text, for example "1234".
                        hintView.setText(R.string.p5);
                    }
                }
            }
        });

        //dial pad
        DialPadView dialPadView = (DialPadView) findViewById(R.id.ea);
        // Registers a key with code 100, which onKeyClick treats as submit instead of a digit.
        dialPadView.setup(DialPadConfig.fromContext(this),
                DialPadView.KeyItem.empty(), DialPadView.KeyItem.create(false, 100));

        dialPadView.setOnDialPadListener(new DialPadView.OnDialPadListener() {

            @Override
            public void onKeyClick(int i) {
                if (i == 100) {
                    String text = pinInput.getText().toString();
                    // Submitting an empty entry does nothing.
                    if (!TextUtils.isEmpty(text)) {
                        if (stage == PinStage.SetPassword || stage == PinStage.ResetPassword || stage == PinStage.ConfirmWrong) {
                            String message = validatePin(text);
                            if (message == null) {
                                firstPin = text;
                                setStage(PinStage.ConfirmPinCode);
                            } else {
                                hintView.setText(message);
                                Animation shake = AnimationUtils.loadAnimation(PinCodeActivity.this, R.anim.af);
                                pinInput.startAnimation(shake);
                            }
                        } else if (stage == PinStage.ConfirmPinCode) {
                            // firstPin is non-null here because ConfirmPinCode is reached only
                            // after it is set, or after it is restored from the saved state.
                            if (firstPin.equals(text)) {
                                //ok
                                log.logWarn("Success to set Lock Pin.");
                                onPinSet(text);
                                setResult(Activity.RESULT_OK);
                                finish();
                                return;
                            }
                            //wrong
                            firstPin = null;
                            // From ConfirmWrong, the next valid submit becomes a new firstPin, so
                            // the user chooses the PIN again rather than retrying the
                            // confirmation.
                            setStage(PinStage.ConfirmWrong);
                        }
                    }
                    return;
                }
                // Any other code is a digit and is appended as text, so "12" plus key 3 gives
                // "123"; the length is checked only on submit.
                String text = pinInput.getText().toString();
                text += i;
                pinInput.setText(text);
            }
        });

        dialPadView.setEnabled(true);

        ImageButton backspaceBtn = (ImageButton) findViewById(R.id.c_);
        if (backspaceBtn != null) {
            backspaceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String txt = pinInput.getText().toString();
                    if (txt.length() > 0) {
                        pinInput.setText(txt.substring(0, txt.length() - 1));
                    }
                }
            });
            backspaceBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    pinInput.setText(null);
                    return true;
                }
            });
        }

        // The "to_reset" extra picks the starting stage only on first creation; after recreation
        // the saved stage is used instead.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra("to_reset", false)) {
                setStage(PinStage.ResetPassword);
            } else {
                setStage(PinStage.SetPassword);
            }
        } else {
            firstPin = savedInstanceState.getString("first_pin");
            // valueOf works because onSaveInstanceState stored stage.name(), and stage is always
            // set by the end of onCreate.
            setStage(PinStage.valueOf(savedInstanceState.getString("pin_stage")));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pin_stage", stage.name());
        outState.putString("first_pin", firstPin);
    }

    /**
     * Callback when user set pin code successfully.
     *
     * @param pinCode pin code
     */
    protected abstract void onPinSet(String pinCode);

    /**
     * Get title description
     *
     * @return title description
     */
    protected abstract String getTitleText();

    private void setStage(PinStage stage) {
        // Calling it again with the current stage keeps both the typed text and the hint.
        if (this.stage == stage) {
            return;
        }
        this.stage = stage;
        // The hint is set before the input is cleared, which is the order the text watcher's
        // empty-text check depends on.
        hintView.setText(stage.hintResId);
        pinInput.setText(null);
    }

    /**
     * Check the validity of the input password.
     *
     * @param pinCode pin code
     * @return null or error message
     */
    final String validatePin(String pinCode) {
        // A PIN must have 4 to 16 characters, all ASCII '0' to '9'. For example, "12a4" fails at
        // 'a', and a space (32) or any non-ASCII character fails through the else branch.
        if (pinCode.length() < 4) {
            return getString(R.string.p4, 4);
        }
        if (pinCode.length() > 16) {
            return getString(R.string.p3, 16);
        }
        boolean isAllowed = true;
        for (int i = 0; i < pinCode.length(); i++) {
            char ch = pinCode.charAt(i);
            if (ch > 32 && ch <= 127) {
                if (ch < '0' || ch > '9') {
                    isAllowed = false;
                    break;
                }
            } else {
                isAllowed = false;
                break;
            }
        }
        if (!isAllowed) {
            return getString(R.string.p2);
        }
        return null;
    }

    enum PinStage {
        /**
         * Each stage carries the hint shown when setStage enters it.
         */
        ResetPassword(R.string.p6), SetPassword(R.string.oz), ConfirmPinCode(R.string.p1), ConfirmWrong(R.string.p0);

        PinStage(int hintResId) {
            this.hintResId = hintResId;
        }

        int hintResId;
    }
}
