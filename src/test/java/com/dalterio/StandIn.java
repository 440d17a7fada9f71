/*
 * Test helper that performs one GET against the test server's control path and returns the
 * response text decoded as UTF-8; AccountJobsTest uses it to switch server-side options on and
 * off.
 */
package com.dalterio;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The stand-in's own test calls (https://api.example/_stub/...), see stubs/README.md. */
public final class StandIn {

    private StandIn() {
    }

    /** GETs _stub/<pathAndQuery> and returns the body. */
    public static String call(String pathAndQuery) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/_stub/" + pathAndQuery).openConnection();
            // Statuses of 400 and above read the error stream, so a rejected call still returns
            // the server's text instead of throwing at once.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in not reachable; run bash stubs/start.sh", e);
        }
    }
}
