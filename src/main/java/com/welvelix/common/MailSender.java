/*
 * Sends an email request by POSTing a form-encoded body with the subject, recipient, body,
 * internal app name and the app's version name, then reads the whole response as JSON. sendEmail
 * returns true only when that JSON has a Status of "Success". Network and JSON errors are logged
 * and give false, and an opened connection is disconnected in finally. The method is synchronized,
 * so calls on one MailSender instance run one at a time.
 */
package com.welvelix.common;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MailSender {
    private static final ThLogger logger = ThLogger.create("AppMailSender");
    public static final String MAIL_URL_PROPERTY = "welvelix.mail.url";

    public synchronized boolean sendEmail(Context context, String subject, String body, String toAddress, String internalAppName) {
        // Stays empty when the package lookup fails, so the request is still sent, with an empty
        // VersionName.
        String versionName = "";

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.logError(e.getMessage());
        }

        HttpURLConnection connection = null;
        boolean succeeded = false;

        try {
            // The system property "welvelix.mail.url" points the sender at another mail service (such
            // as a local stand-in); the built-in address is the default.
            URL url = new URL(System.getProperty(MAIL_URL_PROPERTY, "https://mailer.example/api/mail/send_plain_email"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            HashMap<String, String> parameters = new HashMap();
            parameters.put("Subject", subject);
            parameters.put("ToAddress", toAddress);
            parameters.put("MailBody", body);
            parameters.put("InternalAppName", internalAppName);
            parameters.put("VersionName", versionName);
            // The writer is flushed and closed before getInputStream, so the full form body is
            // sent before the response is read.
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeForm(parameters));
            writer.flush();
            writer.close();
            os.close();
            InputStream is = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            // Lines are re-joined with newlines, which JSON parsing treats as whitespace.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }

            reader.close();
            JSONObject json = new JSONObject(stringBuilder.toString());
            // A missing Status key makes get throw JSONException, which the catch below turns into
            // false.
            String status = (String) json.get("Status");
            if (status != null && status.equals("Success")) {
                succeeded = true;
            }

            return succeeded;
        } catch (IOException | JSONException e) {
            logger.logThrowable(e);
            return false;
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    logger.logThrowable(e);
                }
            }

        }

    }

    /**
     * Joins the entries as key=value pairs separated by '&', with each side URL-encoded as UTF-8,
     * e.g. Subject "Hi there" becomes "Subject=Hi+there". The first flag keeps a '&' from leading
     * the string, and an empty map yields "". HashMap iteration order is unspecified, so the field
     * order in the body is not fixed.
     */
    private static String encodeForm(HashMap<String, String> d) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        boolean first = true;
        Iterator iterator = d.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry) iterator.next();
            if (first) {
                first = false;
            } else {
                form.append("&");
            }

            form.append(URLEncoder.encode((String) entry.getKey(), "UTF-8"));
            form.append("=");
            form.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
        }

        return form.toString();
    }
}
