/*
 * Formatting helpers for the UI: dismissing a dialog by tag, turning a size into a number and unit
 * pair, and rendering temperatures and temperature differences in the unit chosen in AppSettings.
 * It also describes a timestamp relative to now. The two relative-time methods share one ladder of
 * cases: future, under a minute, under an hour, today, yesterday, this week, and older. They rely
 * on startOfToday and startOfWeek, which cache their results in static fields and recompute once
 * the current time leaves the cached day or week.
 */
package com.alsato.boost.common.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Pair;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alsato.boost.common.AppSettings;
import com.alsato.boost.cpucooler.CpuCoolerManager;
import com.welvelix.apphider.R;
import com.welvelix.common.util.ActivityUtils;
import com.welvelix.common.util.ContextUtils;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

public final class FormatUtils {

    public static void dismissDialog(FragmentActivity activity, String tag) {
        // The fragment under the tag must be a DialogFragment, because the cast is unchecked; if
        // no fragment is found, nothing is dismissed.
        DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialogFragment == null) {
            return;
        }

        if (dialogFragment instanceof BaseDialogFragment) {
            ((BaseDialogFragment) dialogFragment).dismissSafely(activity);
        } else {
            // Other dialogs are closed through dismiss(). Any exception is swallowed, so
            // this branch never throws.
            try {
                dialogFragment.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    public static Pair<String, String> formatSize(long size) {
        // Zero and any value below 1024, negative ones included, are returned unscaled with the KB
        // unit.
        if (size == 0) {
            return new Pair<>("0", "KB");
        } else if (size < 1024) {
            return new Pair<>(String.valueOf(size), "KB");
        }

        double byteDouble = size;
        // The exponent of 1024 picks the unit. For 1536, log(1536)/log(1024) is about 1.06 and
        // truncates to 1, which gives the letter K and 1536/1024 = 1.5, so the result is ("1.5",
        // "KB").
        int symbolIndex = (int) (Math.log(byteDouble) / Math.log(1024));
        String prefix = "KMGTPE";
        // Subtracting one maps exponents 1 to 6 onto K through E; a long stays below 1024 to the
        // seventh power, so the index stays in range.
        String symbolLetter = "" + prefix.charAt(symbolIndex - 1);
        // Locale.US keeps a point as the decimal separator whatever the device language.
        String formattedNumber = String.format(Locale.US, "%.1f", byteDouble / Math.pow(1024, symbolIndex));
        return new Pair<>(formattedNumber, (symbolLetter + "B"));
    }

    public static String formatTemperature(Context context, float temperature) {
        // Unit setting 1 means Celsius; any other value selects Fahrenheit.
        boolean useCelsiusUnit = AppSettings.getTemperatureUnit(context) == 1;
        return useCelsiusUnit ? context.getString(R.string.v0, temperature) :
                context.getString(R.string.v1, CpuCoolerManager.celsiusToFahrenheit(temperature));
    }

    public static String formatTemperatureDelta(Context context, float temperatureDelta) {
        boolean useCelsiusUnit = AppSettings.getTemperatureUnit(context) == 1;
        if (useCelsiusUnit) {
            return context.getString(R.string.v0, temperatureDelta);
        } else {
            // 华氏温差：换算后相减，以去掉换算中的偏移量
            final float celsiusTemperature = 100.0f;
            float preCelsiusDegree = CpuCoolerManager.celsiusToFahrenheit(celsiusTemperature);
            float postCelsiusDegree = CpuCoolerManager.celsiusToFahrenheit(celsiusTemperature + temperatureDelta);
            return context.getString(R.string.v1, postCelsiusDegree - preCelsiusDegree);
        }
    }

    /**
     * Millisecond starts of the current day and week; they are zero until first computed, and the
     * cache checks treat zero as empty.
     */
    private static long cachedTodayStart;
    private static long cachedWeekStart;

    private static long startOfToday() {
        long time = System.currentTimeMillis();

        // The cached value is reused only while now lies strictly inside the 24 hours after it;
        // otherwise midnight is computed again in the default time zone.
        if (cachedTodayStart > 0 && time > cachedTodayStart && time < cachedTodayStart + DateUtils.DAY_IN_MILLIS) {
            return cachedTodayStart;
        }

        Calendar localCalendar = Calendar.getInstance();
        Date date = new Date(time);
        localCalendar.setTime(date);
        // Clearing hour, minute, second and millisecond moves the calendar to local midnight of
        // today.
        localCalendar.set(Calendar.HOUR_OF_DAY, 0);
        localCalendar.set(Calendar.MINUTE, 0);
        localCalendar.set(Calendar.SECOND, 0);
        localCalendar.set(Calendar.MILLISECOND, 0);

        cachedTodayStart = localCalendar.getTime().getTime();
        return cachedTodayStart;
    }

    private static long startOfWeek() {
        long time = System.currentTimeMillis();

        if (cachedWeekStart > 0 && time > cachedWeekStart && time < cachedWeekStart + DateUtils.WEEK_IN_MILLIS) {
            return cachedWeekStart;
        }

        long startOfToday = startOfToday();
        Calendar localCalendar = Calendar.getInstance(ContextUtils.getLocale());

        Date date = new Date(time);
        localCalendar.setTime(date);
        // DAY_OF_WEEK counts Sunday as 1, so on a Wednesday (4) the week start is three days
        // before today's midnight.
        int dayOfWeek = localCalendar.get(Calendar.DAY_OF_WEEK);

        cachedWeekStart = startOfToday - (dayOfWeek - 1) * DateUtils.DAY_IN_MILLIS;
        return cachedWeekStart;
    }

    public static String formatRelativeTime(Context context, long time) {
        // 当前时间
        long currentTimeMillis = System.currentTimeMillis();
        // The absolute difference is used because future times are handled in a separate branch
        // first.
        long durationMillis = Math.abs(currentTimeMillis - time);

        Date date = new Date(time);

        String result = "";
        try {
            // A time ahead of now is shown as a plain date instead of a relative phrase.
            if (currentTimeMillis < time) {
                result += formatDate(time);
            } else {
                if (durationMillis < DateUtils.MINUTE_IN_MILLIS) {
                    result = context.getString(R.string.o7);
                } else if (durationMillis < DateUtils.HOUR_IN_MILLIS) {
                    CharSequence timestamp = DateUtils.getRelativeTimeSpanString(time, currentTimeMillis, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                    if (timestamp != null) {
                        result = timestamp.toString();
                    }
                } else {
                    // 获取今天开始时间点
                    long startOfToday = startOfToday();

                    if (time > startOfToday) {
                        result = context.getString(R.string.y5);
                    } else if (time > startOfToday - DateUtils.DAY_IN_MILLIS) {
                        result = context.getString(R.string.zl);
                    } else if (time > startOfWeek()) {
                        result = new SimpleDateFormat("EEEE", ContextUtils.getLocale()).format(date);
                    } else {
                        // Older times fall back to the platform's abbreviated relative span
                        // measured from now.
                        CharSequence timestamp = DateUtils.getRelativeTimeSpanString(time, currentTimeMillis, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                        if (timestamp != null) {
                            result = timestamp.toString();
                        }
                    }
                }
            }

        } catch (UnknownFormatConversionException e) {
            // If formatting throws UnknownFormatConversionException, the plain date is returned
            // instead.
            result = formatDate(time);
        }

        return result;
    }

    public static String formatRelativeTimeWithClock(Context context, long time) {
        long currentTimeMillis = System.currentTimeMillis();
        long durationMillis = Math.abs(currentTimeMillis - time);

        Date date = new Date(time);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" HH:mm", Locale.US);
        // The clock suffix, with its leading space, is the default result, and later branches
        // prepend a day label to it. The under-a-minute and under-an-hour branches replace it
        // entirely.
        String result = simpleDateFormat.format(date);

        try {
            if (currentTimeMillis < time) {
                // Future times get their date from ActivityUtils rather than from this class's
                // formatDate.
                result = ActivityUtils.formatDate(time) + result;
            } else {
                if (durationMillis < DateUtils.MINUTE_IN_MILLIS) {
                    result = context.getString(R.string.o7);
                } else if (durationMillis < DateUtils.HOUR_IN_MILLIS) {
                    CharSequence timestamp = DateUtils.getRelativeTimeSpanString(time, currentTimeMillis, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                    if (timestamp != null) {
                        result = timestamp.toString();
                    }
                } else {
                    // 获取今天开始时间点
                    long startOfToday = startOfToday();

                    if (time > startOfToday) {
                        String preString = context.getString(R.string.y5);
                        result = preString + result;
                    } else if (time > startOfToday - DateUtils.DAY_IN_MILLIS) {
                        String preString = context.getString(R.string.zl);
                        result = preString + result;
                    } else if (time > startOfWeek()) {
                        String preString = new SimpleDateFormat("EEEE", ContextUtils.getLocale()).format(date);
                        result = preString + result;
                    } else {
                        CharSequence timestamp = DateUtils.getRelativeTimeSpanString(time, currentTimeMillis, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
                        // A null span leaves only the clock text.
                        String preString = (timestamp != null ? timestamp.toString() : "");
                        result = preString + result;
                    }
                }
            }
        } catch (UnknownFormatConversionException e) {
            result = ActivityUtils.formatDate(time) + result;
        }

        return result;
    }

    private static String formatDate(long date) {
        Date dateObject = new Date();
        dateObject.setTime(date);

        // The pattern fixes month/day/year order no matter which default locale is passed.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        return simpleDateFormat.format(dateObject);
    }
}
