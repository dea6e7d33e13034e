/*
 * Builds a database file in the shape schema version 2 left, then lets the app's own read path
 * upgrade it and checks what survives. resetDatabase in setUp drops the shared AppDatabaseManager
 * instance, so the first read here opens the file anew.
 */
package com.welvelix.apphider.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.apphider.apps.TestApps;
import com.welvelix.apphider.model.HiddenApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HiddenAppsMigrationTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestApps.resetDatabase();
    }

    @Test
    public void upgradeFromVersion2KeepsHiddenAndRecentRows() {
        // A database as version 2 left it: hidden_apps and recent_apps with UNIQUE packages.
        context.getDatabasePath("apphider.db").getParentFile().mkdirs();
        // The parent folder is created first because SQLite cannot create a database file in a
        // folder that does not exist.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("apphider.db"), null);
        new HiddenAppsSchema().onCreate(old);
        old.execSQL("CREATE TABLE recent_apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT NOT NULL UNIQUE, activity TEXT NOT NULL, actionTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
        old.execSQL("INSERT INTO hidden_apps (package, activity, label) VALUES ('com.a', 'com.a.Main', 'A')");
        old.execSQL("INSERT INTO hidden_apps (package, activity, label) VALUES ('com.b', 'com.b.Main', 'B')");
        old.execSQL("INSERT INTO recent_apps (package, activity) VALUES ('com.c', 'com.c.Main')");
        // The stored version of 2 is what the app's open path compares against, so it runs the
        // upgrade. Closing releases the file before the app opens it.
        old.setVersion(2);
        old.close();

        // This first read through HiddenAppHelper opens the database and so triggers the upgrade.
        // Both hidden_apps rows come back.
        List<HiddenApp> hidden = HiddenAppHelper.getHiddenApps(context);

        assertEquals(2, hidden.size());
        for (HiddenApp app : hidden) {
            // Rows from before rootHidden existed are taken as hidden by root.
            assertTrue(app.rootHidden);
        }
        // The recent_apps row is found under recent_apps_v1, so the upgrade keeps old rows in that
        // table. The read uses the instance the call above created.
        assertEquals(1, AppDatabaseManager.instance.getReadableDatabase()
                .query("recent_apps_v1", null, "package=?", new String[]{"com.c"}, null, null, null).getCount());
    }
}
