/*
 * Chooses server URLs. The /load and /event URLs follow the stored entry point, while the default
 * variants use fixed URLs. Every URL can have its scheme and host replaced through a system
 * property.
 */
package jp.co.weltalin.android.mobileinsight.model.atg;

import android.text.TextUtils;

/**
 * 接続先を提供する
 */
public class EndpointUrls {

    /**
     * /load へアクセスするURLを返却する
     *
     * @return "/load"にアクセスするURL
     */
    public static String getLoadUrl() {
        final String baseUrl = getBaseUrl();
        return TextUtils.isEmpty(baseUrl) ? null : baseUrl + "/load";
    }

    /**
     * デフォルトの"/load"へアクセスするURLを返却する
     *
     * @return デフォルトの"/load"にアクセスするURL
     */
    public static String getDefaultLoadUrl() {
        return withOrigin("https://hw.tracker.example/v2/load");
    }

    /**
     * /event へアクセスするURLを返却する
     *
     * @return "/event"にアクセスするURL
     */
    public static String getEventUrl() {
        final String baseUrl = getBaseUrl();
        return TextUtils.isEmpty(baseUrl) ? null : baseUrl + "/event";
    }

    /**
     * デフォルトの"/event"へアクセスするURLを返却する
     *
     * @return デフォルトの"/event"にアクセスするURL
     */
    public static String getDefaultEventUrl() {
        return withOrigin("https://hw.tracker.example/v2/event");
    }

    /**
     * システムプロパティ "mobileinsight.origin" (例: http://127.0.0.1:8080) が設定されていれば、
     * URLのスキームとホストをそれに置き換える
     */
    private static String withOrigin(final String url) {
        final String origin = System.getProperty("mobileinsight.origin");
        // The regex matches the scheme, "://" and everything up to the first slash, so only the
        // origin is swapped and the path is kept. With the property unset or empty, the URL is
        // returned unchanged.
        return TextUtils.isEmpty(origin) ? url : url.replaceFirst("^[a-z]+://[^/]+", origin);
    }

    private static String getBaseUrl() {
        final String entryPoint = ServerEnvironment.getEntryPoint();
        // Looks up the stored name in entryPointIds. Only devuser (ID 4) selects the tracking
        // base; production, test and dev all fall through to the default base.
        switch (ServerEnvironment.entryPointIds.get(entryPoint)) {
            case 4:
                return withOrigin("http://devuser.tracker.example/v2/tracking");
            default:
                return withOrigin("https://tracker.example/v2");
        }
    }

}
