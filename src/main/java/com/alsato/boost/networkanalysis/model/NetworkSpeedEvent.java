package com.alsato.boost.networkanalysis.model;

/**
 * Device-wide upload and download speed in bytes per second, with a status text (the label of
 * the heaviest app).
 */
public class NetworkSpeedEvent {
    public final long uploadSpeed;
    public final long downloadSpeed;
    public final String statusText;

    public NetworkSpeedEvent(int uploadSpeed, int downloadSpeed, String statusText) {
        this.uploadSpeed = uploadSpeed;
        this.downloadSpeed = downloadSpeed;
        this.statusText = statusText;
    }
}
