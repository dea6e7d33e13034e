package com.alsato.boost.common;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.welvelix.common.ThLogger;

public class MediaScannerHelper
{
    private static final ThLogger logger = ThLogger.forClass(MediaScannerHelper.class);

    private static final Uri filesUri = MediaStore.Files.getContentUri("external");
    private static int lastScanId = -1;

    public static void scanFiles(Context context, String... filePaths)
    {
        // Null MIME types let the scanner infer them from file extensions; completion is only
        // logged, once per path.
        MediaScannerConnection.scanFile(context, filePaths, null,
                new MediaScannerConnection.OnScanCompletedListener()
                {
                    @Override
                    public void onScanCompleted(String path, Uri uri)
                    {
                        logger.logDebug("Scan completed: " + path);
                    }
                }
        );
    }

    /**
     * A file moved from oldPath to newPath: both paths are scanned, so the media store drops the
     * old entry and picks up the new one.
     */
    public static void notifyFileMoved(Context context, String oldPath, String newPath)
    {
        scanFiles(context, oldPath, newPath);
    }
}
