/*
 * Plain value object for the configuration. It holds the cookies from the server, the browser,
 * referrer, event-history, fp and send tuning values with built-in defaults, and a creation
 * timestamp. ConfigurationParser fills it from JSON, ConfigurationManager writes it to and reads
 * it from preferences, and BrowserOpener reads the browser fields.
 */
package jp.co.weltalin.android.mobileinsight.model.configurationLoad;

import jp.co.weltalin.android.mobileinsight.util.Clock;

/**
 * SDK内で保持する各種設定値を格納する
 */
public class ConfigurationSettings {
    // パラメータ
    private String bcookie = null;
    /**
     * Both cookies start null, meaning no value was received; ConfigurationManager then keeps the
     * stored cookie.
     */
    private String ucookie = null;

    // 設定値
    //（フィールドでデフォルト値を代入する）
    private boolean openBrowserFlg = true;
    /**
     * Defaults used whenever the server omits a value: retry 3, start 2 (BrowserOpener opens once
     * count + 1 reaches it), previous events 5, send interval 30 and stored threshold 30.
     */
    private int openBrowserRetry = 3;
    private int openBrowserStart = 2;
    private String openBrowserUrl = null;
    private boolean useReferer = false;
    private int previousEventNum = 5;
    private String fpUrl = "";
    private boolean useTimer = true;
    private int sendInterval = 30;
    private int storedEventThreshold = 30;

    // 生成日時
    private long timestamp = Clock.now();

    public String getBcookie() { return bcookie; }
    public void setBcookie(final String bcookie) { this.bcookie = bcookie; }

    public String getUcookie() { return ucookie; }
    public void setUcookie(final String ucookie) { this.ucookie = ucookie; }

    public boolean getOpenBrowserFlg() { return openBrowserFlg; }
    public void setOpenBrowserFlg(final boolean openBrowserFlg) { this.openBrowserFlg = openBrowserFlg; }

    public int getOpenBrowserRetry() { return openBrowserRetry; }
    public void setOpenBrowserRetry(final int openBrowserRetry) { this.openBrowserRetry = openBrowserRetry; }

    public int getOpenBrowserStart() { return openBrowserStart; }
    public void setOpenBrowserStart(final int openBrowserStart) { this.openBrowserStart = openBrowserStart; }

    public String getOpenBrowserUrl() { return openBrowserUrl; }
    public void setOpenBrowserUrl(final String openBrowserUrl) { this.openBrowserUrl = openBrowserUrl; }

    public boolean getUseReferer() { return useReferer; }
    public void setUseReferer(final boolean useReferer) { this.useReferer = useReferer; }

    public int getPreviousEventNum() { return previousEventNum; }
    public void setPreviousEventNum(final int previousEventNum) { this.previousEventNum = previousEventNum; }

    public String getFpUrl() { return fpUrl; }
    public void setFpUrl(final String fpUrl) { this.fpUrl = fpUrl; }

    public boolean getUseTimer() { return useTimer; }
    public void setUseTimer(final boolean useTimer) { this.useTimer = useTimer; }

    public int getSendInterval() { return sendInterval; }
    public void setSendInterval(final int sendInterval) { this.sendInterval = sendInterval; }

    public int getStoredEventThreshold() { return storedEventThreshold; }
    public void setStoredEventThreshold(final int storedEventThreshold) { this.storedEventThreshold = storedEventThreshold; }

    /**
     * Called when loading from preferences, so a loaded object keeps the original creation time.
     * Otherwise an object keeps the Clock.now value from construction, which isCacheExpired
     * measures against.
     */
    public void setTimestamp(final long timestamp) { this.timestamp = timestamp; }
    public long getTimestamp() { return timestamp; }
}
