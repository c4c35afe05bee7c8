package jp.co.weltalin.android.mobileinsight.model.eventLog;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.weltalin.android.mobileinsight.util.JsonUtil;

/**
 * This class provides methods that parse event data.
 */
public class DeferredLinkParser {
    /**
     * Get deferrer link from JSONObject.
     *
     * @param jsonObject
     * @return returns URL destination to be opened at deep link.
     * @throws JSONException
     */
    public static String getDeferrerLink(JSONObject jsonObject) throws JSONException {
        // Whatever JsonUtil.getString returns for a missing or non-string key is passed straight
        // through; the caller treats null as "no deferred link".
        String url = JsonUtil.getString(jsonObject, "deferrer_link");

        return url;
    }
}
