package com.alsato.boost.similarphoto;

import com.alsato.boost.common.MediaScannerHelper;
import com.alsato.boost.common.RecycleBinFiles;
import com.alsato.boost.similarphoto.db.RecycleBinDao;
import com.alsato.boost.similarphoto.db.RecycleBinOpenHelper;
import com.alsato.boost.similarphoto.engine.RecycledPhotoManager;
import com.alsato.boost.similarphoto.service.CleanPhotoRecycleBinIntentService;
import com.welvelix.common.ThLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new Application and data directory while static fields survive:
 * the recycle bin database singleton is dropped before each test, and the loggers get empty tags
 * (MainApplication, which registers them, is not part of these tests).
 */
public final class RecycleBinTestSupport {

    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{RecycleBinDao.class, RecycledPhotoManager.class, RecycleBinFiles.class,
                MediaScannerHelper.class, CleanPhotoRecycleBinIntentService.class}) {
            ThLogger.registerTag(type, "");
        }
        Field field = RecycleBinOpenHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    public static File writeFile(File file, int length) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        return file;
    }

    private RecycleBinTestSupport() {
    }
}
