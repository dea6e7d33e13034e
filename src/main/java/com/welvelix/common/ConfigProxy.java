/*
 * Routes typed reads and writes of one named private SharedPreferences file through a single
 * object. Each access first runs a process check, which logs an error only when a target process
 * is set and differs from the calling one. Getters fall back to the caller's default, and setters
 * report failure as false. Each write commits synchronously with its own editor.
 */
package com.welvelix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvelix.common.util.ActivityUtils;

/**
 * Wrapper of SharedPreferences for checking multiprocess issue
 */
public final class ConfigProxy {
    public String prefsName;
    /**
     * While targetProcess is null, checkProcess does nothing; currentProcess caches the looked-up
     * process name, so the lookup runs at most once per instance.
     */
    private String targetProcess = null;
    private String currentProcess = null;

    public ConfigProxy(String prefsName) {
        this.prefsName = prefsName;
    }

    // Logs an error when called from a process other than the target one.
    public final void checkProcess(Context context) {
        if (targetProcess != null) {
            if (currentProcess == null) {
                currentProcess = ActivityUtils.getCurrentProcessName(context);
            }

            if (!targetProcess.equals(currentProcess)) {
                // The stack trace of a fresh Exception is appended only to show the calling path;
                // execution continues, and the access still happens.
                Log.e("ConfigProxy", "Not target process! CurrentProcess: " + currentProcess + ", Target: " + targetProcess + Log.getStackTraceString(new Exception()));
            }
        }
    }

    public final String getString(Context context, String key, String defaultValue) {
        checkProcess(context);

        // Mode 0 is Context.MODE_PRIVATE, and a null result falls back to defaultValue rather than
        // throwing.
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        if (prefs == null) {
            return defaultValue;
        }

        return prefs.getString(key, defaultValue);
    }

    public final boolean putString(Context context, String key, String value) {
        checkProcess(context);

        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putString(key, value);
        // commit() writes synchronously and returns whether the new value reached storage, and
        // that becomes this method's result.
        return editor.commit();
    }

    public final boolean getBoolean(Context context, String key, boolean defaultValue) {
        checkProcess(context);

        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        if (prefs == null) {
            return defaultValue;
        }

        return prefs.getBoolean(key, defaultValue);
    }

    public final boolean putBoolean(Context context, String key, boolean value) {
        checkProcess(context);

        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putBoolean(key, value);
        return editor.commit();
    }

    public final long getLong(Context context, String key, long defaultValue) {
        checkProcess(context);

        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        if (prefs == null) {
            return defaultValue;
        }

        return prefs.getLong(key, defaultValue);
    }

    public final boolean putLong(Context context, String key, long value) {
        checkProcess(context);

        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putLong(key, value);
        return editor.commit();
    }

    public final int getInt(Context context, String key, int defaultValue) {
        checkProcess(context);

        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        if (prefs == null) {
            return defaultValue;
        }

        return prefs.getInt(key, defaultValue);
    }

    public final boolean putInt(Context context, String key, int value) {
        checkProcess(context);

        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            return false;
        }

        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * A fresh editor is returned on each call, so a caller making several changes must commit or
     * apply this editor itself.
     */
    public final SharedPreferences.Editor getEditor(Context context) {
        checkProcess(context);

        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        if (prefs == null) {
            return null;
        }

        return prefs.edit();
    }
}
