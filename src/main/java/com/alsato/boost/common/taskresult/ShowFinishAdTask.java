/*
 * Posted 600 ms after TaskResultActivity starts; unless the activity is finishing by then, it asks
 * AdManager to show the interstitial for the activity's finishAdPresenter.
 */
package com.alsato.boost.common.taskresult;

import com.welvelix.common.ad.AdManager;

final class ShowFinishAdTask implements Runnable{
    final TaskResultActivity taskResultActivity;

    ShowFinishAdTask(TaskResultActivity taskResultActivity){
        this.taskResultActivity = taskResultActivity;
    }

    @Override
    public final void run(){
        // 如果这时候 activity 已经关闭，就不再展示广告
        if(taskResultActivity.isFinishing()) {
            return;
        }
        AdManager.getInstance().showInterstitialAd(taskResultActivity, taskResultActivity.finishAdPresenter);
    }
}
