/*
 * Plain mutable pair that holds an ad's width and height as passed to the constructor.
 */
package com.welvelix.common.ad.cache;

public final class AdSize {
    public AdSize(int width, int heigth) {
        this.width = width;
        this.height = heigth;
    }

    public int width;
    public int height;
}
