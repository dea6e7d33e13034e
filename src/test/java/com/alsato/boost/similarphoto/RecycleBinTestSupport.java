package com.alsato.boost.similarphoto;

import com.alsato.boost.similarphoto.db.RecycleBinOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new Application and data directory while static fields survive:
 * the recycle bin database singleton is dropped before each test.
 */
public final class RecycleBinTestSupport {

    public static void reset() throws Exception {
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
