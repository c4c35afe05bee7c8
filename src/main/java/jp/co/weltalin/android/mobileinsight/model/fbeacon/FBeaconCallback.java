/*
 * Result callback with two outcomes: the fbeacon string on success, or a message on failure.
 */
package jp.co.weltalin.android.mobileinsight.model.fbeacon;

/**
 * Fbeacon取得の結果を受け取るコールバック
 */
public interface FBeaconCallback {
    void onSuccess(String fbeacon);

    void onFailure(String message);
}
