/*
 * Builds the QR request key and fetches a URL's response body as a UTF-8 string with a blocking
 * request.
 */
package com.valnodor.util;

import android.content.Context;

import com.valnodor.conf.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerUtils {

    public String constractQRKey() {
        // Gives VALNODOR_ANDROID.
        return String.format("%s_%s", Constants.QR_KEY_APP, Constants.QR_KEY_PLATFORM);
    }

    public String getJsonData(String url, Context context) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // For an HTTP error status, getInputStream throws IOException, so only a success body is
        // returned; the finally block disconnects in both cases.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // The bytes are decoded only after the whole body is read, so a multi-byte character
            // split across two 4096-byte reads stays intact.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
