package jp.obnotia.adgplayer.internal;

import jp.obnotia.adgplayer.ADGPlayerError;

/**
 * Events from {@link PlayerView} to its owner. They may come from any thread.
 */
public interface PlayerEventListener {

    /** The media can play. */
    void onReceive();

    /** Playback started. */
    void onPlay();

    /** Playback reached its end. */
    void onComplete();

    /** The ad was closed; userAction is true when the viewer closed it. */
    void onClose(boolean userAction);

    /** Loading or playing failed. */
    void onFail(ADGPlayerError error);

    /** Fetching or preparing the media at the given URL started. */
    void onDownloadStart(String url);
}
