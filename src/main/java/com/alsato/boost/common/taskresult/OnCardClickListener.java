/*
 * Callback that a result card's click passes the tapped view to.
 */
package com.alsato.boost.common.taskresult;

import android.view.View;

public interface OnCardClickListener {
    void onCardClick(View v);
}
