/*
 * Glide loader that produces an installed application's icon as a PNG stream, keyed by package
 * name. loadData gets the icon from the package manager and rasterises it if it is not already a
 * bitmap. It then encodes the bitmap and passes the bytes to the callback, and cleanup closes that
 * stream. An unknown package is reported as a failed load.
 */
package com.alsato.boost.common.glide;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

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

public final class PackageIconModelLoader implements ModelLoader<PackageIconModel, InputStream> {
    private static final ThLogger log = ThLogger.create("IconModelLoader");

    @Override
    public final LoadData<InputStream> buildLoadData(PackageIconModel model, int width, int height, Options options) {
        // Size and options are ignored; the stream holds the icon at its own pixel size, and the
        // model's package-name key governs caching.
        return new LoadData<InputStream>(model, new PackageIconFetcher(model));
    }

    @Override
    public final boolean handles(PackageIconModel s) {
        return true;
    }

    static final class PackageIconFetcher implements DataFetcher<InputStream> {
        /**
         * Set only after a successful encode; cleanup closes it.
         */
        private InputStream mFromInputStream;
        private PackageIconModel mModel;

        PackageIconFetcher(PackageIconModel model) {
            this.mModel = model;
        }

        @Override
        public void cleanup() {
            IoUtils.closeQuietly(mFromInputStream);
        }

        /**
         * Nothing to stop: the fetch runs in one pass within loadData.
         */
        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        /**
         * LOCAL tells Glide's disk cache strategies that the bytes came from the device.
         */
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }

        @Override
        public final void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            Drawable iconDrawable;
            try {
                // Throws NameNotFoundException when no package of that name is installed.
                iconDrawable = com.welvelix.common.ThreadUtil.appContext.getPackageManager().getApplicationIcon(mModel.getPackageName());
                Bitmap bitmap;
                // Non-bitmap drawables are drawn at their intrinsic size; for example, 96 by 96
                // gives a 96 by 96 ARGB_8888 bitmap.
                if (iconDrawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) iconDrawable).getBitmap();
                } else {
                    bitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    iconDrawable.draw(canvas);
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Lossless PNG keeps transparency, and the quality argument is ignored for it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // Stored so cleanup() can close it once the consumer has read it.
                mFromInputStream = new ByteArrayInputStream(baos.toByteArray());
                callback.onDataReady(mFromInputStream);
            } catch (PackageManager.NameNotFoundException ex) {
                // The original exception reaches Glide after it is logged.
                log.logThrowable(ex);
                callback.onLoadFailed(ex);
            }
        }
    }

    public final static class PackageIconModelLoaderFactory implements ModelLoaderFactory<PackageIconModel, InputStream> {
        @Override
        public final ModelLoader<PackageIconModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new PackageIconModelLoader();
        }

        @Override
        public final void teardown() {
        }
    }
}
