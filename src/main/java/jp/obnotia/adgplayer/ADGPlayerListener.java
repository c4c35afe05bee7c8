package jp.obnotia.adgplayer;

/**
 * The app's callbacks from {@link ADGPlayer}. They run on the thread that built the player.
 */
public interface ADGPlayerListener {

    /** The ad is loaded and can be shown. */
    void onReceive();

    /** Playback started. */
    void onPlay();

    /** Playback reached its end. */
    void onComplete();

    /**
     * The ad was closed.
     *
     * @param userAction true when the viewer closed it
     */
    void onClose(boolean userAction);

    /** Loading or showing failed. */
    void onFail(ADGPlayerError error);
}
