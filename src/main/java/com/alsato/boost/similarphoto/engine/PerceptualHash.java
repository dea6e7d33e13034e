package com.alsato.boost.similarphoto.engine;

import android.graphics.Bitmap;

/**
 * Perceptual image hash based on a 16x16 DCT.
 */
public final class PerceptualHash {

    /**
     * DCT-II scale factors: 1/sqrt(2) for the zero-frequency term and 1 for all others.
     */
    private static double[] normalizationFactors = new double[16];

    static {
        for (int i = 1; i < 16; i++) {
            normalizationFactors[i] = 1.0;
        }
        normalizationFactors[0] = 1.0 / Math.sqrt(2.0);
    }

    /**
     * Compute perceptual image signature
     *
     * @return 8 bytes, one bit per DCT coefficient, set when the coefficient is above the average
     */
    public static byte[] computeHash(Bitmap bitmap) {
        //resize bitmap
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 16, 16, false);
        int width = scaledBitmap.getWidth();
        int height = scaledBitmap.getHeight();

        //compute grayscal values
        int pixels[] = new int[width * height];
        for (int yi = 0; yi < height; yi++) {
            for (int xi = 0; xi < width; xi++) {
                int p = scaledBitmap.getPixel(xi, yi);
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                int avg = (int) (0.3 * r + 0.59 * g + 0.11 * b);
                pixels[yi * width + xi] = (0xff << 24 | avg << 16 | avg << 8 | avg);
            }
        }

        // Compute DCT:
        int dct_1D[] = new int[16 * 16];
        for (int u = 0; u < 16; u++) {
            for (int v = 0; v < 16; v++) {
                double sum = 0.0;
                for (int xi = 0; xi < 16; xi++) {
                    for (int yi = 0; yi < 16; yi++) {
                        sum += Math.cos(((2 * xi + 1) / (2.0 * 16)) * u * Math.PI)
                                * Math.cos(((2 * yi + 1) / (2.0 * 16)) * v * Math.PI)
                                * pixels[xi * 16 + yi];
                    }
                }
                sum *= (normalizationFactors[u] * normalizationFactors[v]) / 4.0;
                dct_1D[u * 16 + v] = (int) sum;
            }
        }

        //compute the avg of DCT numbers without 1st number
        int sum = 0;
        for (int yi = 0; yi < 8; yi++) {
            for (int xi = 0; xi < 8; xi++) {
                sum += dct_1D[yi * 16 + xi];
            }
        }
        // Sums the top-left 8x8 block of the coefficient array, then drops the DC term at index 0 and
        // averages the other 63. The integer division truncates toward zero.
        sum -= dct_1D[0];
        int avg = sum / 63;

        // Set a bit for each coefficient above the average
        byte[] perceptual_hash = new byte[8];
        for (int yi = 0; yi < 8; yi++) {
            for (int xi = 0; xi < 8; xi++) {
                // Bit idx goes to byte idx/8. For example, idx 9 sets 0x40 in byte 1.
                int idx = xi + yi * 8;
                int val = dct_1D[yi * 16 + xi];
                if (val > avg) {
                    // most significant bit first: 0x80, 0x40, ... 0x01
                    perceptual_hash[idx/8] = (byte) (perceptual_hash[idx/8] | (1 << (7 - idx % 8)));
                }
            }
        }

        // createScaledBitmap can return the source itself. Only a new copy is recycled, and the
        // caller's bitmap is never recycled.
        if (scaledBitmap != bitmap) {
            scaledBitmap.recycle();
        }
        return perceptual_hash;
    }

    /**
     * Counts the differing bits of two hashes, or returns -1 if their lengths differ.
     */
    public static int hammingDistance(byte[] hash1, byte[] hash2) {
        if (hash1.length != hash2.length) {
            return -1;
        }

        int count = 0;
        for (int i = 0; i < hash1.length; i++) {
            // The mask is needed because byte operands are sign-extended to int. Without it, a
            // negative XOR would also count its 24 high one-bits.
            int xor = (hash1[i] ^ hash2[i]) & 0xFF;
            while(xor != 0) {
                    count++;
                    // Clears the lowest set bit, so the loop runs once per differing bit.
                    xor &= xor -1;
            }
        }

        return count;
    }
}
