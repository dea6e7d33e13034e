/*
 * Offers static file helpers: recursive delete, directory creation, string-to-file and
 * file-to-string transfer, and channel-based copying. Writes and copies first create the target's
 * parent directory with createDirectory. Every stream is closed through closeQuietly in a finally
 * block, so close errors never replace the main result.
 */
package com.welvelix.common;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public final class FileUtil {
    private static final ThLogger logger = ThLogger.create("FileUtil");

    public static void delete(File fileOrDirectory) {
        // Children are deleted first because File.delete fails on a non-empty directory, and
        // listFiles returns null on an I/O error, in which case the loop is skipped. Failures are
        // silent, since each delete result is ignored.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }

        fileOrDirectory.delete();
    }

    public static boolean createDirectory(String dirPath) {
        if (!TextUtils.isEmpty(dirPath)) {
            File file = new File(dirPath);
            // Returns true only when mkdirs creates the directory; an empty path and an existing
            // directory both give false.
            if (!file.exists()) {
                return file.mkdirs();
            }
        }

        return false;
    }

    private static void writeStream(InputStream inputStream, String savePath) throws IOException {
        // savePath must contain '/', because the parent is everything before the last one, so
        // "/a/b/c.txt" gives "/a/b"; without a '/', substring(0, -1) throws.
        createDirectory(savePath.substring(0, savePath.lastIndexOf("/")));
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(new File(savePath));
            int buffSize = 1024;
            byte[] buffer = new byte[buffSize];
            int len;

            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            inputStream.close();

            fileOutputStream.flush();
            fileOutputStream.close();
        } finally {
            // On success the streams were already closed, and closing them again has no effect;
            // these calls cover the exception path.
            closeQuietly(fileOutputStream);
            closeQuietly(inputStream);
        }
    }

    public static String readFile(File file) {
        // The buffer is sized from file.length() cast to int, a single read fills it, and the
        // bytes are decoded with the platform default charset.
        byte[] data = new byte[(int) file.length()];
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(data);
        } catch (FileNotFoundException e) {
            logger.logThrowable(e);
            return null;
        } catch (IOException e) {
            logger.logThrowable(e);
            return null;
        } finally {
            closeQuietly(fileInputStream);
        }
        return new String(data);
    }

    public static boolean writeStringToFile(String output, String filePath) {
        // Empty content or an empty path returns false without touching the disk, so this method
        // never creates an empty file.
        if (!TextUtils.isEmpty(output) && !TextUtils.isEmpty(filePath)) {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(output.getBytes());
            try {
                writeStream(inputStream, filePath);
                return true;
            } catch (IOException e) {
                logger.logThrowable(e);
            }
        }

        return false;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
            }
        }
    }

    public static void copyFile(File srcFile, File destFile) throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }

        createDirectory(destFile.getParent());

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            input = fis.getChannel();
            output = fos.getChannel();
            long size = input.size();
            long pos = 0;
            long count = 0;

            while (pos < size) {
                count = size - pos > 1024 ? 1024 : size - pos;
                // pos advances by the count actually transferred, so a short transfer just loops
                // again; chunks are at most 1024 bytes, so a 2500-byte file moves as 1024, 1024
                // and 452.
                pos += output.transferFrom(input, pos, count);
            }
        } finally {
            closeQuietly(output);
            closeQuietly(fos);
            closeQuietly(input);
            closeQuietly(fis);
        }

        // Lengths are compared after all channels are closed, and then the source modification
        // time is copied onto the new file.
        if (srcFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
        }

        destFile.setLastModified(srcFile.lastModified());
    }

}
