/*
 * Lock screen that unlocks when the typed PIN passes checkPin. Dial-pad digits are appended to
 * pinInput, key 256 clears it, and backspace removes one character, or clears everything on a long
 * press. PinTextWatcher calls checkPin whenever the text reaches 4 or more characters and hasn't
 * just shrunk, and a match returns RESULT_OK and finishes. An entry of 4 or more characters that
 * isn't changed for 2 seconds is cleared by clearRunnable. The container found here is what
 * FingerprintPinActivity shows or hides.
 */
package com.alsato.boost.common.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.welvelix.apphider.R;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.ui.view.dialpad.DialPadConfig;
import com.welvelix.common.ui.view.dialpad.DialPadView;

import java.util.ArrayList;
import java.util.List;

public abstract class PinInputActivity extends FingerprintPinActivity {

    EditText pinInput;
    private Handler handler;
    private ViewGroup container;
    private final DialPadView.OnDialPadListener dialPadListener = new DialPadView.OnDialPadListener() {

        @Override
        public void onKeyClick(int i) {
            // Key 256 clears the whole entry instead of adding a digit.
            if (i == 256) {
                pinInput.setText("");
                return;
            }
            String text = pinInput.getText().toString();
            // Appends the key code as text, so "12" followed by key 3 gives "123".
            text = String.format("%s%s", text, i);
            pinInput.setText(text);
        }
    };
    /**
     * Posted by the watcher and removed on every text change and on a match, so it clears only an
     * entry that has been left idle.
     */
    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            pinInput.setText("");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aw);

        // Created in onCreate, so it posts to the main thread that also handles the text changes.
        handler = new Handler();

        List<TitleBar.ButtonItem> titleButtons = new ArrayList<>();
        // The optional title button calls onTitleBarBack, while the title bar's own back listener
        // just finishes.
        if (showBackButton()) {
        	titleButtons.add(new TitleBar.ButtonItem(new TitleBar.IconInfo(R.drawable.kf), new TitleBar.TextInfo(R.string.lw), new TitleBar.OnTitleButtonClickListener() {
                @Override
                public void onTitleButtonClick() {
                    onTitleBarBack();
                }
            }));
        }

        TitleBar titleBar = (TitleBar) findViewById(R.id.rc);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, getDescription())
                .setButtons(titleButtons)
                .setElevation(0.0F)
                .setTitleVisible(TitleBar.TitleMode.View, true)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        //Pin code input
        pinInput = (EditText) findViewById(R.id.m5);
        DialPadView dialPadView = (DialPadView) findViewById(R.id.ea);
        dialPadView.setup(DialPadConfig.fromContext(this),
            DialPadView.KeyItem.empty(), DialPadView.KeyItem.create(true, 256));
        dialPadView.setOnDialPadListener(dialPadListener);
        pinInput.addTextChangedListener(new PinTextWatcher());

        ImageButton backspaceBtn = (ImageButton) findViewById(R.id.c_);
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
                pinInput.setText("");
                return true;
            }
        });


        // Must be set in onCreate, because FingerprintPinActivity.onPostCreate reads it through
        // getContainerView right afterwards.
        container = (ViewGroup) findViewById(R.id.nc);

    }

    @Override
    protected final View getContainerView() {
        return container;
    }

    protected abstract boolean showBackButton();

    protected abstract void onTitleBarBack();

    protected abstract boolean checkPin(String pin);

    final class PinTextWatcher implements TextWatcher {

        /**
         * Length of the text at the last change of 4 or more characters, reset to 0 whenever the
         * text drops below 4.
         */
        int previousLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change cancels the pending clear, so the 2-second timer counts from the most
            // recent change.
            handler.removeCallbacks(clearRunnable);

            String text = pinInput.getText().toString();

            // Entries shorter than 4 are never checked, and the reset lets the next 4-character
            // entry be checked again.
            if (text.length() < 4) {
                previousLength = 0;
                return;
            }

            //Clear text after 2s
            handler.postDelayed(clearRunnable, 2000L);

            // A shrinking entry isn't checked; for example, a backspace from 6 to 5 characters
            // only records 5 and restarts the timer.
            if (text.length() < previousLength) {
                previousLength = text.length();
                return;
            }

            previousLength = text.length();

            // Each growth step is checked, so typing 1, 2, 3, 4, 5 checks "1234" and then "12345".
            boolean match = checkPin(text);
            if (match) {
                // Cancelled so the clear doesn't run after the activity has finished.
                handler.removeCallbacks(clearRunnable);
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }
}
