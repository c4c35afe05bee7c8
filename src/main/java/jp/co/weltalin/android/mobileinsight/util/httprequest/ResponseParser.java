/*
 * Turns an open HttpURLConnection into an HttpResponse and accepts only status 200. parse reads
 * and logs the status line, parseBody decides by the code, and readBody drains the input stream
 * into a String. Any other status, or an IOException while reading, becomes an
 * HttpRequestException that names the URL.
 */
package jp.co.weltalin.android.mobileinsight.util.httprequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import jp.co.weltalin.android.mobileinsight.util.Logger;

public final class ResponseParser {
    public static HttpResponse parse(HttpURLConnection connection,
                                     String url) throws HttpRequestException {
        int statusCode;
        String statusMessage;

        try {
            // Waits for the server's reply, bounded by the read timeout that HttpRequest set.
            statusCode = connection.getResponseCode();
            statusMessage = connection.getResponseMessage();
            Logger.debug("Response " + statusCode + " : " + statusMessage);

            return parseBody(connection, statusCode, statusMessage, url);
        } catch (IOException e) {
            throw new HttpRequestException("failed request: " + url, e);
        }
    }

    private static HttpResponse parseBody(HttpURLConnection connection,
                                          int statusCode,
                                          String statusMessage,
                                          String url) throws IOException, HttpRequestException {
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                // This is the only path that builds a response, and errorMessage is always null on
                // it.
                return new HttpResponse(statusCode, statusMessage, readBody(connection), null);
        }

        // Every status other than 200 throws here with no cause attached, including other 2xx
        // codes such as 204 and every redirect that was not followed.
        throw new HttpRequestException("failed request: " + url, null);
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        BufferedReader reader = null;

        try {
            String line;
            StringBuilder builder = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators and none are added back, so a body "a\nb"
                // becomes "ab".
                builder.append(line);
            }
            return builder.toString();
        } finally {
            if (reader != null) {
                try {
                    // A failure to close is only logged, so it never replaces the returned body or
                    // an exception already being thrown.
                    reader.close();
                } catch (IOException e) {
                    Logger.warn("Failed to close connection", e);
                }
            }
        }
    }
}
