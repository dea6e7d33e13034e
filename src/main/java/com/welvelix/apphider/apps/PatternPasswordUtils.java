/*
 * Stores and checks a drawn pattern as a PIN. The plain pattern goes through
 * DigestUtils.hashSha1AndMd5, and only that digest is kept in AppPreferences LockPin. Checks hash
 * the candidate the same way and compare the strings.
 */
package com.welvelix.apphider.apps;

import android.content.Context;
import android.text.TextUtils;

import com.alsato.boost.common.DigestUtils;
import com.welvelix.common.ThLogger;

/**
 * 这个类中所有函数都是静态公开，用来方便的实现“图案密码”的设置和验证。
 */
public final class PatternPasswordUtils {
    private static final ThLogger logger = ThLogger.create("PatternPasswordUtils");

    /**
     * 这个函数对参数context时应用程序的上下文引用，pattern时需要设置的明文登录密码。函数执行成功返回true，否则返回false <br>
     * 明文密码经过哈希后作为PIN保存，锁类型设置为PIN。<br>
     *
     * @return 返回函数执行结果是否成功，true为成功，false为失败
     */
    public static boolean setPattern(Context context, String pattern) {
        if (pattern == null || pattern.length() <= 0) {
            return false;
        } else {
            // The lock type is set even if the PIN write then fails.
            AppPreferences.setLockType(context, 1);
            return AppPreferences.setLockPin(context, DigestUtils.hashSha1AndMd5(pattern));
        }
    }

    /**
     * 这个函数对参数context时应用程序的上下文引用，pattern时需要验证的明文登录密码。未设置PIN或与保存的PIN一致时返回true，否则返回false <br>
     */
    public static boolean checkPattern(Context context, String pattern) {
        String pinInDB = AppPreferences.getLockPin(context);
        if (pinInDB == null) {
            // 未设置PIN时直接通过
            return true;
        } else {
            // An empty or null candidate is hashed and compared like any other input.
            return pinInDB.equals(DigestUtils.hashSha1AndMd5(pattern));
        }
    }

    /**
     * 比较二个图案是否一致。
     *
     * @param pattern1 图案
     * @param pattern2 图案
     * @return 相等则返回true，否则返回false
     */
    public static boolean isPatternEqual(String pattern1, String pattern2) {
        if (TextUtils.isEmpty(pattern1) || TextUtils.isEmpty(pattern2)) {
            return false;
        } else {
            // Only pattern2 is hashed, so pattern1 must already be a digest, such as the stored
            // LockPin.
            return pattern1.equals(DigestUtils.hashSha1AndMd5(pattern2));
        }
    }
}
