/*
 * Declares an empty final class with no fields or methods, so it holds no state and has no
 * behavior.
 */
package com.welvelix.apphider.apps;

public final class UnusedHolder {
}
