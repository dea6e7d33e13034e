/*
 * Queries the hidden-apps content provider through the ContentResolver, passing a nonce and an
 * HMAC-SHA1 signature of that nonce as URI parameters, after setUp records one hidden app. A
 * correctly signed query returns that app's row, while a wrong key or an empty signature yields a
 * null cursor.
 */
package com.welvelix.apphider.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.apphider.apps.TestApps;
import com.welvelix.apphider.auth.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHiderProviderTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestApps.resetDatabase();
        ComponentName a = TestApps.installLauncherApp(context, "com.example.a", "Alpha");
        // Exactly one app is recorded as hidden, so a signed query has one row to return.
        HiddenAppHelper.setAppHidden(context, TestApps.appInfo(context, a), false);
    }

    private Cursor query(String nonce, String signature) {
        Uri uri = Uri.parse("content://com.welvelix.apphider.hidden-apps/hidden_apps").buildUpon()
                .appendQueryParameter("nonce", nonce)
                .appendQueryParameter("signature", signature).build();
        return context.getContentResolver().query(uri, null, null, null, null);
    }

    @Test
    public void signedQueryAnswersHiddenList() {
        // The signature is the HMAC-SHA1 of the nonce under the key the provider checks, so this
        // query is answered.
        Cursor cursor = query("n-1", AccountUtils.hmacSha1("n-1", "YOUR_SIGNATURE_KEY"));
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("com.example.a", cursor.getString(cursor.getColumnIndexOrThrow("package")));
    }

    @Test
    public void wronglySignedQueryIsRefused() {
        assertNull(query("n-1", AccountUtils.hmacSha1("n-1", "another key")));
        // An empty signature is refused the same way as one made with another key.
        assertNull(query("n-1", ""));
    }
}
