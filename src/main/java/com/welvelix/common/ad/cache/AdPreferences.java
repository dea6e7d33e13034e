/*
 * Static helpers that read and write ad bookkeeping in the private "ad_config" SharedPreferences
 * file: last-show times, daily show counts, show dates, the disabled-vendor list and a test-ad
 * flag. Keys are built by appending a vendor, placement or provider id to fixed prefixes. The
 * disabled-vendor set is built lazily once per process into a static field. Once that set is
 * built, setDisabledVendors writes the preference without rebuilding it, so a new list is read
 * only where the set has not been built yet. Reads return 0, false or null when no
 * SharedPreferences object is returned or the key is absent.
 */
package com.welvelix.common.ad.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.welvelix.common.ad.AdResources;
import com.welvelix.common.ad.model.AdProviderConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 广告相关的设置，状态等数据的提供者，使用共享参数来持久化数据。
 */
public class AdPreferences {
    private static final String TAG = "AdConfigHost";

    private static final String PREF_NAME_AD_CONFIG = "ad_config";
    /**
     * Shared by vendor keys and placement keys; for example, placement "home" is stored as
     * "ad_last_show_time_home".
     */
    private static final String PREF_KEY_LAST_SHOW_TIME = "ad_last_show_time_";
    private static final String PREF_KEY_SHOW_TIMES = "ad_show_times_";
    private static final String PREF_KEY_LAST_SHOW_DATE = "ad_last_show_date_";
    /**
     * Example: placement "home" with provider id 7 gives "ad_last_show_time_home_7", under the
     * same prefix as the plain keys.
     */
    private static final String PREF_KEY_PLACEMENT_LAST_SHOW_TIME_TEMPLATE = "ad_last_show_time_%1$s_%2$s";
    private static final String PREF_KEY_DISABLED_VENDOR_LIST = "disabled_vendor_list";
    private static final String PREF_KEY_USE_TEST_AD = "use_test_ad";
    /**
     * Stored to mean "explicitly no disabled vendors", which keeps that case apart from a missing
     * value, since a missing value falls back to the default resource list.
     */
    private static final String VALUE_EMPTY_ARRAY = "EMPTY_ARRAY";

    /**
     * Volatile for the double-checked lazy load in isVendorEnabled; once non-null it is reused for
     * the life of the process.
     */
    private static volatile Set<String> disabledVendors;

    /**
     * 检查广告提供商是否启用
     *
     * @param vendor 提供商名字
     * @return 如果提供商未被禁用则返回true
     */
    public static boolean isVendorEnabled(Context context, String vendor) {
        if (disabledVendors == null) {
            synchronized (AdPreferences.class) {
                // Checked again under the class lock so only one thread reads preferences and
                // builds the set.
                if (disabledVendors == null) {
                    Set<String> vendors = new HashSet<>();

                    // 从共享参数中读取被禁用的提供商，
                    // 如果共享参数没有数据，使用默认禁用的提供商数据。
                    // 如果共享参数为EMPTY_ARRAY表示所有提供均启用。
                    String disabledVendorListValue = getStringValue(context, PREF_KEY_DISABLED_VENDOR_LIST);

                    Log.i(TAG, "Get enabled vendor list from preference: " + disabledVendorListValue);

                    String[] disabledVendorArray = null;
                    // TextUtils.isEmpty is true for both null and "", so a missing preference and
                    // an empty string both fall back to the bundled default list.
                    if (TextUtils.isEmpty(disabledVendorListValue)) { // 无共享参数数据
                        disabledVendorArray = context.getResources()
                                .getStringArray(AdResources.AdResourceIds.default_disabled_ad_vendors);
                        Log.i(TAG, "Get default vendors: " + TextUtils.join("|", disabledVendorArray));

                    } else if (VALUE_EMPTY_ARRAY.equals(disabledVendorListValue)) {
                        Log.i(TAG, "Vendor list from preference is empty");
                    } else {
                        // The pipe is escaped because split takes a regular expression; "a|b"
                        // yields {"a", "b"}, matching the join in setDisabledVendors.
                        disabledVendorArray = disabledVendorListValue.split("\\|");
                    }


                    // The array stays null only in the sentinel case, which leaves the set empty
                    // so that every vendor counts as enabled.
                    if (disabledVendorArray != null) {
                        Collections.addAll(vendors, disabledVendorArray);
                    }
                    // Assigned only after the set is filled, so a thread passing the unlocked
                    // check never sees a partly built set.
                    disabledVendors = vendors;
                }
            }
        }

        return !disabledVendors.contains(vendor);
    }

    public static void setDisabledVendors(Context context, String[] disabledVendors) {
        // A null or zero-length array is stored as the sentinel rather than as "", so a later load
        // reads it as "none disabled" instead of falling back to the defaults.
        if (disabledVendors != null && disabledVendors.length > 0) {
            putStringValue(context, PREF_KEY_DISABLED_VENDOR_LIST, TextUtils.join("|", disabledVendors));
        } else {
            putStringValue(context, PREF_KEY_DISABLED_VENDOR_LIST, VALUE_EMPTY_ARRAY);
        }
    }

    /**
     * 获取某种广告提供商的广告最近的显示时间
     *
     * @param context 当前环境对象
     * @param vendor  广告提供商标识
     * @return 某种广告提供商的广告最近的显示时间
     */
    public static long getVendorLastShowTime(Context context, String vendor) {
        String key = PREF_KEY_LAST_SHOW_TIME + vendor;
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_AD_CONFIG,
                Context.MODE_PRIVATE);
        // Returns 0 both when no preferences object is returned and, through the default below,
        // when the key was never written.
        if (sp == null) {
            return 0;
        }
        return sp.getLong(key, 0);
    }

    /**
     * 设置某种广告提供商的广告最近的显示时间
     *
     * @param context 当前环境对象
     * @param vendor  广告提供商标识
     * @param time    用于设置的值
     */
    public static void setVendorLastShowTime(Context context, String vendor, long time) {
        String key = PREF_KEY_LAST_SHOW_TIME + vendor;
        putLongValue(context, key, time);
    }

    public static void setAdProviderLastShowTime(Context context, String placement, AdProviderConfig adProviderConfig, long time) {
        // The provider id fills the second template slot; see the key example on the template
        // constant.
        String key = String.format(PREF_KEY_PLACEMENT_LAST_SHOW_TIME_TEMPLATE, placement, adProviderConfig.id);
        putLongValue(context, key, time);
    }


    /**
     * 获取某种广告提供商的广告今日显示次数
     *
     * @param context 当前环境对象
     * @param vendor  广告提供商标识
     * @return 某种广告提供商的广告今日显示次数
     */
    public static int getVendorDailyShowTimes(Context context, String vendor) {
        String key = PREF_KEY_SHOW_TIMES + vendor;
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_AD_CONFIG,
                Context.MODE_PRIVATE);
        if (sp == null) {
            return 0;
        }
        return sp.getInt(key, 0);
    }

    /**
     * 设置某种广告提供商的广告今日显示次数
     *
     * @param context 当前环境对象
     * @param vendor  广告提供商标识
     * @param times   用于设置的值
     * @return 如果保存过程中没有错误返回true
     */
    public static boolean setVendorDailyShowTimes(Context context, String vendor,
                                                  int times) {
        String key = PREF_KEY_SHOW_TIMES + vendor;
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putInt(key, times);
        // commit writes synchronously and returns whether the write reached storage.
        return editor.commit();
    }

    /**
     * 获取某种广告提供商的广告显示时间
     *
     * @param context 当前环境对象
     * @param vendor  广告提供商标识
     * @return 某种广告提供商的广告显示时间
     */
    public static String getVendorShowDate(Context context, String vendor) {
        String key = PREF_KEY_LAST_SHOW_DATE + vendor;
        return getStringValue(context, key);
    }

    /**
     * 设置某种广告提供商的广告显示时间
     *
     * @param context 当前环境对象
     * @param vendor  广告提供商标识
     * @param date    指定日期（格式为yyyyMMdd）
     * @return 如果保存过程中没有错误返回true
     */
    public static boolean setVendorShowDate(Context context, String vendor,
                                            String date) {
        String key = PREF_KEY_LAST_SHOW_DATE + vendor;
        return putStringValue(context, key, date);
    }

    /**
     * 指定键和值更新共享参数，如果保存过程中有错误返回false.
     *
     * @param context 当前环境对象
     * @param key     设置的键
     * @param value   设置的值
     * @return 如果保存过程中没有错误返回true
     */
    private static boolean putLongValue(Context context, String key,
                                        long value) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putLong(key, value);
        return editor.commit();
    }


    /**
     * 指定键在共享参数中查询，如果查询过程中遇到错误返回null，
     * 如果共享参数中没有对应的值返回null.
     *
     * @param context 当前环境对象
     * @param key     查询的键
     * @return 如果查询成功返回对应的值
     */
    private static String getStringValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_AD_CONFIG,
                Context.MODE_PRIVATE);
        if (sp == null) {
            return null;
        }
        // The null default lets callers treat "never written" the same as "no preferences".
        return sp.getString(key, null);
    }

    /**
     * 指定键和值更新共享参数，如果保存过程中有错误返回false.
     *
     * @param context 当前环境对象
     * @param key     设置的键
     * @param value   设置的值
     * @return 如果保存过程中没有错误返回true
     */
    private static boolean putStringValue(Context context, String key,
                                          String value) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putString(key, value);
        return editor.commit();
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_AD_CONFIG,
                Context.MODE_PRIVATE);
        if (sp == null) {
            return null;
        }
        return sp.edit();
    }

    /**
     * Defaults to false when the flag was never stored.
     */
    public static boolean isTestAdEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME_AD_CONFIG,
                Context.MODE_PRIVATE);
        if (sp == null) {
            return false;
        }
        return sp.getBoolean(PREF_KEY_USE_TEST_AD, false);
    }
}
