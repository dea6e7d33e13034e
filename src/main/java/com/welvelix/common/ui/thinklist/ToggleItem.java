package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.view.View;

/**
 * A row with a toggle. A tap on the row or the toggle first asks the listener whether to switch
 * ({@link ToggleButtonClickListener#onToggleButtonClicked} with the current state); only when it
 * agrees (or there is no listener) the toggle flips and the listener is told the new state.
 */
public class ToggleItem extends ThinkItem {
    private ToggleButtonClickListener listener;
    private boolean toggleOn;

    public interface ToggleButtonClickListener {
        /** Whether the toggle of item {@code id}, now {@code isToggleOn}, may switch. */
        boolean onToggleButtonClicked(int id, boolean isToggleOn);

        void onToggleButtonSwitched(int id, boolean isToggleOn);
    }

    public ToggleItem(Context context, int id, String title, boolean toggleOn) {
        super(context, id, title);
        this.toggleOn = toggleOn;
        toggleButton.setVisibility(View.VISIBLE);
        if (toggleOn) {
            toggleButton.setToggleOn(false);
        } else {
            toggleButton.setToggleOff(false);
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleClicked();
            }
        };
        setOnClickListener(clickListener);
        toggleButton.setOnClickListener(clickListener);
    }

    public void setToggleButtonClickListener(ToggleButtonClickListener listener) {
        this.listener = listener;
    }

    /** A disabled toggle (and row) ignores taps. */
    public void setToggleButtonEnabled(boolean enabled) {
        setEnabled(enabled);
        toggleButton.setEnabled(enabled);
    }

    private void onToggleClicked() {
        if (!isEnabled()) {
            return;
        }
        markCurrent();
        if (listener != null && !listener.onToggleButtonClicked(itemId, toggleOn)) {
            return;
        }
        toggleOn = !toggleOn;
        if (toggleOn) {
            toggleButton.setToggleOn(true);
        } else {
            toggleButton.setToggleOff(true);
        }
        if (listener != null) {
            listener.onToggleButtonSwitched(itemId, toggleOn);
        }
    }
}
