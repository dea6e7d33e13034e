package com.welvelix.common.state;

/**
 * Reports whether a state the app depends on can be used: it must be both available and enabled.
 */
public abstract class StateChecker {
    public abstract boolean isAvailable();

    public abstract boolean isEnabled();
}
