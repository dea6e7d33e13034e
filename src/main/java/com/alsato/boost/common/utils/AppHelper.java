/*
 * Static app helpers: a region lookup with a settings override, a feedback mail intent, the
 * rate-prompt rule read from AppSettings counters, a bucketed count label, and fixed version
 * constants. Each method stands alone; only isInChina builds on getRegion.
 */
package com.alsato.boost.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alsato.boost.common.AppSettings;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.ActivityUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppHelper {
    private static final ThLogger logger = ThLogger.forClass(AppHelper.class);

    /**
     * The current region code, preferring the one set in the settings.
     */
    public static String getRegion(Context context) {
        // Region maybe set in user settings.
        if (!TextUtils.isEmpty(AppSettings.getFakeRegion(context))) {
            // A non-empty region from settings wins over the device country code.
            return AppSettings.getFakeRegion(context);
        }
        return ActivityUtils.getCountryCode(context);
    }

    /**
     * Whether region is China
     */
    public static boolean isInChina(Context context) {
        // Case-insensitive, so "cn" also matches.
        return getRegion(context).equalsIgnoreCase("CN");
    }


    /**
     * Create feedback mail intent.
     */
    public static void sendFeedbackEmail(Context context) {
        String subject;
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.US);
        // The subject carries a fixed app tag, the version and the current time, formatted with
        // Locale.US so the digits stay ASCII.
        subject = "[AppHider][2.4.9][" + format.format(new Date()) + "]";

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.x6)));
    }

    /**
     * Whether the device runs Android 7.0 or below.
     */
    public static boolean isAndroidNougatOrBelow() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.N;
    }

    /**
     * Whether the rate prompt should be shown, based on the operation count and whether it was rated before.
     */
    public static boolean shouldStartAnimation(Context context) {

        // A stored never-show flag ends the check before any counter is read.
        if (AppSettings.isRateNeverShow(context)) {
            logger.logDebug("Already submit, never startAnimation.");
            return false;
        }

        final long total = 26;
        long operationCountWhenShowRateDialog = AppSettings.getTaskResultShowTimes(context);
        // Once the count from getTaskResultShowTimes reaches 26, the prompt is never offered
        // again.
        if (operationCountWhenShowRateDialog >= total) {
            logger.logDebug("Must startAnimation count is more than total times. Total times: " + 5);
            return false;
        }

        long lastShownCount = AppSettings.getOperationCountWhenShowRateDialog(context);
        boolean shouldShow;
        final long firstNeedShowTime = 1;
        final long dialogShowGap = 5;
        // Example: last shown at 7 with a count of 11 gives a gap of 4 and no prompt, while a
        // count of 12 gives 5 and shows it. With no earlier showing, any count of 1 or more shows
        // it.
        if (lastShownCount <= 0) {
            // never show
            shouldShow = operationCountWhenShowRateDialog >= firstNeedShowTime;
            logger.logDebug("Never showing, shouldShow: " + shouldShow + ", operationCount:" +
                    operationCountWhenShowRateDialog + ", firstTime: " + firstNeedShowTime);

        } else {
            // show before
            shouldShow = operationCountWhenShowRateDialog - lastShownCount >= dialogShowGap;
            logger.logDebug("Already showing, shouldShow: " + shouldShow + ", operationCount:" +
                    operationCountWhenShowRateDialog + ", firstTime: " + firstNeedShowTime + ", lastShowOperationTime: " + lastShownCount + ", gaps time:" + dialogShowGap);
        }
        return shouldShow;
    }



    /**
     * Convert a count to a range description.
     */
    public static String formatCountRange(long count) {

        String result;
        // Buckets are half-open: 5 gives "5 ~ 10", and a negative count lands in "0 ~ 5".
        if (count == 0) {
            result = "0";
        } else if (count < 5) {
            result = "0 ~ 5";
        } else if (count < 10) {
            result = "5 ~ 10";
        } else if (count < 20) {
            result = "10 ~ 20";
        } else if (count < 50) {
            result = "20 ~ 50";
        } else if (count < 100) {
            result = "50 ~ 100";
        } else if (count < 1000) {
            // Integer division keeps the leading digit: 250 gives 2, so "200 ~ 300"; likewise 4500
            // gives "4k ~ 5k" and 42000 gives "40k ~ 50k".
            long left = count / 100;
            result = left + "00 ~ " + (left + 1) + "00";
        } else if (count < 10000) {
            long left = count / 1000;
            result = left + "k ~ " + (left + 1) + "k";
        } else if (count < 100000) {
            long left = count / 10000;
            result = left + "0k ~ " + (left + 1) + "0k";
        } else {
            // Covers 100000 and above.
            result = "> 100k";
        }
        return result;
    }

    /**
     * Fixed values, not read from the installed package.
     */
    public static int getVersionCode() {
        return 130;
    }

    public static String getVersionName() {
        return "2.4.9";
    }

    public static boolean isBetaVersion() {
        return false;
    }
}
