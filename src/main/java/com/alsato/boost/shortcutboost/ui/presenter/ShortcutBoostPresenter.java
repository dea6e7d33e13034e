/*
 * Decides whether a boost is needed and, if so, runs a ShortcutBoostTask and relays its events to
 * the view. When memoryBoostManager reports no need, it asks the view for the completed state
 * instead. While a view is attached, it registers itself in the shared ShortcutBoostSession. It
 * clears the task listener before cancelling the task, so that no callback reaches a destroyed
 * presenter.
 */
package com.alsato.boost.shortcutboost.ui.presenter;

import com.alsato.boost.phoneboost.BoostHistory;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.shortcutboost.ui.contract.ShortcutBoostContract;
import com.alsato.boost.shortcutboost.worker.ShortcutBoostTask;
import com.welvelix.common.AsyncTaskHelper;
import com.welvelix.common.ThLogger;
import com.alsato.boost.shortcutboost.ui.activity.ShortcutBoostSession;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

public class ShortcutBoostPresenter extends BaseMvpPresenter<ShortcutBoostContract.View2> implements ShortcutBoostContract.Presenter {
    private static final ThLogger logger = ThLogger.forClass(ShortcutBoostPresenter.class);
    private ShortcutBoostTask task;
    /**
     * Both callbacks read the current view and do nothing when it has been dropped, so late task
     * events are ignored.
     */
    private final ShortcutBoostTask.TaskListener taskListener = new ShortcutBoostTask.TaskListener() {
        @Override
        public final void onCleanStart() {
            ShortcutBoostPresenter.logger.logDebug("==> onCleanStart");
            ShortcutBoostContract.View2 view = ShortcutBoostPresenter.this.view;
            if (view == null) {
                return;
            }
            view.startBoostAnimation();
        }

        @Override
        public final void onProgress(long freedSize) {
            ShortcutBoostContract.View2 view = ShortcutBoostPresenter.this.view;
            if (view == null) {
                return;
            }
            BoostHistory.setLastBoostTime(view.getViewContext(), System.currentTimeMillis());
            view.showFreedSize(freedSize);
        }
    };

    @Override
    public final void onTakeView(MvpView view) {
        ShortcutBoostSession.getInstance().presenter = this;
    }

    @Override
    public final void onDropView() {
        ShortcutBoostSession session = ShortcutBoostSession.getInstance();
        // This clears the session reference only while it still points here, so a newer presenter
        // that has taken over is kept.
        if (session.presenter == this) {
            session.presenter = null;
        }
    }

    @Override
    public final void onDestroy() {
        if (this.task != null) {
            // Removing the listener before cancelling keeps a cancelled task from calling back
            // into this presenter.
            this.task.listener = null;
            this.task.cancel(true);
            this.task = null;
        }
    }

    @Override
    public final void startBoost() {
        // Without an attached view, this does nothing: no task runs and no state is shown.
        ShortcutBoostContract.View2 view = this.view;
        if (view != null) {
            if (PhoneBoostManager.getInstance(view.getViewContext()).memoryBoostManager.needsBoost()) {
                this.task = new ShortcutBoostTask(view.getViewContext());
                this.task.listener = this.taskListener;
                AsyncTaskHelper.execute(this.task, new Void[0]);
                return;
            }
            view.showCompletedState();
        }
    }
}
