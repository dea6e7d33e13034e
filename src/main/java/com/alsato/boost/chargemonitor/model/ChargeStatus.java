package com.alsato.boost.chargemonitor.model;

/**
 * Charge stages, read from the battery level while the charger is plugged in: fast charging up to
 * 80 %, continuous charging up to full, then trickle charging. NOT_CHARGING when unplugged.
 */
public final class ChargeStatus {
    public static final int NOT_CHARGING = 0;
    public static final int FAST_CHARGING = 1;
    public static final int CONTINUOUS_CHARGING = 2;
    public static final int TRICKLE_CHARGING = 3;

    private ChargeStatus() {
    }
}
