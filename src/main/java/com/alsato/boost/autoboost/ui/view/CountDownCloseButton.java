/*
 * A TextView that counts down five seconds once startCountDown is called, showing the whole
 * seconds left. When the countdown ends it shows 0 and calls the listener's onClose. Only one
 * timer exists at a time: starting again cancels the previous one, and stopCountDown cancels it
 * without closing.
 */
package com.alsato.boost.autoboost.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Close button that counts down the seconds left and then asks its listener to close.
 */
public class CountDownCloseButton extends TextView {

    /**
     * In milliseconds; passed to CountDownTimer with a 1000 ms tick interval.
     */
    static final long COUNT_DOWN_DURATION = 5000L;

    public interface CountDownCloseButtonListener {
        void onClose();
    }

    private CountDownCloseButtonListener listener;
    private CountDownTimer countDownTimer;

    public CountDownCloseButton(Context context) {
        super(context);
    }

    public CountDownCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownCloseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCountDownCloseButtonListener(CountDownCloseButtonListener listener) {
        this.listener = listener;
    }

    public void startCountDown() {
        // Cancelling first stops an earlier timer from also reaching onFinish and closing.
        stopCountDown();
        countDownTimer = new CountDownTimer(COUNT_DOWN_DURATION, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the button shows 5, 4, 3, 2, 1.
                setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // Cleared before the listener runs, so a later stopCountDown does not try to
                // cancel a timer that has already finished.
                countDownTimer = null;
                setText("0");
                // The listener is optional; with none set, the button just stays at 0.
                if (listener != null) {
                    listener.onClose();
                }
            }
        };
        countDownTimer.start();
    }

    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
