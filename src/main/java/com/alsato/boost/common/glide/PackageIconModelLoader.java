package com.alsato.boost.common.glide;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.c.n;
import com.bumptech.glide.load.c.o;
import com.bumptech.glide.load.c.r;
import com.bumptech.glide.load.i;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Same flow as LaunchIconModelLoader, but it always uses the application icon of the package.
 */
public final class PackageIconModelLoader implements n<PackageIconModel, InputStream> {
    private static final ThLogger log = ThLogger.create("IconModelLoader");

    @Override
    public final n.a_2<InputStream> a(PackageIconModel model, int width, int height, i options) {
        return new a_2<InputStream>(model, new PackageIconFetcher(model));
    }

    @Override
    public final boolean a(PackageIconModel s) {
        return true;
    }

    static final class PackageIconFetcher implements com.bumptech.glide.load.a.d_2<InputStream> {
        private InputStream mFromInputStream;
        private PackageIconModel mModel;

        PackageIconFetcher(PackageIconModel model) {
            this.mModel = model;
        }

        @Override
        public void b() {
            IoUtils.closeQuietly(mFromInputStream);
        }

        @Override
        public void c() {
        }

        @Override
        public Class<InputStream> a() {
            return InputStream.class;
        }

        @Override
        public com.bumptech.glide.load.a_2 d() {
            return com.bumptech.glide.load.a_2.LOCAL;
        }

        @Override
        public final void a(com.bumptech.glide.i priority, com.bumptech.glide.load.a.d_2.a_2<? super InputStream> callback) {
            Drawable iconDrawable;
            try {
                // An uninstalled package name throws NameNotFoundException, which is sent to the
                // callback as the load failure.
                iconDrawable = com.welvelix.common.ThreadUtil.appContext.getPackageManager().getApplicationIcon(mModel.getPackageName());
                Bitmap bitmap;
                if (iconDrawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) iconDrawable).getBitmap();
                } else {
                    // Non-bitmap icons are drawn into an ARGB_8888 bitmap of their intrinsic size.
                    // Without the setBounds call the canvas would stay blank.
                    bitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    iconDrawable.draw(canvas);
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // Stored so b() can close it once the consumer has read it.
                mFromInputStream = new ByteArrayInputStream(baos.toByteArray());
                callback.a(mFromInputStream);
            } catch (PackageManager.NameNotFoundException ex) {
                log.e(ex);
                callback.a(ex);
            }
        }
    }

    public final static class PackageIconModelLoaderFactory implements o<PackageIconModel, InputStream> {
        @Override
        public final n<PackageIconModel, InputStream> a(r multiFactory) {
            return new PackageIconModelLoader();
        }
    }
}
