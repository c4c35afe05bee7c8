package jp.co.weltalin.android.mobileinsight.defaultevent;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the code outside this package the package-private checks and JSON of a default event.
 */
public class DefaultEventSerializer {

    /**
     * @return true=送信可能, false=送信不可能
     */
    public static boolean validate(MIDefaultEvent event) {
        // Exposes the package-private isSendable to code outside the package.
        return event.isSendable();
    }

    /**
     * イベントのパラメーターをJSON形式に変換する
     */
    public static JSONObject serialize(MIDefaultEvent event) throws JSONException, MobileInsightException {
        // Does not run validate first. Callers that need the check call validate before this.
        return event.toJSONObject();
    }
}
