package com.alsato.boost.common.taskresult.data;

/** What a task did, shown at the top of the result page. */
public final class TaskResultMessage {
    public final String title;
    public final String message;

    public TaskResultMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
