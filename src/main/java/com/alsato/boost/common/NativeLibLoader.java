package com.alsato.boost.common;

import com.welvelix.common.Logger;

public class NativeLibLoader
{
    static
    {
        // Runs once, on first use of this class; a missing library throws UnsatisfiedLinkError.
        System.loadLibrary("alsato");
    }

    private static final Logger logger = Logger.forClass(NativeLibLoader.class);
}
