/*
 * Turns memory usage reports into colour schemes of three ARGB colours each. Once registered with
 * EventBus, the singleton receives each MemoryUsageEvent, picks a scheme by the used percentage
 * and posts it on the default bus as a ColorUpdateEvent. The static getters expose the threshold
 * and the low and high schemes.
 */
package com.alsato.boost.common;

import android.animation.ArgbEvaluator;

import com.alsato.boost.phoneboost.model.MemoryUsageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class MemoryUsageColors
{

    public static final class ColorScheme
    {
        public int first;
        public int second;
        public int third;

        public ColorScheme(int first, int second, int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    /**
     * An inner, non-static class, so it can only be created through a MemoryUsageColors instance,
     * as the handler below does.
     */
    public class ColorUpdateEvent {
        public ColorScheme colors;

        ColorUpdateEvent(ColorScheme colors) {
            this.colors = colors;
        }
    }

    public static int getThresholdPercent()
    {
        return THRESHOLD_PERCENT;
    }

    public static ColorScheme getLowColors()
    {
        return LOW_COLORS;
    }

    public static ColorScheme getHighColors()
    {
        return HIGH_COLORS;
    }

    private static volatile MemoryUsageColors instance;

    private static final int THRESHOLD_PERCENT = 60;

    private static final ColorScheme LOW_COLORS = new ColorScheme(0xFF2F8AFF, 0xFF339AFF, 0xFF3DC0FF);

    private static final ColorScheme MEDIUM_COLORS = new ColorScheme(0xFFFE7B35, 0xFFFF8A42, 0xFFFFA85B);

    private static final ColorScheme HIGH_COLORS = new ColorScheme(0xFFE94D46, 0xFFEF6C60, 0xFFF58E7C);

    private MemoryUsageColors() {

    }

    public static MemoryUsageColors getInstance()
    {
        if (instance == null)
        {
            synchronized (MemoryUsageColors.class)
            {
                if (instance == null)
                {
                    instance = new MemoryUsageColors();
                }
            }
        }
        return instance;
    }

    /**
     * POSTING runs this on the thread that posted the event, and the new event is posted from that
     * same thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMemoryUsageUpdateEvent(MemoryUsageEvent event)
    {
        ColorScheme colorScheme;

        int percent = event.memoryInfo.getUsedPercent();
        // Bands: up to 60 is low, 61 to 70 is medium, 71 to 80 is a blend, and above 80 is high.
        if (percent <= THRESHOLD_PERCENT)
        {
            colorScheme = LOW_COLORS;
        }
        else if (percent <= 70)
        {
            colorScheme = MEDIUM_COLORS;
        }
        else if (percent <= 80)
        {
            // At 75 percent the ratio is (75 - 70) / 10f = 0.5, halfway from medium to high; at 80
            // it is 1.0, which equals high.
            colorScheme = mix(MEDIUM_COLORS, HIGH_COLORS, (percent - 70) / 10f);
        }
        else
        {
            colorScheme = HIGH_COLORS;
        }

        ColorUpdateEvent colorUpdateEvent = new ColorUpdateEvent(colorScheme);
        EventBus.getDefault().post(colorUpdateEvent);

    }

    private static ColorScheme mix(ColorScheme first, ColorScheme second, float ratio)
    {
        // ArgbEvaluator blends each channel, alpha included, separately, and each of the three
        // colours is blended on its own.
        ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        int firstColor = (int) argbEvaluator.evaluate(ratio, first.first, second.first);
        int secondColor = (int) argbEvaluator.evaluate(ratio, first.second, second.second);
        int thirdColor = (int) argbEvaluator.evaluate(ratio, first.third, second.third);

        return new ColorScheme(firstColor, secondColor, thirdColor);
    }
}
