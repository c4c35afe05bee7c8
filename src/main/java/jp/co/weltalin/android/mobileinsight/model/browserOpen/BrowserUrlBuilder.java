/*
 * Builds the browser-open URL by appending hashed, encrypted device identifiers and optional
 * signed data to a given base URL.
 */
package jp.co.weltalin.android.mobileinsight.model.browserOpen;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;
import jp.co.weltalin.android.mobileinsight.util.AdvertisingIdProvider;
import jp.co.weltalin.android.mobileinsight.util.Encryptor;
import jp.co.weltalin.android.mobileinsight.util.Hmac;
import jp.co.weltalin.android.mobileinsight.util.HashUtil;

public class BrowserUrlBuilder {

    /**
     * ブラウザ遷移に必要なURLを構築する
     *
     * @param context Context
     * @return ブラウザ遷移に使用するURLの文字列
     */
    public static String buildUrl(final Context context, final String url, final String cbSalt, final String data) {
        // The advertising ID is encrypted with cbSalt, Base64-encoded without line breaks and
        // hashed. The result is appended straight after url with no separator, so url must already
        // end where this value belongs. The temporary UUID goes through the same steps under the t
        // parameter.
        final String haId = HashUtil.hash(Base64.encodeToString(
                Encryptor.encrypt(AdvertisingIdProvider.getAdvertisingId(context).getBytes(), cbSalt), Base64.NO_WRAP));
        String requestUrl = url + haId;
        requestUrl += "&t=" + HashUtil.hash(Base64.encodeToString(
                Encryptor.encrypt(YjPreferences.getTemporaryUuid(context).getBytes(), cbSalt), Base64.NO_WRAP));
        if (!TextUtils.isEmpty(data)) {
            requestUrl += buildDataParam(data, cbSalt);
        }
        return requestUrl;
    }

    /**
     * "&d=<en data>&ds=<hmac>"形式のパラメータを作成する
     *
     * @param data データ
     * @return ブラウザ遷移に使用するURLの文字列
     */
    private static String buildDataParam(final String data, final String cbSalt) {
        // Returns an empty string unless both the hash and the HMAC of data come back non-empty,
        // so a failure in either one drops the d and ds parameters together.
        String result = "";
        final String hashedData = HashUtil.hash(data);
        if (!TextUtils.isEmpty(hashedData)) {
            final String hmacedData = Hmac.compute(data, cbSalt);
            if (!TextUtils.isEmpty(hmacedData)) {
                result = "&d=" + hashedData + "&ds=" + hmacedData;
            }
        }
        return result;
    }
}
