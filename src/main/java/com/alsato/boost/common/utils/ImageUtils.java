/*
 * Reads EXIF metadata and builds small previews of image files. decodeThumbnail first reads only
 * the image bounds, picks a subsample factor for a target near 128 pixels, decodes, then rotates
 * by the orientation that getExifOrientation reads. Read failures are logged and turned into
 * defaults instead of being thrown.
 */
package com.alsato.boost.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.welvelix.common.ThLogger;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {
    private static final ThLogger logger = ThLogger.forClass(ImageUtils.class);

    /**
     * Get picture creation time from exif info, or 0 when it is not available.
     */
    public static long getExifDateTime(File file) {
        try {
            // The pattern matches the colon-separated EXIF date layout; parsing uses the default
            // time zone.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            final ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            final String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (dateTime != null) {
                final Date date = dateFormat.parse(dateTime);
                return date.getTime();
            }
        } catch (IOException | ParseException e) {
            logger.logThrowable(e);
        }
        // Zero covers a missing tag, an unreadable file and an unparsable date alike.
        return 0;
    }

    /**
     * Get exif orientation, or undefined when it can not be read.
     */
    private static int getExifOrientation(File file) {
        try {
            final ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            logger.logThrowable(e);
            return ExifInterface.ORIENTATION_UNDEFINED;
        }
    }

    /**
     * Decode a low-resolution thumbnail.
     */
    public static Bitmap decodeThumbnail(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Decode bounds only.
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        final int height = options.outHeight;
        final int width = options.outWidth;
        final int desiredSize = 128;
        int inSampleSize = 1;

        // Images at most 128 pixels on both sides decode at full size. Example: 1024x768 gives
        // ratios 8 and 6, and the smaller 6 is kept so the short side stays near 128; the decoder
        // then rounds it down to a power of two, 4.
        if (height > desiredSize || width > desiredSize) {
            final int halfHeight = Math.round((float) height / (float) desiredSize);
            final int halfWidth = Math.round((float) width / (float) desiredSize);
            inSampleSize = (halfHeight < halfWidth) ? halfHeight : halfWidth;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        // Decode bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // Rotate bitmap by Exif info.
        int orientation = getExifOrientation(file);
        Bitmap bmRotated = bitmap;
        // Only the three rotations are handled; mirrored, normal and undefined orientations return
        // the decoded bitmap unchanged.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_180 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            Matrix m = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                m.postRotate(90, 0, 0);// Rotate
                m.postTranslate(-bitmap.getHeight(), 0);// Amendment
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                m.postRotate(180, 0, 0);
                m.postTranslate(-bitmap.getWidth(), -bitmap.getHeight());
            } else {
                m.postRotate(270, 0, 0);
                m.postTranslate(0, -bitmap.getWidth());
            }
            // createBitmap applies the matrix to the whole source, producing a new bitmap with
            // width and height swapped for 90 and 270 degrees.
            bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
        }

        // The source is recycled only when a separate rotated copy was made, so the returned
        // bitmap stays usable.
        if (bmRotated != bitmap) {
            bitmap.recycle();
        }
        return bmRotated;
    }
}
