/*
 * Builds four name/value rows, one per special permission, each value the text "true" or "false"
 * from the matching PermissionHelper check. The nested Handler hands the rows to the report
 * framework through getData.
 */
package com.alsato.boost.common.report;

import android.content.Context;

import com.alsato.boost.common.PermissionHelper;
import com.welvelix.report.FeatureHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily report of the special permissions the user has granted.
 */
public final class PermissionAccessReport {
    /**
     * Private constructor: the class only groups Handler and is never instantiated.
     */
    private PermissionAccessReport() {
    }

    public static final class Handler extends FeatureHandler {
        @Override
        public List<FeatureDataItem> getData(Context context) {
            // The order of the adds fixes the row order: Notification, Usage, FloatingWindow,
            // Accessibility.
            List<FeatureDataItem> items = new ArrayList<>();
            items.add(new FeatureDataItem("Notification", String.valueOf(PermissionHelper.isNotificationGranted(context))));
            items.add(new FeatureDataItem("Usage", String.valueOf(PermissionHelper.isUsageGranted(context))));
            items.add(new FeatureDataItem("FloatingWindow", String.valueOf(PermissionHelper.isFloatingWindowGranted(context))));
            items.add(new FeatureDataItem("Accessibility", String.valueOf(PermissionHelper.isAccessibilityGranted(context))));
            return items;
        }
    }
}
