package com.alsato.boost.phoneboost.model;

import java.util.List;

/**
 * Model of process scan result.
 */
public final class ScanResult {

    /**
     * Plain holder for one scan's apps and total. Nothing here validates either field.
     */
    public List<RunningApp> apps;
    public long totalSize;

}
