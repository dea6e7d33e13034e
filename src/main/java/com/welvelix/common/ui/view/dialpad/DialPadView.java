/*
 * Lays out twelve dial keys in a three-by-four grid and forwards key taps as integer codes to an
 * OnDialPadListener. setup must run once before layout. It builds digit items 1 to 9 and 0 with
 * their letters, inserts the caller's left and right items around 0, and creates one themed
 * DialPadKey per item showing either an icon or a title. onMeasure holds the pad to a
 * width-to-height ratio of 1.1 and sizes each cell to a third of the inner width and a quarter of
 * the inner height. onLayout places keyViews in row-major order, and keys with code -1 get no
 * listeners.
 */
package com.welvelix.common.ui.view.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.welvelix.apphider.R;

import java.util.ArrayList;
import java.util.List;

public class DialPadView extends ViewGroup implements View.OnClickListener, View.OnTouchListener {

    //       1 2 3
    //       4 5 6
    //       7 8 9
    //  left 0 right
    public static final String[] digits = new String[]{
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"
    };
    /**
     * Letters shown as subtitles, matched by index to digits; 1 has none and 0 shows a plus.
     */
    public static final String[] letters = new String[]{
            null, "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "+"
    };
    /**
     * Codes sent to the listener for the digit keys, each equal to its digit.
     */
    public static final int[] keyCodes = new int[]{
            1, 2, 3, 4, 5, 6, 7, 8, 9, 0
    };

    private int cellWidth;
    private int cellHeight;

    /**
     * Filled by setup in grid order; onLayout reads exactly twelve entries by index, so setup must
     * have run first.
     */
    public List<DialPadKey> keyViews = new ArrayList<>(12);
    public OnDialPadListener listener;

    public DialPadView(Context context) {
        this(context, null);
    }

    public DialPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * left and right must be non-null because their code is read; KeyItem.empty() gives a blank
     * slot. A second call appends twelve more keys, while layout keeps using the first twelve.
     */
    public final void setup(DialPadConfig theme, KeyItem left, KeyItem right) {
        Context context = getContext();

        List<KeyItem> items = new ArrayList<>(12);

        for (int i = 0; i < 10; i++) {
            items.add(KeyItem.create(digits[i], letters[i], keyCodes[i]));
        }
        // Inserting at 9 puts left before the 0 item, which moves to index 10; index 11 is then
        // the end of the list, so right is appended. The bottom row reads left, 0, right.
        items.add(9, left);
        items.add(11, right);

        for (int i = 0; i < 12; i++) {
            DialPadKey keyView = new DialPadKey(context);
            keyView.setTheme(theme);

            final KeyItem item = items.get(i);

            keyView.setCode(item.code);
            // A key shows either an icon or a title: a non-zero iconRes wins and the title is not
            // set.
            if (item.iconRes != 0) {
                int iconRes = item.iconRes;
                boolean tinted = item.tinted;
                // The ImageView is created once per key, and tinted icons get a white color
                // filter.
                if (keyView.iconView == null) {
                    keyView.iconView = new ImageView(keyView.getContext());
                    keyView.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if (tinted) {
                        keyView.iconView.setColorFilter(ContextCompat.getColor(keyView.getContext(), R.color.white));
                    }
                    keyView.addView(keyView.iconView);
                }
                keyView.iconView.setImageResource(iconRes);
            } else {
                keyView.setTitle(item.title);
            }
            // When both apply, the word set below is the later call and so replaces the letters as
            // subtitle.
            if (theme.showSubtitle) {
                keyView.setSubtitle(item.subtitle);
            }
            // An icon key's word, under its icon.
            if (item.wordRes != 0) {
                keyView.setSubtitle(context.getString(item.wordRes));
            }

            // Code -1 (see empty) marks a placeholder key. It gets no click or touch
            // listener and stays inert.
            if (item.code != -1) {
                keyView.setOnClickListener(this);
                keyView.setOnTouchListener(this);
            }

            keyViews.add(keyView);
            addView(keyView);
        }
    }

    public void setOnDialPadListener(OnDialPadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cell sizes come from the new size minus padding, using integer division that drops the
        // remainder; for example, 301 inner pixels give cells 100 wide.
        int innerWidth = w - getPaddingLeft() - getPaddingRight();
        int innerHeight = h - getPaddingTop() - getPaddingBottom();

        cellWidth = innerWidth / 3;
        cellHeight = innerHeight / 4;

    }

    private static int resolveMeasuredSize(int measureSpec, int def) {
        int result;
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                result = def;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.max(specSize, def);
                break;
            case MeasureSpec.EXACTLY:
            default:
                result = specSize;
                break;
        }

        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getSuggestedMinimumWidth();
        int desiredHeight = getSuggestedMinimumHeight();

        int width = resolveMeasuredSize(widthMeasureSpec, desiredWidth);
        int height = resolveMeasuredSize(heightMeasureSpec, desiredHeight);

        // Width is kept to at most 1.1 times the height, and the height is then derived from the
        // width. Example: an exact 660 by 1000 gives width min(660, 1100) = 660 and height 600,
        // and with no padding each cell is 220 by 150.
        width = (int)Math.min(width, height * 1.1);
        height = (int)(width / 1.1);

        cellWidth = (width - getPaddingLeft() - getPaddingRight()) / 3;
        cellHeight = (height - getPaddingTop() - getPaddingBottom()) / 4;

        // Every key is measured to exactly one cell.
        for (DialPadKey keyView : keyViews) {
            keyView.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Row-major placement uses key index row * 3 + col, so indexes 9 to 11 form the bottom
        // row. Any pixels that integer division leaves beyond three columns or four rows stay at
        // the right and bottom edges.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 3; col++) {
                View keyView = keyViews.get(row * 3 + col);
                keyView.layout(getPaddingLeft() + col * cellWidth, getPaddingTop() + row * cellHeight,
                        getPaddingLeft() + (col + 1) * cellWidth, getPaddingTop() + (row + 1) * cellHeight);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The cast holds because setup sets this listener only on DialPadKey children.
        DialPadKey keyView = (DialPadKey) v;
        if (listener != null) {
            listener.onKeyClick(keyView.getCode());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets each touch continue to the key's own handling, so clicks still
        // reach onClick.
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling restores clickability and the touch listener only for keys whose code isn't -1,
        // while disabling clears both on every key. The click listener from setup is left in place
        // either way.
        if (enabled) {
            for (DialPadKey keyView : keyViews) {
                if (keyView.getCode() != -1) {
                    keyView.setClickable(true);
                    keyView.setOnTouchListener(this);
                }
            }
        } else {
            for (DialPadKey keyView : keyViews) {
                keyView.setClickable(false);
                keyView.setOnTouchListener(null);
            }
        }
    }

    /**
     * Describes one key: title and subtitle for text keys, iconRes, wordRes and tinted for icon
     * keys, and the code reported on tap. The private constructor means instances come only from
     * the static factories.
     */
    public static final class KeyItem implements Comparable {
        public String title;
        public String subtitle;
        public int iconRes;
        public int wordRes;
        public boolean tinted;

        public int code;

        public static KeyItem empty() {
            KeyItem item = new KeyItem();
            item.code = -1;
            return item;
        }

        public static KeyItem create(String title, String subtitle, int code) {
            KeyItem item = new KeyItem();
            item.title = title;
            item.subtitle = subtitle;
            item.code = code;
            return item;
        }

        public static KeyItem createCheckmark() {
            KeyItem item = new KeyItem();
            item.iconRes = R.drawable.ic_dialpad_checkmark;
            item.tinted = true;
            item.wordRes = R.string.qt;
            // Code 101 lies outside the digit codes 0 to 9, so a listener can tell the checkmark
            // apart from digits.
            item.code = 101;
            return item;
        }

        /**
         * An icon key with the given code, outside the digit codes 0 to 9: the clear icon and word
         * when clearIcon is set, else the checkmark and OK. The icon is tinted like the checkmark.
         */
        public static KeyItem create(boolean clearIcon, int code) {
            KeyItem item = new KeyItem();
            item.iconRes = clearIcon ? R.drawable.ic_dialpad_clear : R.drawable.ic_dialpad_checkmark;
            item.wordRes = clearIcon ? R.string.clear : R.string.qt;
            item.tinted = true;
            item.code = code;
            return item;
        }

        private double weight;

        private KeyItem() {
        }

        @Override
        public final int compareTo(Object value) {
            KeyItem other = (KeyItem) value;
            return weight > other.weight ? 1 : -1;
        }
    }

    public interface OnDialPadListener {
        /**
         * Receives the tapped key's code: the digit for keys 0 to 9, or the code of the left or
         * right item.
         */
        void onKeyClick(int keyCode);
    }
}
