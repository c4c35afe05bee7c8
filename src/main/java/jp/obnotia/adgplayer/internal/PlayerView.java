/*
 * Plays a VAST video ad in a full-size frame. loadUrl fetches the document on a new thread and
 * posts it to the main thread. loadVast picks the media file and click-through, and prepare builds
 * a MediaPlayer that reports onReceive when ready. show or showIn then attaches the view and
 * starts playback. release sets a flag that drops a late fetch, clears the listener and frees the
 * player.
 */
package jp.obnotia.adgplayer.internal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.obnotia.adgplayer.ADGPlayerError;

/**
 * The view that plays a video ad: it loads a VAST document, prepares its media file, shows it with
 * a close button, and opens the target URL when the video is tapped.
 */
public class PlayerView extends FrameLayout implements SurfaceHolder.Callback {

    /**
     * Used to reach the window in show and to start the viewer for a tap.
     */
    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until set and again after release, so every call through it is null-checked.
     */
    private PlayerEventListener listener = null;
    /**
     * Created only in prepare; play calls start on it, so showing needs prepare to have run.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Set by setTargetUrl or, while still null, by the document's first ClickThrough; a tap while
     * it is null opens nothing.
     */
    private String targetUrl = null;
    /**
     * Checked by the task loadUrl posts, so a document that arrives after release is not loaded.
     */
    private boolean released = false;

    /** Builds the video surface and the close button. */
    public PlayerView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(Color.BLACK);

        SurfaceView videoView = new SurfaceView(activity);
        // Receives surface create and destroy events so the player's display follows the surface.
        videoView.getHolder().addCallback(this);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTargetUrl();
            }
        });
        // Fills the frame; the close button is added after it, so it is drawn on top.
        addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        Button closeButton = new Button(activity);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reports a viewer close; stopping and detaching happen only through release.
                if (PlayerView.this.listener != null) {
                    PlayerView.this.listener.onClose(true);
                }
            }
        });
        addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** Sets who is told of the player's events. */
    public void setPlayerEventListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    /** Sets the URL a tap on the video opens. It wins over the VAST document's click-through. */
    public void setTargetUrl(String url) {
        this.targetUrl = url;
    }

    /** Fetches a VAST document from the ad server off the main thread, then loads it. */
    public void loadUrl(final String url) {
        // A new thread per call, since fetch blocks on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String vast = fetch(url);
                    PlayerView.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!PlayerView.this.released) {
                                loadVast(vast);
                            }
                        }
                    });
                } catch (IOException e) {
                    // A network failure reports NEED_CONNECTION from this thread rather than the
                    // main one.
                    AdgLogger.error("Failed to fetch the ad: " + e);
                    fail(ADGPlayerError.NEED_CONNECTION);
                }
            }
        }).start();
    }

    /** Reads the media file and click-through of a VAST document and prepares the media. */
    public void loadVast(String vast) {
        String mediaUrl = null;
        String clickThrough = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(vast));
            // Walks every event but acts only on start tags; the null checks keep the first
            // MediaFile and first ClickThrough and ignore later ones.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (mediaUrl == null && "MediaFile".equals(parser.getName())) {
                    // nextText returns the element's text; trim drops whitespace around the URL.
                    mediaUrl = parser.nextText().trim();
                } else if (clickThrough == null && "ClickThrough".equals(parser.getName())) {
                    clickThrough = parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            // Any parse failure ends as UNKNOWN; an empty body from fetch does too, here or
            // through the no-media check below.
            AdgLogger.error("Failed to read the VAST document: " + e);
            fail(ADGPlayerError.UNKNOWN);
            return;
        }
        if (mediaUrl == null || mediaUrl.isEmpty()) {
            AdgLogger.error("The VAST document has no media file.");
            fail(ADGPlayerError.UNKNOWN);
            return;
        }
        // A URL set with setTargetUrl is kept; the click-through is only a fallback.
        if (this.targetUrl == null) {
            this.targetUrl = clickThrough;
        }
        prepare(mediaUrl);
    }

    /** Covers the activity's window and plays. */
    public void show() {
        ((ViewGroup) this.activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // MediaPlayer.start needs a prepared player, so show belongs after onReceive.
        play();
    }

    /** Plays inside the given view. */
    public void showIn(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        play();
    }

    /** Stops, detaches and frees everything. */
    public void release() {
        // Set first, so a posted document handled after this is dropped.
        this.released = true;
        // Cleared so later player or fetch events are no longer reported.
        this.listener = null;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Unhooks the display so the player does not draw to a destroyed surface.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setDisplay(null);
        }
    }

    private void prepare(String mediaUrl) {
        // Reported before the MediaPlayer is built, with the media URL from the document.
        if (this.listener != null) {
            this.listener.onDownloadStart(mediaUrl);
        }
        this.mediaPlayer = new MediaPlayer();
        // Listeners are set before setDataSource and prepareAsync so no callback is missed.
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (PlayerView.this.listener != null) {
                    PlayerView.this.listener.onReceive();
                }
            }
        });
        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (PlayerView.this.listener != null) {
                    PlayerView.this.listener.onComplete();
                }
            }
        });
        this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                AdgLogger.error("Media error " + what + "/" + extra);
                // Returning true marks the error handled, so MediaPlayer does not then call the
                // completion listener.
                fail(ADGPlayerError.UNKNOWN);
                return true;
            }
        });
        try {
            this.mediaPlayer.setDataSource(mediaUrl);
            // Prepares without blocking; onPrepared reports onReceive when the media is ready.
            this.mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            AdgLogger.error("Failed to prepare the media: " + e);
            fail(ADGPlayerError.UNKNOWN);
        }
    }

    private void play() {
        this.mediaPlayer.start();
        if (this.listener != null) {
            this.listener.onPlay();
        }
    }

    private void openTargetUrl() {
        if (this.targetUrl != null) {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.targetUrl)));
        }
    }

    private void fail(ADGPlayerError error) {
        // Reads the field once, because fail also runs on the fetch thread while release may clear
        // it.
        PlayerEventListener current = this.listener;
        if (current != null) {
            current.onFail(error);
        }
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Before Initializer has finished the agent is null, and the connection's default
            // User-Agent is sent.
            if (Initializer.getUserAgent() != null) {
                connection.setRequestProperty("User-Agent", Initializer.getUserAgent());
            }
            // getResponseCode sends the request; any status but 200, including 204, returns here.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // 広告なし: 空の文書はメディアなしとして失敗になる
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, ending the loop; the whole body is held in memory.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            // Decodes the body as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs on every path, including the empty-string return and a thrown IOException.
            connection.disconnect();
        }
    }
}
