package com.alsato.boost.common.taskresult.data;

/** The native ad presenter that the result page of a task shows. */
public final class TaskResultAdConfig {
    public final String nativeTopCardAdPresenterStr;

    public TaskResultAdConfig(String nativeTopCardAdPresenterStr) {
        this.nativeTopCardAdPresenterStr = nativeTopCardAdPresenterStr;
    }
}
