/*
 * Holds one static logger looked up by this class's registered tag.
 */
package com.welvelix.common;

public class LoggerHolder {
    private static final ThLogger logger = ThLogger.forClass(LoggerHolder.class);

    public LoggerHolder() {
    }
}
