/*
 * Enum with a single constant, so exactly one instance exists per class loader.
 */
package com.alsato.boost.common;

public enum AppSingleton {
    INSTANCE
}
