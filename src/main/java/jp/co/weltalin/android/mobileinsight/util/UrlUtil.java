package jp.co.weltalin.android.mobileinsight.util;

import android.net.Uri;

/**
 * Checks parts of URLs.
 */
public class UrlUtil {

    /**
     * @param url the URL, may be null
     * @param scheme the expected scheme
     * @return true when the URL's scheme is the given one, ignoring case
     */
    public static boolean hasScheme(String url, String scheme) {
        if (url == null) {
            return false;
        }
        // Uri.parse does not validate. A string such as "example.com/a" has no scheme and yields
        // null, hence the null check.
        String actual = Uri.parse(url).getScheme();
        return actual != null && actual.equalsIgnoreCase(scheme);
    }

    /**
     * @param url the URL, may be null
     * @param host the expected host
     * @return true when the URL's host is the given one, ignoring case
     */
    public static boolean hasHost(String url, String host) {
        if (url == null) {
            return false;
        }
        String actual = Uri.parse(url).getHost();
        // The host is null for opaque or host-less URLs such as "mailto:a@b", which gives false.
        return actual != null && actual.equalsIgnoreCase(host);
    }
}
