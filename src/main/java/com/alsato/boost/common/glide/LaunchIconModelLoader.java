/*
 * Glide loader that produces a launcher activity's icon as a PNG stream. The fetcher's loadData
 * resolves a Drawable, preferring the named activity's icon and falling back to the application
 * icon. It draws the icon into a Bitmap if needed, encodes it and hands the bytes to the callback.
 * cleanup closes that stream afterwards, and a missing package is reported through onLoadFailed.
 */
package com.alsato.boost.common.glide;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class LaunchIconModelLoader implements ModelLoader<LaunchIconModel, InputStream> {
    private static final ThLogger log = ThLogger.create("IconLaunchModelLoader");

    @Override
    public final LoadData<InputStream> buildLoadData(LaunchIconModel model, int width, int height, Options options) {
        // The model is the cache key; width, height and options are ignored, so the icon comes out
        // at its own pixel size.
        return new LoadData<InputStream>(model, new LaunchIconFetcher(model));
    }

    @Override
    public final boolean handles(LaunchIconModel s) {
        return true;
    }

    static final class LaunchIconFetcher implements DataFetcher<InputStream> {
        /**
         * Null until loadData succeeds; cleanup closes it.
         */
        private InputStream mFromInputStream;
        private LaunchIconModel mLaunchIconModel;

        LaunchIconFetcher(LaunchIconModel iconModel) {
            this.mLaunchIconModel = iconModel;
        }

        @Override
        public void cleanup() {
            IoUtils.closeQuietly(mFromInputStream);
        }

        /**
         * Left empty: the fetch runs in one pass inside loadData.
         */
        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            // Marks the bytes as coming from the device; Glide's disk cache strategies use this to
            // decide what to store.
            return DataSource.LOCAL;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            Drawable iconDrawable;
            try {
                // A null or empty activity name skips the activity lookup.
                iconDrawable = !TextUtils.isEmpty(mLaunchIconModel.getActivityName()) ? loadActivityIcon(com.welvelix.common.ThreadUtil.appContext, mLaunchIconModel.getPackageName(), mLaunchIconModel.getActivityName()) : null;
                if (iconDrawable == null) {
                    // Also reached when loadActivityIcon returned null. An unknown package throws
                    // NameNotFoundException here, which is handled below.
                    iconDrawable = com.welvelix.common.ThreadUtil.appContext.getPackageManager().getApplicationIcon(mLaunchIconModel.getPackageName());
                }

                Bitmap bitmap;
                // A BitmapDrawable already holds pixels. Any other drawable is drawn onto a new
                // ARGB_8888 bitmap at its intrinsic size; for example, 96 by 96 gives a 96 by 96
                // bitmap.
                if (iconDrawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) iconDrawable).getBitmap();
                } else {
                    bitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    iconDrawable.draw(canvas);
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless and keeps transparency; Android ignores the quality value for
                // it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // Kept in a field so cleanup() can close it after the consumer is done.
                mFromInputStream = new ByteArrayInputStream(baos.toByteArray());
                callback.onDataReady(mFromInputStream);
            } catch (PackageManager.NameNotFoundException ex) {
                log.logThrowable(ex);
                callback.onLoadFailed(ex);
            }
        }

        /**
         * Returns the activity's icon, or null when the activity can't be found or any step
         * throws.
         */
        private static Drawable loadActivityIcon(Context context, String packageName, String activityName) {
            Drawable iconDrawable = null;
            PackageManager packageManager = context.getPackageManager();
            try {
                ComponentName componentName = new ComponentName(packageName, activityName);
                ActivityInfo info = packageManager.getActivityInfo(componentName, 0);
                if (info != null) {

                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    // For example, a 240 dpi screen is below the 320 dpi threshold and takes this
                    // path, while 320 dpi and above skip it.
                    if (dm.densityDpi < DisplayMetrics.DENSITY_XHIGH) {
                        try {
                            // On low-density screens, load the icon at xhdpi from the target package
                            Context appContext = context.createPackageContext(info.packageName, Context.CONTEXT_IGNORE_SECURITY);
                            // Any failure here, such as no resource for info.icon, is swallowed
                            // and leaves iconDrawable null for the fallback below.
                            iconDrawable = appContext.getResources().getDrawableForDensity(info.icon, DisplayMetrics.DENSITY_XHIGH);
                        } catch (Exception e) {
                        }
                    }

                    if (iconDrawable == null) {
                        // Fallback at the device's own density; high-density screens always come
                        // here.
                        iconDrawable = info.loadIcon(packageManager);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Only the message is logged, and null is returned.
                log.logError(e.getMessage());
            } catch (Exception e) {
                log.logErrorWithTrace("Exception occurs", e);
            }

            return iconDrawable;
        }
    }

    public final static class LaunchIconModelLoaderFactory implements ModelLoaderFactory<LaunchIconModel, InputStream> {
        @Override
        public final ModelLoader<LaunchIconModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new LaunchIconModelLoader();
        }

        @Override
        public final void teardown() {
        }
    }
}
