package com.welvelix.common;

/**
 * Entry point of the debug-only checks; callers reach it where a misuse is detected.
 */
public final class DebugHelper {
    private static final DebugHelper instance = new DebugHelper();

    private DebugHelper() {
    }

    public static DebugHelper getInstance() {
        return instance;
    }
}
