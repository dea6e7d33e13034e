package com.alsato.boost.phoneboost.model;

/**
 * Posted on EventBus with each new memory reading (and by the developer's RAM demo seek bar).
 */
public final class MemoryUsageEvent {

    public MemoryInfo memoryInfo;

    public MemoryUsageEvent(MemoryInfo memoryInfo) {
        this.memoryInfo = memoryInfo;
    }
}
