/*
 * Keeps the selected server entry point in one static field, with production as the starting
 * value. Every read and write goes through synchronized static methods, so they share the class
 * lock. EndpointUrls reads the name and looks it up in entryPointIds to pick a base URL.
 */
package jp.co.weltalin.android.mobileinsight.model.atg;

import java.util.HashMap;
import java.util.Map;

/**
 * 接続先のサーバ情報を格納・提供する
 */
public class ServerEnvironment {

    // エントリポイント名とIDを紐づけるHashMap
    public static final Map<String, Integer> entryPointIds = new HashMap<String, Integer>() {
        {
            put("production", 1);
            put("test", 2);
            put("dev", 3);
            put("devuser", 4);
        }
    };

    private static String entryPoint = "production";

    /**
     * エントリポイントを保存する<br>
     * 指定可能なエントリポイントは、以下の4つのみ
     * <ul>
     *     <li>production</li>
     *     <li>test</li>
     *     <li>dev</li>
     *     <li>devuser</li>
     * </ul>
     *
     * @param entryPoint エントリポイント名
     */
    public static synchronized void setEntryPoint(final String entryPoint) {
        // A null name falls back to production. Any name outside the four known ones throws
        // IllegalArgumentException and leaves the stored value unchanged.
        if (entryPoint == null || entryPoint.equals("production")) {
            storeEntryPoint("production");
        } else if(entryPoint.equals("test")) {
            storeEntryPoint("test");
        } else if(entryPoint.equals("dev")) {
            storeEntryPoint("dev");
        } else if(entryPoint.equals("devuser")) {
            storeEntryPoint("devuser");
        } else {
            throw new IllegalArgumentException("Invalid entrypoint: " + entryPoint);
        }
    }

    /**
     * SDK内に保持しているエントリポイントを返却する<br>
     * 初期値は"production"
     *
     * @return 保存しているエントリポイント名
     */
    public static synchronized String getEntryPoint() {
        return entryPoint;
    }

    /**
     * エントリポイント名をSDK内に保存する
     *
     * @param entryPoint エントリポイント名
     */
    public static synchronized void storeEntryPoint(final String entryPoint) {
        // Stores the name as given, without the checks that setEntryPoint performs.
        ServerEnvironment.entryPoint = entryPoint;
    }
}
