package com.welvelix.common.ad.display;

/**
 * Lays a loaded native ad's assets out in the app's views.
 */
public class AdRenderer {
}
