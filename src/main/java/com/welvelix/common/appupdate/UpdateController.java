package com.welvelix.common.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ConfigProxy;
import com.welvelix.common.ThLogger;
import com.welvelix.common.config.ConfigKey;
import com.welvelix.common.config.ConfigManager;
import com.welvelix.common.config.ConfigObject;
import com.welvelix.common.g.IntegerConverter;
import com.welvelix.common.g.JsonArrayHolder;
import com.welvelix.common.util.ContextUtils;

import java.io.File;
import java.util.Locale;

/**
 * App更新控制器
 * 配置参数：
 * LatestVersionCode:         最新版本 Code，整数。
 * LatestVersionName:         最新版本 Name。
 * LatestVersionDescription:  最新版本更新说明，数组
 * LatestVersionDescription_language_Country: 各地区最新版本更新说明，数组。支持 Locale 中的语言，若无匹配优先使用该语言的，再匹配不到则使用 LatestVersionDescription
 * LatestVersionUpdateMode:   更新模式，当前仅支持 OpenUrl
 * LatestVersionImageUrl:     大屏宣传图片
 * LatestVersionOpenUrl:      点击更新时打开的 Url
 * LatestVersionMinSkippableVersionCode:  可略过的最小版本 Code，若小于该值则将不可略过
 * LatestVersionUnskippableMode:          不可略过时的显示模式，可选值："ShowNextTime", "ForceUpdate"
 * LatestVersionFrequencyMode:            检查频率模式，可选值："Daily" 每隔1天, "Launch" 每次启动
 * SkippedLatestVersionCode:              已略过的最新版本
 * DownloadedApkVersionCode:              已下载至本地的APK版本
 * DownloadedApkVersionName:              已下载至本地的APK版本 Name
 * DownloadedApkVersionDescription:       已下载至本地的APK版本的版本说明
 * DownloadedApkMinSkippableVersionCode:  已下载至本地的APK的最小可略过版本 Code
 * DownloadedApkFilePath:                 已下载至本地的APK路径
 */
public class UpdateController {
    static final ThLogger logger = ThLogger.create(ThLogger.decrypt("321F0B052B023508011B16300B1A021D"));

    private static volatile UpdateController instance;

    private UpdateController() {
    }

    /**
     * Lazily creates the one shared controller. The second null check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static UpdateController getInstance() {
        if (instance == null) {
            synchronized (UpdateController.class) {
                if (instance == null) {
                    instance = new UpdateController();
                }
            }
        }
        return instance;
    }

    /**
     * Update settings read from remote config. It is Parcelable so it can travel in fragment
     * arguments and in an Intent extra.
     */
    public static class VersionInfo implements Parcelable {
        public long versionCode;
        public String versionName;
        public String[] descriptions;
        public UpdateMode updateMode;
        public long minSkippableVersionCode = 0L;
        public long minAndroidVersionCode;
        public String openUrl;
        public String title;
        public String imageUrl;
        public String unskippableMode;
        public String frequencyMode;
        public boolean backKeyExitEnabled;

        public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
            @Override
            public VersionInfo createFromParcel(Parcel source) {
                return new VersionInfo(source);
            }

            @NonNull
            @Override
            public VersionInfo[] newArray(int size) {
                return new VersionInfo[size];
            }
        };

        public VersionInfo() {

        }

        /**
         * Fields are read in exactly the order writeToParcel writes them. A new field must go at
         * the same position in both. minAndroidVersionCode comes after frequencyMode, not next to
         * the other codes.
         */
        public VersionInfo(Parcel p) {
            versionCode = p.readLong();
            versionName = p.readString();
            descriptions = p.createStringArray();
            // A null string stands for "no mode" and leaves updateMode null, since valueOf would
            // throw on null.
            String um = p.readString();
            if (um != null) {
                updateMode = UpdateMode.valueOf(um);
            }
            minSkippableVersionCode = p.readLong();
            openUrl = p.readString();
            title = p.readString();
            imageUrl = p.readString();
            unskippableMode = p.readString();
            frequencyMode = p.readString();
            minAndroidVersionCode = p.readLong();
            // The boolean is carried as an int, where 1 means true.
            backKeyExitEnabled = p.readInt() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(versionCode);
            dest.writeString(versionName);
            dest.writeStringArray(descriptions);
            dest.writeString(updateMode == null ? null : updateMode.name());
            dest.writeLong(minSkippableVersionCode);
            dest.writeString(openUrl);
            dest.writeString(title);
            dest.writeString(imageUrl);
            dest.writeString(unskippableMode);
            dest.writeString(frequencyMode);
            dest.writeLong(minAndroidVersionCode);
            dest.writeInt(backKeyExitEnabled ? 1 : 0);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("versionCode: ").append(versionCode).append("\n");
            sb.append("versionName: ").append(versionName).append("\n");
            // Only the number of description lines is printed, not their text.
            sb.append("descriptions: ").append(descriptions == null ? 0 : descriptions.length).append("\n");
            sb.append("updateMode: ").append(updateMode).append("\n");
            sb.append("minSkippableVersionCode: ").append(minSkippableVersionCode).append("\n");
            sb.append("openUrl: ").append(openUrl).append("\n");
            sb.append("imageUrl: ").append(imageUrl).append("\n");
            sb.append("title: ").append(title).append("\n");
            sb.append("unskippableMode: ").append(unskippableMode).append("\n");
            sb.append("frequencyMode: ").append(frequencyMode).append("\n");
            return sb.toString();
        }
    }

    public enum UpdateMode {
        OpenUrl("OpenUrl");

        String value;
        UpdateMode(String value) {
            this.value = value;
        }
    }

    /**
     * Must be assigned to hostCallback before checkForUpdate, isSkippable or the update button is
     * used, or they throw IllegalStateException.
     */
    public interface UpdateHost {
        int getVersionCode();
        void loadImage(String imageUrl, ImageView targetImageView);
    }

    public UpdateHost hostCallback;
    ConfigProxy preferences = new ConfigProxy("UpdateController");

    /**
     * Returns null only when the key is absent, so callers can fall back to the next key. An empty
     * JSON array gives an empty array, which ends the fallback. optString turns every element into
     * a non-null string.
     */
    private static String[] getStringArray(ConfigObject configObject, String key) {
        JsonArrayHolder arrayHolder = configObject.getJsonArray(key);
        if (arrayHolder == null) {
            return null;
        }

        String[] strings = new String[arrayHolder.jsonArray.length()];
        for (int i = 0; i < arrayHolder.jsonArray.length(); i++) {
            strings[i] = arrayHolder.jsonArray.optString(i);
        }
        return strings;
    }

    /**
     * Returns null when the config manager is not ready or "com_AppUpdate" is absent. The caller
     * then skips the whole check.
     */
    private static VersionInfo fetchVersionInfo() {
        ConfigManager gtm = ConfigManager.getInstance();
        if (!gtm.isReady()) {
            return null;
        }

        VersionInfo versionInfo = new VersionInfo();
        ConfigKey configKey = new ConfigKey("com_AppUpdate");
        ConfigObject configObject = gtm.getObject(configKey);
        logger.logDebug("Update data: " + configObject);
        if (configObject == null) {
            return null;
        }

        // Now get all the info property values
        versionInfo.versionCode = configObject.getLong("LatestVersionCode");
        versionInfo.versionName = configObject.getString("LatestVersionName", null);
        versionInfo.minAndroidVersionCode = configObject.getLong("LatestVersionMinAndroidVersionCode");
        versionInfo.backKeyExitEnabled = configObject.getBoolean("BackKeyExitEnabled", false);
        // Description lookup order for a zh_TW locale is "LatestVersionDescription_zh_TW", then
        // "LatestVersionDescription_zh", then "LatestVersionDescription". With no locale only the
        // last is tried.
        Locale locale = ContextUtils.getLocale();
        if (locale != null) {
            // 获取用户系统语言更新内容
            versionInfo.descriptions = getStringArray(configObject, "LatestVersionDescription_" + locale.getLanguage().toLowerCase() + "_" + locale.getCountry().toUpperCase());
            if (versionInfo.descriptions == null) {
                // 获取用户系统语言更新内容
                versionInfo.descriptions = getStringArray(configObject, "LatestVersionDescription_" + locale.getLanguage().toLowerCase());
            }
        }

        if (versionInfo.descriptions == null) {
            // 获取默认语言内容
            versionInfo.descriptions = getStringArray(configObject, "LatestVersionDescription");
        }

        // Each entry can be trimmed without a null check because getStringArray fills entries with
        // optString.
        if (versionInfo.descriptions != null && versionInfo.descriptions.length > 0) {
            for (int i = 0; i < versionInfo.descriptions.length; i++) {
                versionInfo.descriptions[i] = versionInfo.descriptions[i].trim();
            }
        }

        String updateMode = configObject.getString("LatestVersionUpdateMode", null);
        // Only OpenUrl is supported, so it is used whatever the configured mode is
        UpdateMode.OpenUrl.value.equalsIgnoreCase(updateMode);
        versionInfo.updateMode = UpdateMode.OpenUrl;
        versionInfo.openUrl = configObject.getString("LatestVersionOpenUrl", null);

        // When the converter yields null the minimum becomes 0. With 0 every non-negative
        // installed code is skippable and isForceUpdate is false.
        Integer minSkippableVersionCode = IntegerConverter.toInteger(configObject.reader.readValue(configObject.data, "LatestVersionMinSkippableVersionCode"));
        versionInfo.minSkippableVersionCode = minSkippableVersionCode != null ? minSkippableVersionCode : 0L;

        // The defaults used when the keys are absent are "ShowNextTime" and, below, "Daily".
        versionInfo.unskippableMode = configObject.getString("LatestVersionUnskippableMode", "ShowNextTime");
        versionInfo.imageUrl = configObject.getString("LatestVersionImageUrl", null);
        versionInfo.frequencyMode = configObject.getString("LatestVersionFrequencyMode", "Daily");
        // The title uses the same language_COUNTRY, then language, then plain-key fallback as the
        // descriptions.
        if (locale != null) {
            versionInfo.title = configObject.getString("LatestVersionTitle_" + locale.getLanguage().toLowerCase() + "_" + locale.getCountry().toUpperCase(), null);
            if (versionInfo.title == null) {
                versionInfo.title = configObject.getString("LatestVersionTitle_" + locale.getLanguage().toLowerCase(), null);
            }
        }
        if (versionInfo.title == null) {
            versionInfo.title = configObject.getString("LatestVersionTitle", null);
        }

        // ForceUpdate only takes effect when the minimum skippable code is positive. Otherwise
        // this just logs and the version stays skippable.
        if ("ForceUpdate".equalsIgnoreCase(versionInfo.unskippableMode) && versionInfo.minSkippableVersionCode <= 0) {
            logger.logError("LatestVersionUnskippableMode ForceUpdate can not work without LatestVersionUnskippableMode");
        }
        logger.logDebug(versionInfo.toString());
        return versionInfo;
    }

    /**
     * Clear downloaded apk and associated info.
     */
    static void clearDownloadedApk(Context context, ConfigProxy preferences) {
        // All downloaded-APK keys go back to their empty values. The path is read before it is
        // cleared below, so the file can be deleted first. The delete result is ignored, so a
        // failed delete still clears the path.
        preferences.putLong(context, "DownloadedApkVersionCode", 0L);
        preferences.putString(context, "DownloadedApkVersionName", null);
        preferences.putString(context, "DownloadedApkVersionDescription", null);
        preferences.putLong(context, "DownloadedApkMinSkippableVersionCode", 0L);
        String downloadedApkFilePath = preferences.getString(context, "DownloadedApkFilePath", null);
        if (downloadedApkFilePath != null) {
            File f = new File(downloadedApkFilePath);
            if (f.exists()) {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
        }
        preferences.putString(context, "DownloadedApkFilePath", null);
    }

    /**
     * There are two gates: the remote version must be newer than the installed one and newer than
     * the last skipped one. Example: installed 100, skipped 105, remote 105 is not shown, remote
     * 106 is shown.
     */
    private void showUpdateIfNeeded(Activity activity, Context appContext, int currentAppVersionCode, @NonNull VersionInfo versionInfo) {
        logger.logDebug("Version from GTM: " + versionInfo.versionCode);
        if (versionInfo.versionCode <= currentAppVersionCode) {
            logger.logDebug("No new version found");
            return;
        }

        long skippedLatestVersion = preferences.getLong(appContext, "SkippedLatestVersionCode", 0L);
        if (versionInfo.versionCode <= skippedLatestVersion) {
            logger.logInfo("Version is skipped, skipped version code=" + skippedLatestVersion);
            return;
        }

        logger.logInfo("Got new version from GTM, " + versionInfo.versionCode + "-" + versionInfo.versionName);

        if (versionInfo.updateMode == UpdateMode.OpenUrl) {
            // OpenUrl sends the user to a URL, so any APK recorded as downloaded is discarded.
            clearDownloadedApk(appContext, preferences);

            // A FragmentActivity hosts the dialog directly. Any other Activity starts
            // UpdateDialogActivity, which hosts the same dialog from the parcelled VersionInfo.
            if (activity instanceof FragmentActivity) {
                UpdateDialogFragment.newInstance(versionInfo).show(
                        ((FragmentActivity) activity).getSupportFragmentManager(), "UpdateDialogFragment");
            } else {
                Intent it = new Intent(activity, UpdateDialogActivity.class);
                it.putExtra(UpdateDialogActivity.versionInfoKey, versionInfo);

                activity.startActivity(it);
            }
        } else {
            logger.logError("Should not be here!");
        }
    }


    /**
     * Returns silently when the activity is finishing or no config is available. Throws when
     * hostCallback is unset.
     */
    public static void checkForUpdate(Activity activity) {
        UpdateController controller = UpdateController.getInstance();

        if (activity.isFinishing()) {
            return;
        }

        if (controller.hostCallback == null) {
            throw new IllegalStateException("Not inited");
        }

        Context appContext = activity.getApplicationContext();

        int currentAppVersionCode = controller.hostCallback.getVersionCode();
        logger.logDebug("Check new version. Current version: " + currentAppVersionCode);

        VersionInfo versionInfo = fetchVersionInfo();
        if (versionInfo == null) {
            return;
        }
        // This threshold is compared with the host's version code, the same number used for the
        // update check. Returning here also leaves LastCheckTime untouched.
        if (currentAppVersionCode < versionInfo.minAndroidVersionCode) {
            logger.logDebug("Current support min android version code is " + versionInfo.minAndroidVersionCode + ", skip check update.");
            return;
        }

        if ("Daily".equalsIgnoreCase(versionInfo.frequencyMode)) {
            // Check update at most once a day
            long lastCheckUpdateTime = controller.preferences.getLong(appContext, "LastCheckTime", -1);
            long diff = System.currentTimeMillis() - lastCheckUpdateTime;
            // Shows when no earlier check is stored (default -1), when more than 86,400,000 ms (24
            // h) have passed, or when the clock moved backwards so diff is negative.
            if (lastCheckUpdateTime <= 0 || diff > 24*3600*1000 || diff < 0) {
                controller.showUpdateIfNeeded(activity, appContext, currentAppVersionCode, versionInfo);
            } else {
                return;
            }
        } else {
            // 每次启动都允许提示
            controller.showUpdateIfNeeded(activity, appContext, currentAppVersionCode, versionInfo);
        }

        // Written after every completed check, including Launch mode and checks where no dialog
        // appeared. A later Daily check within 24 h of any of them is suppressed.
        controller.preferences.putLong(appContext, "LastCheckTime", System.currentTimeMillis());
    }

    /**
     * Skippable when the installed code is at least the minimum. Example: minimum 90, installed 85
     * means not skippable. Throws when hostCallback is unset.
     */
    final boolean isSkippable(VersionInfo versionInfo) {
        if (hostCallback == null) {
            throw new IllegalStateException("Not inited");
        }

        int versionCode = hostCallback.getVersionCode();
        logger.logDebug("versionCode: " + versionCode + ", minSkippableVersionCode: " + versionInfo.minSkippableVersionCode);
        return versionCode >= versionInfo.minSkippableVersionCode;
    }

    /**
     * All three must hold. ForceUpdate without a positive minimum, or on an install at or above
     * the minimum, never forces.
     */
    final boolean isForceUpdate(VersionInfo versionInfo) {
        return "ForceUpdate".equalsIgnoreCase(versionInfo.unskippableMode) &&
                versionInfo.minSkippableVersionCode > 0 && !isSkippable(versionInfo);

    }
}
