/*
 * Posted 1.5 s after TaskResultActivity starts; if the activity is finishing it only logs,
 * otherwise it calls showRateIfNeeded, which may open the rating screen.
 */
package com.alsato.boost.common.taskresult;

final class ShowRateTask implements Runnable{
    final TaskResultActivity taskResultActivity;

    ShowRateTask(TaskResultActivity taskResultActivity){
        this.taskResultActivity = taskResultActivity;
    }

    @Override
    public final void run(){
        // 如果这时候 activity 已经关闭，就不再展示弹窗
        if (taskResultActivity.isFinishing()) {
            TaskResultActivity.logger.logDebug("Activity finished. Cancel showing rate");
        } else {
            taskResultActivity.showRateIfNeeded();
        }
    }
}
