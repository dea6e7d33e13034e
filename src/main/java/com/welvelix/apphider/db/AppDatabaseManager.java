/*
 * Keeps one process-wide database helper in a static field. It is created on the first
 * construction at schema version 3, with the hidden-apps and recent-apps migrations registered.
 */
package com.welvelix.apphider.db;

import android.content.Context;

import com.welvelix.common.db.VersionedDbHelper;

public final class AppDatabaseManager {
    public static VersionedDbHelper instance;

    public AppDatabaseManager(Context context, String dbName) {
        // Later constructions reuse the first helper, so any dbName or context passed afterwards
        // is ignored.
        if (instance == null) {
            instance = new AppSqliteHelper(context, dbName);
        }
    }

    static final class AppSqliteHelper extends VersionedDbHelper {
        private AppSqliteHelper(Context context, String dbName) {
            super(context, dbName, 3);
        }

        @Override
        public final void registerSchemas() {
            this.addSchema(new HiddenAppsMigration());
            this.addSchema(new RecentAppsMigration());
        }
    }
}
