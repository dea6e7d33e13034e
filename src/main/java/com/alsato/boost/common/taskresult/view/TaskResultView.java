/*
 * Vertical container that builds the result cards for a page and runs their lifecycle. loadResults
 * gets the items for the given page type and name from TaskResultListBuilder and turns each into a
 * card through TaskResultViewFactory. Each card is added with 5 dp margins, started and
 * remembered. stopCards later calls stop() on every remembered card.
 */
package com.alsato.boost.common.taskresult.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alsato.boost.common.taskresult.TaskResultListBuilder;
import com.alsato.boost.common.taskresult.TaskResultViewFactory;
import com.alsato.boost.common.taskresult.data.TaskResultItem;
import com.welvelix.common.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskResultView extends LinearLayout {

    private List<ResultCard<?>> cards;

    public TaskResultView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
    }

    public TaskResultView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
    }

    public TaskResultView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);
    }

    public final void loadResults(int pageItemType, String pageItemName) {
        TaskResultListBuilder resultListBuilder = new TaskResultListBuilder(getContext(), pageItemType, pageItemName);
        List<TaskResultItem> taskResultItems = resultListBuilder.buildCards();

        // Remove all existing child views first
        removeAllViews();
        // Earlier cards are dropped here without stop() being called on them; stopCards only
        // reaches cards from the latest load.
        cards = new ArrayList<>();

        TaskResultViewFactory taskResultViewFactory = new TaskResultViewFactory(getContext());
        for (TaskResultItem taskResultItem : taskResultItems) {
            ResultCard<?> resultCard = taskResultViewFactory.createView(taskResultItem);
            // Items the factory maps to no card come back as null and are skipped.
            if (resultCard != null) {
                LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                final int margin = DisplayUtils.dpToPx(getContext(), 5);
                layoutParams.setMargins(margin, margin, margin, margin);
                addView(resultCard, layoutParams);

                // start() runs after addView, so each card is already attached when it fills its
                // views.
                resultCard.start();

                cards.add(resultCard);
            }
        }
    }

    public final void stopCards() {
        // Before the first loadResults there are no cards to stop.
        if (cards == null) {
            return;
        }

        for (ResultCard<?> card : cards) {
            card.stop();
        }
    }
}
