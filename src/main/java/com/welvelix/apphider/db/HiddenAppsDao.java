/*
 * Reads and writes the hidden_apps_v1 table through the shared helper in AppDatabaseManager.
 * Constructing an instance is what creates that helper, so an instance must exist before any
 * static method is called. Rows hold the package, activity, label, a PNG icon and a rootHidden
 * flag, and hiddenTime is filled in by the column default.
 */
package com.welvelix.apphider.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welvelix.apphider.apps.HiddenAppHelper;

import java.io.ByteArrayOutputStream;

public final class HiddenAppsDao {
    private AppDatabaseManager dbHelper;

    public HiddenAppsDao(Context context) {
        this.dbHelper = new AppDatabaseManager(context, "apphider.db");
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    public static long insertHiddenApp(HiddenAppHelper.SelectableAppInfo selectableAppInfo, boolean rootHidden) {
        ContentValues values = buildValues(selectableAppInfo, rootHidden);
        return AppDatabaseManager.instance.getWritableDatabase().insert("hidden_apps_v1", null,
                values);
    }

    /**
     * rootHidden is stored as 1 or 0 because SQLite has no boolean type. An icon that is not a
     * BitmapDrawable is skipped, which leaves the icon column null.
     */
    private static ContentValues buildValues(HiddenAppHelper.SelectableAppInfo selectableAppInfo, boolean rootHidden) {
        ContentValues values = new ContentValues();
        values.put("package", selectableAppInfo.activityInfo.packageName);
        values.put("activity", selectableAppInfo.activityInfo.name);
        values.put("label", selectableAppInfo.getLabel());
        values.put("rootHidden", rootHidden ? 1 : 0);
        Drawable drawable = selectableAppInfo.getIcon(null);
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            values.put("icon", baos.toByteArray());
        }
        return values;
    }

    public static Cursor queryHiddenApps() {
        // Most recently hidden rows come first. The cursor is moved to its first row before it is
        // returned, so callers can read at once. On an empty table it has no current row.
        Cursor cursor = AppDatabaseManager.instance.getReadableDatabase().query(
                "hidden_apps_v1",
                new String[]{
                        "_id", "package", "activity", "label", "icon", "rootHidden"
                },
                null, null, null, null, "hiddenTime DESC");
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * True when at least one row matching both package and activity was deleted.
     */
    public static boolean removeHiddenApp(String packageName, String activityName) {
        return AppDatabaseManager.instance.getWritableDatabase().delete("hidden_apps_v1",
                "package=? AND activity=?", new String[]{packageName, activityName}) > 0;
    }
}
