package com.welvelix.common.ui.activity.tabactivity;

import androidx.fragment.app.Fragment;

/**
 * A fragment shown as one page of a tab host ({@link TabActivityDelegate}); the host finds it
 * again by its tab tag.
 */
public class TabFragment extends Fragment {
}
