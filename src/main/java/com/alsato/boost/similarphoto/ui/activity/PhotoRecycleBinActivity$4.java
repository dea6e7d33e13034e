package com.alsato.boost.similarphoto.ui.activity;

import androidx.recyclerview.widget.GridLayoutManager;

final class PhotoRecycleBinActivity$4 extends GridLayoutManager.SpanSizeLookup {
    final PhotoRecycleBinActivity activity;
    final GridLayoutManager layoutManager;
    
    PhotoRecycleBinActivity$4(final PhotoRecycleBinActivity activity, final GridLayoutManager layoutManager) {
        super();
        this.activity = activity;
        this.layoutManager = layoutManager;
    }
    
    /**
     * Group headers take every span so they fill a whole row. Each photo takes a single cell.
     */
    @Override
    public final int getSpanSize(final int position) {
        if (this.activity.adapter.isGroupPosition(position)) {
            return this.layoutManager.mSpanCount;
        }
        return 1;
    }
}
