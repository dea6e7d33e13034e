/*
 * Title-bar button handler that opens ThinkAppWallActivity from the entry fragment's context when
 * tapped; EntryFragment creates it in onActivityCreated and adds it as the first title button.
 */
package com.alsato.boost.main.ui.hiddenapps;

import android.content.Intent;

import com.welvelix.common.ad.think.ui.ThinkAppWallActivity;
import com.welvelix.common.ui.view.TitleBar;

final class EntryAppWallAction implements TitleBar.OnTitleButtonClickListener {

    final EntryFragment fragment;

    EntryAppWallAction(EntryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTitleButtonClick() {
        Intent intent = new Intent(fragment.getContext(), ThinkAppWallActivity.class);
        fragment.startActivity(intent);
    }
}
