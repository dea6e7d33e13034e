/*
 * Builds a two-column grid of four tappable items in its constructor, each a vertical pair of a
 * name text and a hidden progress text. Both text views are indexed by feature id in two
 * SparseArrays, so setPrimaryColor and setItemProgress reach them by id later. A tap passes the
 * item's id to whichever listener is set at that moment.
 */
package com.alsato.boost.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelix.apphider.R;

/**
 * The boost home's grid of features: memory boost (2), CPU cooler (3), battery saver (4) and app
 * manager (5). A tap reports the feature's id; an item can show a progress text under its name.
 */
public class FeaturesGridView extends GridLayout {

    public interface FeaturesGridListener {
        void onFeatureClicked(int id);
    }

    /**
     * These are parallel arrays: index i pairs FEATURE_IDS[i] with FEATURE_NAMES[i], so both must
     * keep the same length and order.
     */
    private static final int[] FEATURE_IDS = {2, 3, 4, 5};
    private static final int[] FEATURE_NAMES = {R.string.grid_memory_boost, R.string.grid_cpu_cooler,
            R.string.grid_battery_saver, R.string.grid_app_manager};

    private final SparseArray<TextView> nameViews = new SparseArray<>();
    private final SparseArray<TextView> progressViews = new SparseArray<>();
    private FeaturesGridListener listener;

    public FeaturesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(2);
        for (int i = 0; i < FEATURE_IDS.length; i++) {
            // Copied to a final local so the anonymous click listener captures this iteration's
            // id.
            final int id = FEATURE_IDS[i];
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.grid_item_height));
            TextView name = new TextView(context);
            name.setText(FEATURE_NAMES[i]);
            name.setGravity(Gravity.CENTER);
            TextView progress = new TextView(context);
            progress.setGravity(Gravity.CENTER);
            progress.setVisibility(GONE);
            item.addView(name);
            item.addView(progress);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after construction is used;
                    // with none set, the tap is ignored.
                    if (listener != null) {
                        listener.onFeatureClicked(id);
                    }
                }
            });
            // Weight 1 on both specs with width 0 makes the two columns split the row width
            // equally instead of sizing to their text.
            LayoutParams params = new LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
            params.width = 0;
            addView(item, params);
            nameViews.put(id, name);
            progressViews.put(id, progress);
        }
    }

    public void setFeaturesGridViewListener(FeaturesGridListener listener) {
        this.listener = listener;
    }

    public void setPrimaryColor(int color) {
        for (int i = 0; i < nameViews.size(); i++) {
            nameViews.valueAt(i).setTextColor(color);
        }
    }

    /**
     * An id outside FEATURE_IDS finds no view and is ignored. Once shown, the progress text stays
     * visible, because nothing here hides it again.
     */
    public void setItemProgress(int id, String text, int color) {
        TextView progress = progressViews.get(id);
        if (progress != null) {
            progress.setText(text);
            progress.setTextColor(color);
            progress.setVisibility(VISIBLE);
        }
    }
}
