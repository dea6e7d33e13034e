package com.alsato.boost.common.task;

import android.content.Context;

import com.welvelix.common.callback.TaskCallback;

public class TaskBase {

    public TaskCallback callback;

    protected Context appContext;

    public TaskBase(Context context, TaskCallback callback) {
        // Keeps the application context, not the one passed in; SimpleTask passes none.
        this.appContext = context != null ? context.getApplicationContext() : null;
        this.callback = callback;
    }
}
