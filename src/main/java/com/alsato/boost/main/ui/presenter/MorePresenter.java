/*
 * Shows the low-usage color scheme on an item view when it attaches, and subscribes to
 * color-update events on the default EventBus until the view detaches. Events that arrive while no
 * view is attached are ignored.
 */
package com.alsato.boost.main.ui.presenter;

import com.alsato.boost.common.MemoryUsageColors;
import com.alsato.boost.main.ui.contract.ItemContract;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.BaseMvpPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MorePresenter extends BaseMvpPresenter<ItemContract.ItemView> implements
        ItemContract.ItemPresenter {

    private static final ThLogger logger = ThLogger.forClass(MorePresenter.class);

    @Override
    public final void onViewAttached() {
        ItemContract.ItemView view = this.view;
        if (view == null) {
            return;
        }

        // The returned instance is not kept; getLowColors is called statically, and a null scheme
        // leaves the view unchanged.
        MemoryUsageColors.getInstance();
        MemoryUsageColors.ColorScheme colorScheme = MemoryUsageColors.getLowColors();
        if (colorScheme != null) {
            view.showColorScheme(colorScheme);
        }

        // The guard avoids the exception EventBus throws on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final void onViewDetached() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexColorsUpdateEvent(MemoryUsageColors.ColorUpdateEvent event) {
        ItemContract.ItemView view = this.view;
        if (view == null) {
            return;
        }
    }
}
