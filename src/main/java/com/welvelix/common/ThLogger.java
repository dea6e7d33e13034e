/*
 * Global logging front end: static fields hold the level, tag names, directories and a registry of
 * sinks, and each instance adds a bracketed prefix to its messages. Each log call first compares
 * logLevel with a fixed threshold (error 5, warn 4, info 3, debug 2, verbose 1), so 6 silences
 * everything and 1 lets all through; it then needs a non-null, enabled sink. Once setLogDirs has
 * run, messages go to the slf4j logger named by logTag; before that they go straight to
 * android.util.Log. registerCommonAppender must run before create, and setLogTag before any logger
 * is created and before setLogDirs, because both the sink and the slf4j loggers are captured when
 * a logger is built.
 */
package com.welvelix.common;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;

import org.slf4j.LoggerFactory;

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
    /**
     * Key bytes for decrypt, built from a hex constant when the class loads and repeated
     * cyclically over the input.
     */
    private static final String xorKey = new String(hexToBytes("676F6F645F6776"));
    private static String logTag = "ThLog";
    public static volatile boolean debugEnabled = false;
    /**
     * The default of 6 is above every threshold in the log methods, so nothing is written until
     * the level is lowered through setLogLevel or enableAllLogs.
     */
    public static volatile int logLevel = 6;
    public static volatile boolean remoteEnabled = false;
    private static String logDir = null;
    private static String eventDir = null;
    /**
     * Chooses the output path in each write method: true routes to the slf4j logSink, false to
     * android.util.Log. Only setLogDirs sets it.
     */
    private static volatile boolean fileLoggingEnabled = false;
    /**
     * Only the "Common" key is written and read in this class.
     */
    private static Map<String, ThLogger.LoggerSink> appenders = new HashMap(3);
    private static volatile boolean configured = false;
    /**
     * Maps a class to its tag in the hex-encoded XOR form that decrypt reverses; forClass reads
     * from it.
     */
    private static Map<Class<?>, String> classTags = new HashMap();
    private static boolean strictTags = false;
    public org.slf4j.Logger eventSink = null;
    private ThLogger.LoggerSink appender;
    private org.slf4j.Logger logSink = null;
    private String prefix;

    /**
     * The slf4j loggers are fetched by the tag names current at construction, so a later setLogTag
     * leaves existing instances on the old name.
     */
    private ThLogger(ThLogger.LoggerSink appender, String prefix) {
        this.appender = appender;
        this.prefix = prefix;
        this.logSink = LoggerFactory.getLogger(logTag);
        this.eventSink = LoggerFactory.getLogger(eventTag);
    }

    public static synchronized void setLogDirs(String logPath, String eventLogPath) {
        logDir = logPath;
        eventDir = eventLogPath;
        fileLoggingEnabled = true;
        remoteEnabled = false;
        // fileLoggingEnabled was just set to true, so setup is always called. setUpAppenders
        // returns early after its first call, so later calls change logDir and eventDir but not
        // the files already configured.
        if (fileLoggingEnabled || remoteEnabled) {
            setUpAppenders();
        }

    }

    public static synchronized void setLogTag(String tag) {
        logTag = tag;
    }

    /**
     * Reverses the tag encoding: hex text becomes bytes, each byte is XORed with the repeating
     * key, and the result is decoded as UTF-8.
     */
    public static String decrypt(String s) {
        return new String(xor(hexToBytes(s), xorKey.getBytes()), Charset.forName("UTF-8"));
    }

    private static byte[] xor(byte[] s, byte[] key) {
        byte[] modify = new byte[s.length];

        for (int i = 0; i < s.length; ++i) {
            // The index wraps around the key: with a two-byte key, byte i uses key byte i % 2.
            modify[i] = (byte) (s[i] ^ key[i % key.length]);
        }

        return modify;
    }

    /**
     * Two hex digits per byte, so "0aFF" gives {10, -1}. An odd trailing digit is dropped, and a
     * pair that fails to parse prints a stack trace and leaves that byte at 0.
     */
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
            // The cast requires the slf4j binding to be logback. reset clears any configuration
            // logback loaded earlier, so only the appenders built below remain.
            LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
            if (context != null) {
                context.reset();
                RollingFileAppender<ILoggingEvent> debugFileAppender = new RollingFileAppender<>();
                debugFileAppender.setAppend(true);
                debugFileAppender.setContext(context);
                debugFileAppender.setFile(commonLogPath + "/debug_log.txt");
                SizeAndTimeFileNamingPolicy<ILoggingEvent> sizeAndTimeBasedFNATP = new SizeAndTimeFileNamingPolicy<>();
                sizeAndTimeBasedFNATP.setMaxFileSize("5mb");
                TimeBasedRollingPolicy<ILoggingEvent> logRollingPolicy = new TimeBasedRollingPolicy<>();
                // %d{yyyy-MM} rolls the file monthly, and %i numbers the parts split at 5 MB
                // within a month. The .zip suffix makes logback compress each rolled file, and
                // setMaxHistory(12) keeps twelve monthly periods.
                logRollingPolicy.setFileNamePattern(commonLogPath + "/log.%d{yyyy-MM}.%i.zip");
                logRollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(sizeAndTimeBasedFNATP);
                logRollingPolicy.setMaxHistory(12);
                // The policy gets its parent appender and context before start and is started
                // before it is attached; the encoder and the appender follow the same
                // start-before-use order.
                logRollingPolicy.setParent(debugFileAppender);
                logRollingPolicy.setContext(context);
                logRollingPolicy.start();
                debugFileAppender.setRollingPolicy(logRollingPolicy);
                PatternLayoutEncoder layoutWrappingEncoder = new PatternLayoutEncoder();
                layoutWrappingEncoder.setPattern("%d{yyyy-MM-dd HH:mm:ss} [%level],%msg%n");
                layoutWrappingEncoder.setContext(context);
                layoutWrappingEncoder.start();
                debugFileAppender.setEncoder(layoutWrappingEncoder);
                debugFileAppender.start();
                AsyncAppender asyncAppender = new AsyncAppender();
                // A discarding threshold of 0 keeps the async queue from dropping lower-level
                // events as it fills; once all 1024 slots are taken, callers block until space
                // frees.
                asyncAppender.setDiscardingThreshold(0);
                asyncAppender.setQueueSize(1024);
                asyncAppender.addAppender(debugFileAppender);
                asyncAppender.start();
                PatternLayoutEncoder layoutWrappingEncoder2 = new PatternLayoutEncoder();
                layoutWrappingEncoder2.setContext(context);
                layoutWrappingEncoder2.setPattern("[%level], %msg%n");
                layoutWrappingEncoder2.start();
                LogcatAppender logcatAppender = new LogcatAppender();
                logcatAppender.setContext(context);
                logcatAppender.setEncoder(layoutWrappingEncoder2);
                logcatAppender.start();
                ch.qos.logback.classic.Logger loggerForDebug = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(logTag);
                // TRACE lets every event through at the logback level, because the log methods
                // have already filtered against logLevel.
                loggerForDebug.setLevel(Level.TRACE);
                // Only the debug logger gets the logcat appender, so event logs go to files only.
                loggerForDebug.addAppender(logcatAppender);
                loggerForDebug.addAppender(asyncAppender);
                RollingFileAppender<ILoggingEvent> fileAppender = new RollingFileAppender<>();
                fileAppender.setAppend(true);
                fileAppender.setContext(context);
                fileAppender.setFile(commonEventPath + "/event_log.txt");
                SizeAndTimeBasedFNATP<ILoggingEvent> timeBasedFNATP = new SizeAndTimeBasedFNATP<>();
                timeBasedFNATP.setMaxFileSize(FileSize.valueOf("5mb"));
                // Uses the same monthly, 5 MB, twelve-period scheme as the debug file, but with
                // logback's own SizeAndTimeBasedFNATP instead of the custom policy.
                TimeBasedRollingPolicy<ILoggingEvent> r = new TimeBasedRollingPolicy<>();
                r.setFileNamePattern(commonEventPath + "/event_log.%d{yyyy-MM}.%i.zip");
                r.setTimeBasedFileNamingAndTriggeringPolicy(timeBasedFNATP);
                r.setMaxHistory(12);
                r.setParent(fileAppender);
                r.setContext(context);
                r.start();
                fileAppender.setRollingPolicy(r);
                PatternLayoutEncoder layoutEncoder = new PatternLayoutEncoder();
                layoutEncoder.setPattern("%d{yyyy-MM-dd HH:mm:ss} %msg%n");
                layoutEncoder.setContext(context);
                layoutEncoder.start();
                fileAppender.setEncoder(layoutEncoder);
                fileAppender.start();
                AsyncAppender eventAsyncAppender = new AsyncAppender();
                eventAsyncAppender.setDiscardingThreshold(0);
                eventAsyncAppender.setQueueSize(1024);
                eventAsyncAppender.addAppender(fileAppender);
                eventAsyncAppender.start();

                ch.qos.logback.classic.Logger loggerForEvent = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(eventTag);
                loggerForEvent.setLevel(Level.TRACE);
                loggerForEvent.addAppender(eventAsyncAppender);

            }

            // Set even when the context was null, so a first setup without a context is not
            // retried.
            configured = true;
        }
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * False when create ran before registerCommonAppender, because the sink is then null; such a
     * logger stays silent at every level.
     */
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
            // Log.getStackTraceString returns "" for null, so a null throwable only adds a
            // trailing newline.
            message = nullToEmpty(message) + "\n" + Log.getStackTraceString(t);
            this.writeError(message);
        }

    }

    public final void logThrowable(Throwable t) {
        if (logLevel <= 5) {
            if (this.isEnabled()) {
                // Unlike the methods that take a message, a null throwable writes nothing at all.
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
                // Verbose is the only level that reaches slf4j as trace.
                this.logSink.trace(message);
            } else {
                Log.i(logTag, message);
            }
        }

    }

    private void writeError(String message) {
        String withPrefix = this.format(message);
        if (fileLoggingEnabled) {
            this.logSink.error(this.format(message));
        } else {
            Log.e(logTag, withPrefix);
        }

    }

    public final void writeWarn(String message) {
        String withPrefix = this.format(message);
        if (fileLoggingEnabled) {
            this.logSink.warn(withPrefix);
        } else {
            Log.w(logTag, withPrefix);
        }

    }

    private void writeInfo(String message) {
        String withPrefix = this.format(message);
        if (fileLoggingEnabled) {
            this.logSink.info(withPrefix);
        } else {
            Log.i(logTag, withPrefix);
        }

    }

    /**
     * Without file logging, debug messages appear in logcat at info priority, the same priority
     * used for info and verbose.
     */
    private void writeDebug(String message) {
        String withPrefix = this.format(message);
        if (fileLoggingEnabled) {
            this.logSink.debug(withPrefix);
        } else {
            Log.i(logTag, withPrefix);
        }

    }

    /**
     * Prefix "AppSecurity" with message "x" gives "[AppSecurity] x".
     */
    public final String format(String message) {
        String result = "[" + this.prefix + "] " + message;
        return result;
    }

    public static void registerTag(Class<?> clazz, String tag) {
        classTags.put(clazz, tag);
    }

    /**
     * Looks up the encoded tag and decrypts it into the prefix. With strictTags false, an
     * unregistered class returns null; with it true, a NullPointerException naming the class is
     * thrown.
     */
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
        // 1 meets every threshold, so all levels from verbose up are written.
        logLevel = 1;
    }

    public static void disableAllLogs() {
        // 6 is above every threshold, so every level is suppressed.
        logLevel = 6;
    }

    /**
     * Each call replaces the sink with a new enabled one; loggers created earlier keep the sink
     * they already hold.
     */
    public static void registerCommonAppender() {
        appenders.put("Common", new ThLogger.LoggerSink());
    }

    /**
     * The sink is read at creation, so registerCommonAppender must already have run for this
     * logger to write anything.
     */
    public static ThLogger create(String prefix) {
        ThLogger.LoggerSink appender = (ThLogger.LoggerSink) appenders.get("Common");
        return new ThLogger(appender, prefix);
    }

    // The shorter names that callers use for the log calls above.

    public static ThLogger getLogger(String prefix) {
        return create(prefix);
    }

    public static ThLogger createLogger(String prefix) {
        return create(prefix);
    }

    public final void verbose(String message) {
        logVerbose(message);
    }

    public final void debug(String message) {
        logDebug(message);
    }

    public final void d(String message) {
        logDebug(message);
    }

    public final void info(String message) {
        logInfo(message);
    }

    public final void i(String message) {
        logInfo(message);
    }

    public final void warn(String message) {
        logWarn(message);
    }

    public final void error(String message) {
        logError(message);
    }

    public final void e(String message) {
        logError(message);
    }

    public final void error(Throwable t) {
        logThrowable(t);
    }

    public final void e(Throwable t) {
        logThrowable(t);
    }

    public final void logException(Throwable t) {
        logThrowable(t);
    }

    public final void error(String message, Throwable t) {
        logErrorWithTrace(message, t);
    }

    public final void logError(String message, Throwable t) {
        logErrorWithTrace(message, t);
    }

    public final void et(String message, Throwable t) {
        logErrorWithTrace(message, t);
    }

    public final void exception(String message, Throwable t) {
        logErrorWithTrace(message, t);
    }

    public final void logException(String message, Throwable t) {
        logErrorWithTrace(message, t);
    }

    public static String nullToEmpty(String s) {
        // Lets callers pass null, which is then written as an empty message.
        return s == null ? "" : s;
    }

    /**
     * Shared switch read by isEnabled; the constructor sets enabled to true, so each sink from
     * registerCommonAppender starts enabled.
     */
    final static class LoggerSink {
        volatile boolean enabled = false;

        public LoggerSink() {
            this.enabled = true;
        }
    }

    public interface LogMarker {
    }
}
