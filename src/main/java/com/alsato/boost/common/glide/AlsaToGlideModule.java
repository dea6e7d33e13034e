package com.alsato.boost.common.glide;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bumptech.glide.h.k;
import com.bumptech.glide.j;
import com.welvelix.common.ThLogger;
import com.welvelix.common.task.BaseAsyncTask;

import java.io.InputStream;

/**
 * Pairs each icon model type with InputStream, through a factory that builds a new loader on every
 * call. Both loaders emit PNG bytes.
 */
public final class AlsaToGlideModule extends com.bumptech.glide.d.a_2 {
    private static final ThLogger log = ThLogger.create("AlsaToGlideModule");

    @Override
    public final void a(Context context, com.bumptech.glide.e_2 glide, j registry) {
        registry.a(PackageIconModel.class, InputStream.class, new PackageIconModelLoader.PackageIconModelLoaderFactory());
        registry.a(LaunchIconModel.class, InputStream.class, new LaunchIconModelLoader.LaunchIconModelLoaderFactory());
    }

    @Override
    public final boolean c() {
        return false;
    }

    /**
     * Holds only the application context, so a running task never keeps an Activity alive. That is
     * why the static-field lint warning is suppressed.
     */
    public final static class ClearCacheTask extends BaseAsyncTask {
        @SuppressLint("StaticFieldLeak")
        private Context appContext;

        public ClearCacheTask(Context context) {
            // The application context lives as long as the process, so it stays valid however long
            // the task runs.
            appContext = context.getApplicationContext();
        }

        @Override
        public final void clearMemoryCache(Object addObj) {
            com.bumptech.glide.e_2.a(appContext).a();
            log.d("Clear glide memory cache");
        }

        @Override
        public final Object clearDiskCache() {
            com.bumptech.glide.e_2 glide = com.bumptech.glide.e_2.a(appContext);
            k.b();
            glide.a.a.a().a();
            log.d("Clear glide disk cache");

            return null;
        }
    }
}
