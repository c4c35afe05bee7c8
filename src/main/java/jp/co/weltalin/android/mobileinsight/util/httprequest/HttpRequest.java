/*
 * Sends blocking HTTP or HTTPS GET and POST requests through HttpURLConnection and hands a
 * successful response to ResponseParser. Both get and post funnel into send. send opens the
 * connection, applies the headers, sets 5000 ms connect and read timeouts, sets the method and
 * writes any POST body, then connects and parses. Every IOException along the way is wrapped in an
 * HttpRequestException that carries the URL. The connection is disconnected whenever it was
 * opened, after parsing returns or fails.
 */
package jp.co.weltalin.android.mobileinsight.util.httprequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import jp.co.weltalin.android.mobileinsight.util.Logger;

public class HttpRequest {

    /**
     * Sends a GET request.
     *
     * @param url request URL
     * @param headers request headers, may be null
     * @return HttpResponse
     * @throws HttpRequestException
     */
    public static HttpResponse get(final String url,
                                   Map<String, String> headers) throws HttpRequestException {
        // GET sends no body. A null headers map leaves only the connection's default headers.
        return send(url, "GET", null, headers);
    }

    /**
     * Sends a POST request.
     *
     * @param url request URL
     * @param postData request body
     * @param headers request headers, may be null
     * @return HttpResponse
     * @throws HttpRequestException
     */
    public static HttpResponse post(final String url, byte[] postData,
                                    Map<String, String> headers) throws HttpRequestException {
        // postData is written as-is and no Content-Type is added here, so any Content-Type must
        // come through headers.
        return send(url, "POST", postData, headers);
    }

    private static HttpResponse send(final String url, String postOrGet, byte[] postData,
                                     Map<String, String> headerSets) throws HttpRequestException {
        HttpURLConnection connection = null;

        try {
            connection = openConnection(url);
            applyHeaders(connection, headerSets);
            // Both timeouts are 5000 ms. They are set first, because for POST writing the body
            // opens the connection.
            applyConnectTimeout(connection, 5000);
            applyReadTimeout(connection, 5000);
            applyMethodAndBody(connection, postOrGet, postData);

            connection.connect();
            // Parsing finishes before the finally block disconnects, so the body is read fully
            // into a String while the connection is still open.
            return ResponseParser.parse(connection, url);
        } catch (IOException e) {
            // Covers a malformed URL, a connect or read timeout, a failed body write and a failed
            // response read, and keeps the original exception as the cause.
            throw new HttpRequestException("Failed to connect to server: " + url, e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static HttpURLConnection openConnection(String urlStr) throws IOException {
        HttpURLConnection connection;
        URL url = new URL(urlStr);
        Logger.debug("Set request url : " + url);
        if (url.getProtocol().equals("https")) {
            connection = (HttpsURLConnection) url.openConnection();
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        return connection;
    }

    private static void applyHeaders(HttpURLConnection connection,
                                     Map<String, String> headerSets) {
        Logger.debug("Set http header : ");

        // A null map adds no headers, although the log line above is still written.
        if (headerSets == null) return;

        for (Map.Entry<String, String> entry : headerSets.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // setRequestProperty replaces an earlier value for the same key, so each map key
            // yields exactly one header.
            connection.setRequestProperty(key, value);
            Logger.debug(key + " : " + value);
        }
    }

    private static void applyMethodAndBody(HttpURLConnection connection,
                                           String postOrGet,
                                           byte[] bytes) throws IOException {
        connection.setRequestMethod(postOrGet);

        // Only the exact uppercase "POST" enables output. For any other method the bytes argument
        // is ignored.
        if (postOrGet.equals("POST")) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(bytes);
        }
    }

    private static void applyConnectTimeout(
            HttpURLConnection connection, int millis) {
        connection.setConnectTimeout(millis);
    }

    private static void applyReadTimeout(HttpURLConnection connection, int millis) {
        connection.setReadTimeout(millis);
    }
}
