/*
 * Helpers that together score image sharpness as the variance of a Laplacian-filtered grayscale
 * image. A bitmap is converted to gray pixels, the 3x3 Laplacian kernel is run over them, and the
 * population variance of the filtered values is taken.
 */
package com.alsato.boost.similarphoto.engine;

import android.graphics.Bitmap;

final class PixelUtils {

    /**
     * Produces opaque ARGB ints whose red, green and blue channels all hold the same luma value.
     * That value is weighted 0.3, 0.59 and 0.11, so any one channel of the result carries the gray
     * level.
     */
    static int[] toGrayscalePixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        for (int yi = 0; yi < height; yi++) {
            for (int xi = 0; xi < width; xi++) {
                int p = bitmap.getPixel(xi, yi);
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                int avg = (int) (0.3 * r + 0.59 * g + 0.11 * b);
                pixels[yi * width + xi] = (0xff << 24 | avg << 16 | avg << 8 | avg);
            }
        }
        return pixels;
    }

    /**
     * Border pixels are never written and stay 0, yet they still count when the variance is
     * computed. A bitmap under 3 pixels wide or tall has no interior pixels and yields all zeros.
     */
    static int[] applyLaplacian(int[] oldValues, int width, int height) {
		int[] laplacian = new int[] {// laplacian kernel
                0, -1, 0,
                -1, 4, -1,
                0, -1, 0};
		int[] newValues = new int[width * height];
		int size = 3;
		int r, c; //pixel 's position
		for (int y = 1; y < height - 1; y += 1) {
			for (int x = 1; x < width - 1; x += 1) {
				int sum = 0; // convolution
				for (int i = -1; i <= 1; ++i) {
					for (int j = -1; j <= 1; ++j) {
						r = y + i;
						c = x + j;
						// Masking with 0xFF reads only the blue channel, which after
						// toGrayscalePixels equals the gray level.
						sum += laplacian[(i + 1) * size + j + 1]
								* (oldValues[r * width + c] & 0xFF);
					}
				}

				// Clamps the response to 0..255. A centre of 200 with four neighbours of 100 gives
				// 800 - 400 = 400, clamped to 255. A flat patch gives 0.
				if (sum > 255) {
					sum = 255;
				} else if (sum < 0) {
					sum = 0;
				}
				newValues[y * width + x] = sum;
			}
		}

		return newValues;
	}

    /**
     * Divides by N rather than N - 1, giving the population variance. An empty array makes both
     * divisions 0.0 / 0, so the result is NaN.
     */
    static double computeVariance(int[] values) {
        int N = values.length;

        // compute mean
        double avg = 0.0;
        for (int value : values) {
            avg += value;
        }
        avg /= N;

        // compute variance
        double var = 0.0;
        for (int value : values) {
            var += (value - avg) * (value - avg);
        }
        var /= N;

        return var;
    }
}
