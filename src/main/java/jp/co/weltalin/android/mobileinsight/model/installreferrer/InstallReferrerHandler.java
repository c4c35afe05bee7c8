/*
 * Stores the "referrer" extra of an install-referrer Intent in YjPreferences so that it can be
 * read later.
 */
package jp.co.weltalin.android.mobileinsight.model.installreferrer;

import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.mobileinsight.model.preference.YjPreferences;
import jp.co.weltalin.android.mobileinsight.util.Logger;

public class InstallReferrerHandler {

    /**
     * INSTALL_REFERRERの結果を保持する。
     */
    public static void saveReferrer(final Context context, final Intent referrer) {
        // getStringExtra gives null when the extra is absent, and a null Intent throws here.
        final String referrerString = referrer.getStringExtra("referrer");

        // 遷移パラメータを保持
        YjPreferences.setInstallReferrerParam(context, referrerString);

        Logger.debug("Saved referrer: " + referrerString);
    }
}
