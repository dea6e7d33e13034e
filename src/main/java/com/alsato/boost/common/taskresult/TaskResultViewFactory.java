/*
 * Maps a task-result item to its card view by its runtime type: header items become an
 * AdResultView, TaskResultData becomes a BasicResultView, and promote items become an
 * AppListResultView. Each view is created with the factory's context and filled through setData.
 */
package com.alsato.boost.common.taskresult;

import android.content.Context;

import com.alsato.boost.common.taskresult.data.TaskResultHeaderItem;
import com.alsato.boost.common.taskresult.data.TaskResultItem;
import com.alsato.boost.common.taskresult.data.TaskResultData;
import com.alsato.boost.common.taskresult.data.TaskResultPromoteItem;
import com.alsato.boost.common.taskresult.view.AdResultView;
import com.alsato.boost.common.taskresult.view.AppListResultView;
import com.alsato.boost.common.taskresult.view.BasicResultView;
import com.alsato.boost.common.taskresult.view.ResultCard;

public final class TaskResultViewFactory
{
    private Context context;

    public TaskResultViewFactory(Context context)
    {
        this.context = context;
    }

    public final ResultCard<?> createView(TaskResultItem item)
    {
        if (item instanceof TaskResultHeaderItem)
        {
            AdResultView adResultView = new AdResultView(this.context);
            adResultView.setData((TaskResultHeaderItem) item);
            return adResultView;
        }
        else if (item instanceof TaskResultData)
        {
            BasicResultView cardView = new BasicResultView(this.context);
            cardView.setData((TaskResultData) item);
            return cardView;
        }
        else if (item instanceof TaskResultPromoteItem)
        {
            AppListResultView promoteCardView = new AppListResultView(this.context);
            promoteCardView.setData((TaskResultPromoteItem) item);
            return promoteCardView;
        }

        // Any other item type yields null, so a caller building views from a mixed list has to
        // handle a missing card.
        return null;
    }
}
