package com.alsato.boost.cpucooler.model;

/**
 * Posted on EventBus with each new CPU temperature, in degrees Celsius.
 */
public final class CpuTemperatureEvent {

    public float temperature;

    public CpuTemperatureEvent(float temperature) {
        this.temperature = temperature;
    }
}
