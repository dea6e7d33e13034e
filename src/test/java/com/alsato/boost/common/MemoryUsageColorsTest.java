/*
 * Drives MemoryUsageColors with memory usage events and catches the ColorScheme it posts on the
 * default EventBus. The checks cover the band edges: up to 60% used gives the shared low scheme,
 * 61 to 70 the medium color, 75 a blend, 80 the high color, and 81 the shared high scheme itself.
 */
package com.alsato.boost.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.alsato.boost.phoneboost.model.MemoryUsageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryUsageColorsTest {
    private MemoryUsageColors.ColorScheme posted;

    @Subscribe
    public void onColors(MemoryUsageColors.ColorUpdateEvent event) {
        posted = event.colors;
    }

    @Before
    public void setUp() {
        // Registration must come before the first update, or posted stays null.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private MemoryUsageColors.ColorScheme colorsAt(int usedPercent) {
        // Total 100 with (100 - usedPercent) available.
        MemoryUsageColors.getInstance().onMemoryUsageUpdateEvent(new MemoryUsageEvent(new MemoryInfo(100, 100 - usedPercent)));
        return posted;
    }

    @Test
    public void colorBandsFollowTheUsedPercent() {
        assertSame(MemoryUsageColors.getLowColors(), colorsAt(60));
        MemoryUsageColors.ColorScheme medium = colorsAt(61);
        assertEquals(0xFFFF8A42, medium.second);
        assertEquals(0xFFFF8A42, colorsAt(70).second);
        // Between medium (green 0x8A) and high (green 0x6C).
        int blendedGreen = (colorsAt(75).second >> 8) & 0xFF;
        // The green byte of the second color lies strictly between 0x6C and 0x8A, so at 75% it
        // matches neither band's end color.
        assertTrue(blendedGreen < 0x8A && blendedGreen > 0x6C);
        // At exactly 80 only the second color has to equal the high one, while at 81 the very same
        // high scheme instance must come back.
        assertEquals(MemoryUsageColors.getHighColors().second, colorsAt(80).second);
        assertSame(MemoryUsageColors.getHighColors(), colorsAt(81));
    }
}
