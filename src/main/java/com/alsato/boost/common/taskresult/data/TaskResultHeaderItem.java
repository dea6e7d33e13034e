package com.alsato.boost.common.taskresult.data;

/** The header card: what the task did, with the ad that shows under it. */
public final class TaskResultHeaderItem extends TaskResultItem {
    public String title;
    public String adPresenterId;
}
