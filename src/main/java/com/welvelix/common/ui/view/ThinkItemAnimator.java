package com.welvelix.common.ui.view;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The list animator of the app: the default add, move and remove animations, but an item whose
 * content changes is updated in place instead of cross-fading (no flicker on each update).
 */
public class ThinkItemAnimator extends DefaultItemAnimator {
    public ThinkItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
