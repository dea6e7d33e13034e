package com.welvelix.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * An SQLite helper made of schemas. A subclass registers its schemas in registerSchemas(); creating
 * the database creates every schema in the order they were added, and a version change lets each
 * schema upgrade its own tables in that order.
 */
public abstract class VersionedDbHelper extends SQLiteOpenHelper {
    private final List<Schema> schemas = new ArrayList<>();

    public VersionedDbHelper(Context context, String dbName, int version) {
        super(context, dbName, null, version);
        registerSchemas();
    }

    /**
     * Called once from the constructor; the subclass adds its schemas here with addSchema.
     */
    public abstract void registerSchemas();

    public final void addSchema(Schema schema) {
        schemas.add(schema);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Schema schema : schemas) {
            schema.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Schema schema : schemas) {
            schema.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * The tables of one feature: how to create them and how to bring them up to a newer version.
     */
    public abstract static class Schema {
        public abstract void onCreate(SQLiteDatabase db);

        public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
