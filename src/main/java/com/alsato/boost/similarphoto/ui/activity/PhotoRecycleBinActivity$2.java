package com.alsato.boost.similarphoto.ui.activity;

import android.view.View;

import com.alsato.boost.common.utils.CollectionUtils;

final class PhotoRecycleBinActivity$2 implements View.OnClickListener {
    final PhotoRecycleBinActivity activity;
    
    PhotoRecycleBinActivity$2(final PhotoRecycleBinActivity activity) {
        super();
        this.activity = activity;
    }
    
    /**
     * Opens the permanent-delete confirmation only when at least one photo is selected. With
     * nothing selected, the click does nothing.
     */
    public final void onClick(final View view) {
        if (!CollectionUtils.isNullOrEmpty(this.activity.adapter.selectedPhotos)) {
            PhotoRecycleBinActivity.ConfirmDeletePhotosDialogFragment.newInstance().showSafely(this.activity, "ConfirmDeletePhotosPermanentlyDialogFragment");
        }
    }
}
