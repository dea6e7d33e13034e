/*
 * Abstract source of one feature's report data: each subclass builds a list of name and value
 * pairs from a context.
 */
package com.welvelix.report;

import android.content.Context;

import java.util.List;

/**
 * Supplies one feature's data to the report.
 */
public abstract class FeatureHandler {

    public abstract List<FeatureDataItem> getData(Context context);

    public static final class FeatureDataItem {
        public final String name;
        public final String value;

        /**
         * Both fields are final, so an item cannot change once built.
         */
        public FeatureDataItem(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
