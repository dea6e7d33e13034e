package com.alsato.boost.similarphoto.model;

import android.graphics.Bitmap;

import java.io.File;

/**
 * One photo found on storage, with what the finder learns about it: capture time, size, its
 * perceptual hash and a sharpness score. Natural order is by capture time, oldest first.
 */
public class SimilarPhoto implements Comparable<SimilarPhoto> {
    public final File file;
    public long size;
    /**
     * EXIF capture time in milliseconds.
     */
    public long dateTime;
    public int width;
    public int height;
    public Bitmap thumbnail;
    public byte[] hash;
    /**
     * Hamming distance to the photo it last matched.
     */
    public int hashDistance;
    /**
     * Variance of the Laplacian of a small gray copy: the higher, the sharper.
     */
    public int sharpness;

    public SimilarPhoto(File file) {
        this.file = file;
    }

    @Override
    public int compareTo(SimilarPhoto other) {
        return Long.compare(this.dateTime, other.dateTime);
    }

    @Override
    public String toString() {
        return "SimilarPhoto{" + file.getAbsolutePath() + ", dateTime: " + dateTime + ", sharpness: " + sharpness + "}";
    }
}
