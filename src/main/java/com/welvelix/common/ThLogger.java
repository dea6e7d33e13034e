package com.welvelix.common;

import a.a.a.b.h.f;
import a.a.a.b.h.i;

import android.util.Log;

import com.welvelix.common.log.SizeAndTimeFileNamingPolicy;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * How to use this logger?
 * First of all, invoke method
 * setLogDirs and setLogLevel to config this logger,
 * this settings is global
 * then invoke forClass to create a ThLogger
 * use ThLogger to format log
 */
public final class ThLogger {
    private static ThLogger.LogMarker marker = null;
    public static String eventTag = "ThEvent";
    private static final String xorKey = new String(hexToBytes("676F6F645F6776"));
    private static String logTag = "ThLog";
    public static volatile boolean debugEnabled = false;
    public static volatile int logLevel = 6;
    public static volatile boolean remoteEnabled = false;
    private static String logDir = null;
    private static String eventDir = null;
    private static volatile boolean fileLoggingEnabled = false;
    private static Map<String, ThLogger.LoggerSink> appenders = new HashMap(3);
    private static volatile boolean configured = false;
    private static Map<Class<?>, String> classTags = new HashMap();
    private static boolean strictTags = false;
    public org.b.b_2 eventSink = null;
    private ThLogger.LoggerSink appender;
    private org.b.b_2 logSink = null;
    private String prefix;

    private ThLogger(ThLogger.LoggerSink appender, String prefix) {
        this.appender = appender;
        this.prefix = prefix;
        this.logSink = org.b.c_2.a(logTag);
        this.eventSink = org.b.c_2.a(eventTag);
    }

    public static synchronized void setLogDirs(String logPath, String eventLogPath) {
        logDir = logPath;
        eventDir = eventLogPath;
        fileLoggingEnabled = true;
        remoteEnabled = false;
        if (fileLoggingEnabled || remoteEnabled) {
            setUpAppenders();
        }

    }

    public static synchronized void setLogTag(String tag) {
        logTag = tag;
    }

    public static String decrypt(String s) {
        return new String(xor(hexToBytes(s), xorKey.getBytes()), Charset.forName("UTF-8"));
    }

    private static byte[] xor(byte[] s, byte[] key) {
        byte[] modify = new byte[s.length];

        for (int i = 0; i < s.length; ++i) {
            modify[i] = (byte) (s[i] ^ key[i % key.length]);
        }

        return modify;
    }

    private static byte[] hexToBytes(String s) {
        byte[] bts = new byte[s.length() / 2];

        for (int i = 0; i < bts.length; ++i) {
            try {
                bts[i] = Integer.valueOf(s.substring(2 * i, 2 * i + 2), 16).byteValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bts;
    }

    private static synchronized void setUpAppenders() {
        if (!configured) {
            String commonLogPath = logDir;
            String commonEventPath = eventDir;
            a.a.a.a.d_2 context = (a.a.a.a.d_2) org.b.c_2.a();
            if (context != null) {
                context.a();
                a.a.a.b.h.b_2 debugFileAppender = new a.a.a.b.h.b_2<>();
                debugFileAppender.g();
                debugFileAppender.a(context);
                debugFileAppender.a(commonLogPath + "/debug_log.txt");
                SizeAndTimeFileNamingPolicy sizeAndTimeBasedFNATP = new SizeAndTimeFileNamingPolicy<>();
                sizeAndTimeBasedFNATP.setMaxFileSize("5mb");
                i logRollingPolicy = new i<>();
                logRollingPolicy.a(commonLogPath + "/log.%d{yyyy-MM}.%i.zip");
                logRollingPolicy.i = sizeAndTimeBasedFNATP;
                logRollingPolicy.h_3 = 12;
                logRollingPolicy.d = debugFileAppender;
                logRollingPolicy.a(context);
                logRollingPolicy.c();
                debugFileAppender.a(logRollingPolicy);
                a.a.a.a.b.a_2 layoutWrappingEncoder = new a.a.a.a.b.a_2();
                layoutWrappingEncoder.d = "%d{yyyy-MM-dd HH:mm:ss} [%level],%msg%n";
                layoutWrappingEncoder.a(context);
                layoutWrappingEncoder.c();
                debugFileAppender.a(layoutWrappingEncoder);
                debugFileAppender.c();
                a.a.a.a.a_2 asyncAppender = new a.a.a.a.a_2();
                asyncAppender.f = 0;
                asyncAppender.d = 1024;
                asyncAppender.a(debugFileAppender);
                asyncAppender.c();
                a.a.a.a.b.a_2 layoutWrappingEncoder2 = new a.a.a.a.b.a_2();
                layoutWrappingEncoder2.a(context);
                layoutWrappingEncoder2.d = "[%level], %msg%n";
                layoutWrappingEncoder2.c();
                a.a.a.a.a.a_2 logcatAppender = new a.a.a.a.a.a_2();
                logcatAppender.a(context);
                logcatAppender.a = layoutWrappingEncoder2;
                logcatAppender.c();
                a.a.a.a.c_2 loggerForDebug = (a.a.a.a.c_2) org.b.c_2.a(logTag);
                loggerForDebug.a(a.a.a.a.b_2.e);
                loggerForDebug.a(logcatAppender);
                loggerForDebug.a(asyncAppender);
                a.a.a.b.h.b_2 fileAppender = new a.a.a.b.h.b_2<>();
                fileAppender.g();
                fileAppender.a(context);
                fileAppender.a(commonEventPath + "/event_log.txt");
                f timeBasedFNATP = new f<>();
                timeBasedFNATP.a("5mb");
                i r = new i<>();
                r.a(commonEventPath + "/event_log.%d{yyyy-MM}.%i.zip");
                r.i = timeBasedFNATP;
                r.h_3 = 12;
                r.d = fileAppender;
                r.a(context);
                r.c();
                fileAppender.a(r);
                a.a.a.a.b.a_2 layoutEncoder = new a.a.a.a.b.a_2();
                layoutEncoder.d = "%d{yyyy-MM-dd HH:mm:ss} %msg%n";
                layoutEncoder.a(context);
                layoutEncoder.c();
                fileAppender.a(layoutEncoder);
                fileAppender.c();
                a.a.a.a.a_2 eventAsyncAppender = new a.a.a.a.a_2();
                eventAsyncAppender.f = 0;
                eventAsyncAppender.d = 1024;
                eventAsyncAppender.a(fileAppender);
                eventAsyncAppender.c();

                a.a.a.a.c_2 loggerForEvent = (a.a.a.a.c_2) org.b.c_2.a(eventTag);
                loggerForEvent.a(a.a.a.a.b_2.e);
                loggerForEvent.a(eventAsyncAppender);

            }

            configured = true;
        }
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public final boolean isEnabled() {
        return this.appender != null && this.appender.enabled;
    }

    public final void logError(String message) {
        if (logLevel <= 5 && this.isEnabled()) {
            message = nullToEmpty(message);
            this.writeError(message);
        }

    }

    public final void logErrorWithTrace(String message, Throwable t) {
        if (logLevel <= 5 && this.isEnabled()) {
            message = nullToEmpty(message) + "\n" + Log.getStackTraceString(t);
            this.writeError(message);
        }

    }

    public final void logThrowable(Throwable t) {
        if (logLevel <= 5) {
            if (this.isEnabled()) {
                if (t != null) {
                    String message = Log.getStackTraceString(t);
                    this.writeError(message);
                }
            }
        }

    }

    public final void logWarn(String message) {
        if (logLevel <= 4 && this.isEnabled()) {
            message = nullToEmpty(message);
            this.writeWarn(message);
        }

    }

    public final void logWarnWithTrace(String message, Throwable t) {
        if (logLevel <= 4 && this.isEnabled()) {
            message = nullToEmpty(message) + "\n" + Log.getStackTraceString(t);
            this.writeWarn(message);
        }

    }

    public final void logInfo(String message) {
        if (logLevel <= 3 && this.isEnabled()) {
            message = nullToEmpty(message);
            this.writeInfo(message);
        }

    }

    public final void logDebug(String message) {
        if (logLevel <= 2 && this.isEnabled()) {
            message = nullToEmpty(message);
            this.writeDebug(message);
        }

    }

    public final void logVerbose(String message) {
        if (logLevel <= 1 && this.isEnabled()) {
            message = nullToEmpty(message);
            message = this.format(message);
            if (fileLoggingEnabled) {
                this.logSink.b(message);
            } else {
                Log.i(logTag, message);
            }
        }

    }

    private void writeError(String message) {
        String withPrefix = this.format(message);
        if (fileLoggingEnabled) {
            this.logSink.d(this.format(message));
        } else {
            Log.e(logTag, withPrefix);
        }

    }

    public final void writeWarn(String message) {
        String withPrefix = this.format(message);
        if (fileLoggingEnabled) {
            this.logSink.f(withPrefix);
        } else {
            Log.w(logTag, withPrefix);
        }

    }

    private void writeInfo(String message) {
        String withPrefix = this.format(message);
        if (fileLoggingEnabled) {
            this.logSink.e(withPrefix);
        } else {
            Log.i(logTag, withPrefix);
        }

    }

    private void writeDebug(String message) {
        String withPrefix = this.format(message);
        if (fileLoggingEnabled) {
            this.logSink.c(withPrefix);
        } else {
            Log.i(logTag, withPrefix);
        }

    }

    public final String format(String message) {
        String result = "[" + this.prefix + "] " + message;
        return result;
    }

    public static void registerTag(Class<?> clazz, String tag) {
        classTags.put(clazz, tag);
    }

    public static ThLogger forClass(Class<?> clazz) {
        if (classTags.get(clazz) == null) {
            if (strictTags) {
                throw new NullPointerException("You must define the ThLogTag of the class, " + clazz.getName());
            } else {
                return null;
            }
        } else {
            return create(decrypt(classTags.get(clazz)));
        }
    }

    public static void enableAllLogs() {
        logLevel = 1;
    }

    public static void disableAllLogs() {
        logLevel = 6;
    }

    public static void registerCommonAppender() {
        appenders.put("Common", new ThLogger.LoggerSink());
    }

    public static ThLogger create(String prefix) {
        ThLogger.LoggerSink appender = (ThLogger.LoggerSink) appenders.get("Common");
        return new ThLogger(appender, prefix);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    final static class LoggerSink {
        volatile boolean enabled = false;

        public LoggerSink() {
            this.enabled = true;
        }
    }

    public interface LogMarker {
    }
}
