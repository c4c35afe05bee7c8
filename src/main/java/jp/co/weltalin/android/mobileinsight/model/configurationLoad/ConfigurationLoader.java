/*
 * Fetches the configuration JSON from the /load endpoint. The constructor fixes the URL, and
 * fetchConfiguration builds the headers, adds digest authentication from the app key, sends a GET
 * and parses the body. Digest, request and parse failures are wrapped in MobileInsightException,
 * while an empty body yields null.
 */
package jp.co.weltalin.android.mobileinsight.model.configurationLoad;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.model.MobileInsightSettings;
import jp.co.weltalin.android.mobileinsight.model.atg.EndpointUrls;
import jp.co.weltalin.android.mobileinsight.model.eventLog.EventLogPrefs;
import jp.co.weltalin.android.mobileinsight.util.HttpDigest;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.httprequest.HttpRequest;
import jp.co.weltalin.android.mobileinsight.util.httprequest.HttpRequestException;
import jp.co.weltalin.android.mobileinsight.util.httprequest.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTPレスポンスから設定値一式を取得するローダー
 */
public class ConfigurationLoader {

	/** /loadへアクセスするURL */
	private String requestUrl;
	private MobileInsightSettings settings;

	public ConfigurationLoader(final MobileInsightSettings settings) {
		this.settings = settings;
		// The first-load flag is cleared as soon as the URL is chosen, before any request is made.
		// A failed first request therefore still leaves later loaders using the entry-point URL.
		if (EventLogPrefs.isFirstLoad(this.settings.getContext())) {
			// 最初の /load はデフォルトのエンドポイントへ送る
			this.requestUrl = EndpointUrls.getDefaultLoadUrl();
			EventLogPrefs.setFirstLoad(this.settings.getContext(), false);
		} else {
			this.requestUrl = EndpointUrls.getLoadUrl();
		}
	}

	/**
     * 設定値一式を取得するリクエストを送信し、<br>
     * そのレスポンスからのJSONを取得して返す
     *
     * @return リクエストレスポンスのJSON
     * @throws MobileInsightException リクエスト失敗時などの例外
     */
    public JSONObject fetchConfiguration() throws MobileInsightException {
        // Stays null when the response body is empty, so callers must handle a null result as well
        // as the exception.
        JSONObject jsonObject = null;

        // /loadに必要なHTTPヘッダを構築して追加する
        final HashMap<String, String> headers = ConfigRequestHeaders.buildHeaders(settings);

        // HTTPダイジェスト認証に必要なヘッダを追加する
        try {
            // The digest is added to the header map already built above, so the plain headers must
            // be complete before this call; the third argument is passed as null.
            HttpDigest.addDigestHeaders(settings.getAppKey(), headers, null);
        } catch (IOException e) {
            throw new MobileInsightException("Create digest error" + requestUrl, e);
        }

        // リクエスト送信・レスポンス受信
        HttpResponse response;
        try {
            response = HttpRequest.get(requestUrl, headers);
        } catch (HttpRequestException e) {
            throw new MobileInsightException("Failed to request : " + requestUrl, e);
        }

        // BodyからJSONを取得・パースする
        final String body = response.getBody();
        // An empty body is only logged, not thrown. A non-empty body that is not valid JSON
        // throws, with the body included in the message.
        if (TextUtils.isEmpty(body)) {
            Logger.error("Response does not contains configuration JSON");
        } else {
            try {
                jsonObject = new JSONObject(body);
            } catch (JSONException e) {
                throw new MobileInsightException("Failed to parse JSON : " + body, e);
            }
        }

        return jsonObject;
    }
}
