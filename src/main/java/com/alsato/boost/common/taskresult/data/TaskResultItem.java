package com.alsato.boost.common.taskresult.data;

import com.alsato.boost.common.taskresult.OnCardClickListener;

/** One card of the task result list; cards of a lower priority value are shown first. */
public abstract class TaskResultItem {
    public int priority;
    public OnCardClickListener clickListener;
}
