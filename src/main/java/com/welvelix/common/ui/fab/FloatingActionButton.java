package com.welvelix.common.ui.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.apphider.R;
import com.welvelix.common.ui.view.ThinkRecyclerView;

/**
 * A round action button floating over a list. Tied to a list with
 * {@link #setRecyclerView(ThinkRecyclerView)}, it slides out of sight while the list scrolls down
 * and comes back when it scrolls up.
 */
public class FloatingActionButton extends ImageView {
    private static final int SLIDE_DURATION_MS = 200;
    private boolean shown = true;
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.th_fab_bg);
        setScaleType(ScaleType.CENTER);
        setClickable(true);
        wordPaint.setColor(Color.WHITE);
        wordPaint.setTextAlign(Paint.Align.CENTER);
        wordPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The icon is placeholder art, so the content description is written over it as a word. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
                    (getHeight() - wordPaint.ascent() - wordPaint.descent()) / 2f, wordPaint);
        }
    }

    public void setIcon(int iconResId) {
        setImageResource(iconResId);
    }

    public void setRecyclerView(ThinkRecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    slide(false);
                } else if (dy < 0) {
                    slide(true);
                }
            }
        });
    }

    private void slide(boolean show) {
        if (shown == show) {
            return;
        }
        shown = show;
        int offset = 0;
        if (!show) {
            // Far enough to leave the parent's bottom edge, margin included.
            offset = getHeight();
            if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                offset += ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
            }
        }
        animate().translationY(offset).setDuration(SLIDE_DURATION_MS).start();
    }
}
