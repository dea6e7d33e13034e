/*
 * Resolves files under the app's external files directory: a log file, and a photo recycle bin at
 * .recycle_bin/similar_photo that is created on demand.
 */
package com.alsato.boost.common;

import android.content.Context;

import com.welvelix.common.ThLogger;

import java.io.File;

public class RecycleBinFiles
{
    private static final ThLogger logger = ThLogger.forClass(RecycleBinFiles.class);
    private static final String recycleBinSubPath = ".recycle_bin" + File.separator + "similar_photo";

    public static File getLogFile(Context context)
    {
        return new File(context.getExternalFilesDir(null), ".log");
    }

    public static File getPhotoRecycleBinDir(Context context)
    {
        File photoRecycleBinDir = new File(context.getExternalFilesDir(null), recycleBinSubPath);
        if (!photoRecycleBinDir.exists())
        {
            // mkdirs creates both folder levels. A failure is only logged and the File is returned
            // anyway, so callers can't assume the folder exists.
            if (!photoRecycleBinDir.mkdirs())
            {
                logger.logError("Create photo recycle bin dir failed, path: " + photoRecycleBinDir.getAbsolutePath());
            }
        }

        return photoRecycleBinDir;
    }

    public static File getPhotoRecycleBinFile(Context context, String fileName)
    {
        // Goes through getPhotoRecycleBinDir so the folder is created first; the file itself is
        // not created.
        return new File(getPhotoRecycleBinDir(context), fileName);
    }
}
