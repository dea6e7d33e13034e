/*
 * Loads the native library alsato once, when this class is first initialized; if loading fails, an
 * UnsatisfiedLinkError is thrown.
 */
package com.alsato.boost.common;

import com.welvelix.common.ThLogger;

public class NativeLibLoader
{
    static
    {
        System.loadLibrary("alsato");
    }

    private static final ThLogger logger = ThLogger.forClass(NativeLibLoader.class);
}
