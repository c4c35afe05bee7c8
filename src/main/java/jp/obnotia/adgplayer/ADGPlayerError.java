package jp.obnotia.adgplayer;

/**
 * Why {@link ADGPlayerListener#onFail(ADGPlayerError)} was called.
 */
public enum ADGPlayerError {
    /** A permission is missing in the manifest. */
    SETTING_ERROR,
    /** Any other failure, such as an unusable ad or media. */
    UNKNOWN,
    /** No network connection, or the ad server could not be reached. */
    NEED_CONNECTION,
}
