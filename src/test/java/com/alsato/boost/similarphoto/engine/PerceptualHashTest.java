/*
 * Checks PerceptualHash on 64×64 gray gradients. A plain image, the same image with faint noise
 * and a flipped image are hashed, and their Hamming distances must be zero, small and large
 * respectively. A second test covers distances between hashes of unequal length and single bytes.
 */
package com.alsato.boost.similarphoto.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerceptualHashTest {

    /**
     * A diagonal gray gradient; noise adds a small fixed pattern on top.
     */
    private static Bitmap gradient(boolean noise, boolean flipped) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // The plain gradient rises from 0 at (0,0) to (252 + 252) / 2 = 252 at (63,63).
                // The flipped one runs along the other diagonal and is then inverted, so dark and
                // light swap.
                int value = flipped ? (x * 4 + (63 - y) * 4) / 2 : (x * 4 + y * 4) / 2;
                if (flipped) {
                    value = 255 - value;
                }
                // Only pixels where 7x + 3y is a multiple of 11 change, such as (0,0) and (1,5),
                // where 7 + 15 = 22. They are raised by 6 and capped at 255.
                if (noise && (x * 7 + y * 3) % 11 == 0) {
                    value = Math.min(255, value + 6);
                }
                bitmap.setPixel(x, y, Color.rgb(value, value, value));
            }
        }
        return bitmap;
    }

    @Test
    public void nearIdenticalPhotosAreCloseAndDifferentOnesFar() {
        byte[] original = PerceptualHash.computeHash(gradient(false, false));
        byte[] retouched = PerceptualHash.computeHash(gradient(true, false));
        byte[] other = PerceptualHash.computeHash(gradient(false, true));

        // Eight bytes make a 64-bit hash, so distances can run from 0 to 64.
        assertEquals(8, original.length);
        assertEquals(0, PerceptualHash.hammingDistance(original, original));
        // 16 is the strictest limit the finder applies to photos taken close together.
        assertTrue(PerceptualHash.hammingDistance(original, retouched) <= 16);
        // Requires the flipped image to fall well outside the 16 limit, leaving a margin between
        // similar and different.
        assertTrue(PerceptualHash.hammingDistance(original, other) > 24);
    }

    @Test
    public void hashesOfDifferentLengthHaveNoDistance() {
        // Hashes of unequal length return -1 instead of comparing only a shared prefix.
        assertEquals(-1, PerceptualHash.hammingDistance(new byte[8], new byte[4]));
        // 0xFF against 0 differs in all eight bits of one byte, which shows the distance counts
        // bits and not bytes.
        assertEquals(8, PerceptualHash.hammingDistance(new byte[]{(byte) 0xFF}, new byte[]{0}));
    }
}
