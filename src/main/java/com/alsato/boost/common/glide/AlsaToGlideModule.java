/*
 * Registers Glide loaders that turn the two icon model types into PNG byte streams, and turns off
 * manifest module parsing. The nested task clears Glide's disk cache in runInBackground and its
 * memory cache in onPostRun.
 */
package com.alsato.boost.common.glide;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.welvelix.common.ThLogger;
import com.welvelix.common.task.BaseAsyncTask;

import java.io.InputStream;

public final class AlsaToGlideModule extends AppGlideModule {
    private static final ThLogger log = ThLogger.create("AlsaToGlideModule");

    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        // append places these loaders after any already registered for the same model and data
        // types.
        registry.append(PackageIconModel.class, InputStream.class, new PackageIconModelLoader.PackageIconModelLoaderFactory());
        registry.append(LaunchIconModel.class, InputStream.class, new LaunchIconModelLoader.LaunchIconModelLoaderFactory());
    }

    @Override
    public final boolean isManifestParsingEnabled() {
        // False stops Glide from scanning the manifest for module declarations.
        return false;
    }

    public final static class ClearCacheTask extends BaseAsyncTask {
        @SuppressLint("StaticFieldLeak")
        private Context appContext;

        public ClearCacheTask(Context context) {
            // Holding only the application context keeps the task from pinning a caller's
            // Activity.
            appContext = context.getApplicationContext();
        }

        @Override
        public final void onPostRun(Object addObj) {
            // Glide requires clearMemory on the main thread, so it stays out of runInBackground.
            Glide.get(appContext).clearMemory();
            log.logDebug("Clear glide memory cache");
        }

        @Override
        public final Object runInBackground() {
            // Must run off the main thread; Glide checks that itself.
            Glide.get(appContext).clearDiskCache();
            log.logDebug("Clear glide disk cache");

            return null;
        }
    }
}
