/*
 * Static helpers that read facts about the device and the running process from a context's system
 * services and resources, plus one that turns HTML into TextView text whose links call back into
 * the program. The methods share no state and need no particular order of calls; each works only
 * from the context or view it is given.
 */
package com.welvelix.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ActivityUtils {

    public interface LinkClickListener {
        void onLinkClicked(String uri);
    }

    /**
     * A fresh SimpleDateFormat is built on every call, so no formatter is shared between threads;
     * the default time zone applies, so time 0 reads 1970-01-01 00:00:00 only where that zone is
     * UTC.
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /** The SIM country, else the network country, else the locale's country; upper case. */
    public static String getCountryCode(Context context) {
        // Without a telephony service the manager is null, the SIM and network steps are skipped,
        // and the locale decides.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (telephonyManager != null) {
            country = telephonyManager.getSimCountryIso();
            // An empty ISO string counts as missing, like null, so a device without a SIM falls
            // through to the network country.
            if (country == null || country.isEmpty()) {
                country = telephonyManager.getNetworkCountryIso();
            }
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the default locale, so "us" becomes
        // "US"; the result is empty when the locale carries no country.
        return country.toUpperCase(Locale.US);
    }

    public static String getCurrentProcessName(Context context) {
        return getProcessName(context);
    }

    public static String getProcessName(Context context) {
        // Finds this process's pid among the running app processes. When the service, the list or
        // a matching entry is absent, it falls back to the process name declared in the
        // application info.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        }
        return context.getApplicationInfo().processName;
    }

    public static String getDeviceId(Context context) {
        // Reads ANDROID_ID from secure settings, the same value that
        // AndroidUtils.DeviceInfo.getAndroidId returns.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getStatusBarHeight(Context context) {
        // Delegates to AndroidUtils, which yields 0 when the platform dimension is not found.
        return AndroidUtils.getStatusBarHeight(context);
    }

    /** Whether the activity is the top one of its task. */
    public static boolean isTopActivity(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        // Only the first running task is requested, and the activity counts as top when its
        // component equals that task's top activity; an empty list or a null top activity gives
        // false.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && activity.getComponentName().equals(tasks.get(0).topActivity);
    }

    /**
     * Shows the HTML text in the view with its links in the given colour; a click on a link goes to
     * the listener with the link's URL.
     */
    public static void makeLinkText(TextView textView, String html, final int linkColor, final LinkClickListener listener) {
        // fromHtml turns anchor tags into URLSpans, and copying the result into a SpannableString
        // lets those spans be removed and replaced.
        Spanned spanned = android.text.Html.fromHtml(html);
        SpannableString text = new SpannableString(spanned);
        // Each URLSpan is swapped for a ClickableSpan over the same range, so the link text stays
        // but a click hands the URL to the listener instead of the URLSpan's own handling. A null
        // listener leaves the links inert.
        for (final URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(urlSpan);
            int end = text.getSpanEnd(urlSpan);
            text.removeSpan(urlSpan);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onLinkClicked(urlSpan.getURL());
                    }
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    // The base call applies the default link styling; the colour set after it
                    // overrides the link colour.
                    super.updateDrawState(paint);
                    paint.setColor(linkColor);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        // Without LinkMovementMethod the ClickableSpans would receive no clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
