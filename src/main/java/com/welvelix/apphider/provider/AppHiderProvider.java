/*
 * Exposes hidden-app rows to other processes through a ContentProvider on the
 * com.welvelix.apphider.hidden-apps authority. Every entry point first runs verifySignature on the
 * nonce and signature query parameters. Only query acts on the result, returning null on a
 * mismatch; getType, insert, delete and update just log it and then return null or 0 either way. A
 * query path of hidden_app reads rows for one package straight from the database, while
 * hidden_apps delegates to HiddenAppHelper.
 */
package com.welvelix.apphider.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.apphider.auth.AccountUtils;
import com.welvelix.apphider.db.AppDatabaseManager;
import com.welvelix.apphider.db.HiddenAppsDao;

public class AppHiderProvider extends ContentProvider {

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int T_HIDDEN_APP = 1;
    private static final int T_HIDDEN_APPS = 2;

    static {
        uriMatcher.addURI(
                "com.welvelix.apphider.hidden-apps", "hidden_app", T_HIDDEN_APP);

        uriMatcher.addURI(
                "com.welvelix.apphider.hidden-apps", "hidden_apps", T_HIDDEN_APPS);

    }

    private HiddenAppHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new HiddenAppHelper();
        return false;
    }

    // The caller must pass a nonce and its signature computed with the shared key
    private static boolean verifySignature(Uri uri) {
        // A missing or empty parameter fails before any hashing. The expected value is
        // AccountUtils.hmacSha1 of the nonce with the fixed key, compared with String.equals, so
        // any difference in the sent text, including letter case, fails.
        String nonce = uri.getQueryParameter("nonce");
        String sig = uri.getQueryParameter("signature");
        if (TextUtils.isEmpty(nonce) || TextUtils.isEmpty(sig)) {
            Log.e("AppHiderProvider", "=> nonce or sig is null");
            return false;
        }

        String newSig = AccountUtils.hmacSha1(nonce, "YOUR_SIGNATURE_KEY");
        return sig.equals(newSig);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d("AppHiderProvider", "=> Received query uri: " + uri.toString());

        if (!verifySignature(uri)) {
            Log.e("AppHiderProvider", "=> Signature is NOT correct");
            return null;
        }

        switch (uriMatcher.match(uri)) {
            case T_HIDDEN_APP:
                new HiddenAppsDao(getContext());
                // The package comes from the hidden_app query parameter, not the path, e.g.
                // .../hidden_app?hidden_app=a.b&nonce=n&signature=s; without that parameter the
                // query returns null.
                String pkg = uri.getQueryParameter("hidden_app");
                if (pkg == null) {
                    return null;
                }

                // Rows are filtered by exact package match with a bound argument and ordered
                // newest hide first; the cursor is returned open for the caller to close.
                SQLiteDatabase db = AppDatabaseManager.instance.getReadableDatabase();
                Cursor cursor = db.query("hidden_apps_v1",
                        new String[]{"_id", "package", "activity", "label", "icon", "rootHidden"},
                        "package=?",
                        new String[]{pkg},
                        null, null,
                        // order by (hidden time desc)
                        "hiddenTime DESC");

                return cursor;
            case T_HIDDEN_APPS:
                return HiddenAppHelper.queryHiddenAppsCursor(getContext());
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        Log.d("AppHiderProvider", "=> Received getType uri: " + uri.toString());

        if (!verifySignature(uri)) {
            Log.e("AppHiderProvider", "=> Signature is NOT correct");
        }

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d("AppHiderProvider", "=> Received insert uri: " + uri.toString());
        if (!verifySignature(uri)) {
            Log.e("AppHiderProvider", "=> Signature is NOT correct");
        }

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d("AppHiderProvider", "=> Received delete uri: " + uri.toString());
        if (!verifySignature(uri)) {
            Log.e("AppHiderProvider", "=> Signature is NOT correct");
        }

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d("AppHiderProvider", "=> Received update uri: " + uri.toString());
        if (!verifySignature(uri)) {
            Log.e("AppHiderProvider", "=> Signature is NOT correct");
        }

        return 0;
    }
}
