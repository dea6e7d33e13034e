/*
 * Each start asks RecycledPhotoManager for the expired recycled photos and deletes them one by
 * one. It then logs how many there were and how many deletes failed.
 */
package com.alsato.boost.similarphoto.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alsato.boost.similarphoto.engine.RecycledPhotoManager;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.welvelix.common.ThLogger;

import java.util.List;

/**
 * Deletes for good the recycled photos kept longer than the recycle bin's keeping time (7 days).
 */
public class CleanPhotoRecycleBinIntentService extends IntentService {
    private static final ThLogger LOG = ThLogger.forClass(CleanPhotoRecycleBinIntentService.class);

    public static void start(Context context) {
        context.startService(new Intent(context, CleanPhotoRecycleBinIntentService.class));
    }

    public CleanPhotoRecycleBinIntentService() {
        super("CleanPhotoRecycleBinIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        RecycledPhotoManager manager = new RecycledPhotoManager(this);
        List<RecycledPhoto> expiredPhotos = manager.getExpiredRecycledPhotos();
        int failedCount = 0;
        for (RecycledPhoto photo : expiredPhotos) {
            // A failed delete is only counted. The loop carries on with the rest, and nothing is
            // retried here.
            if (!manager.deleteRecycledPhoto(photo)) {
                failedCount++;
            }
        }
        LOG.logInfo("Clean photo recycle bin, expired: " + expiredPhotos.size() + ", failed: " + failedCount);
    }
}
