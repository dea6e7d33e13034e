package com.alsato.boost.similarphoto.ui.activity;

import android.view.View;

import com.alsato.boost.common.utils.AppHelper;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.welvelix.common.track.CallbackRegistry;

import java.util.Set;

final class PhotoRecycleBinActivity$3 implements View.OnClickListener {
    final PhotoRecycleBinActivity activity;
    
    PhotoRecycleBinActivity$3(final PhotoRecycleBinActivity activity) {
        super();
        this.activity = activity;
    }
    
    /**
     * Passes the current selection to the presenter for restoring. Its size is then reported as a
     * range from AppHelper.formatCountRange.
     */
    public final void onClick(final View view) {
        final Set<RecycledPhoto> photos = this.activity.adapter.selectedPhotos;
        this.activity.presenterHolder.getPresenter().restorePhotos(photos);
        CallbackRegistry.getInstance().sendEvent("restore_similar_photos", CallbackRegistry.EventParam.of(AppHelper.formatCountRange(photos.size())));
    }
}
