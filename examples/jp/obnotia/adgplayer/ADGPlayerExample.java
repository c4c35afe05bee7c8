/*
 * Starts the local AdServer and drives one ADGPlayer through two ad cycles under Robolectric:
 * first loadURL and then show() with no caller-given parent, then loadVAST and show(parent) into a
 * FrameLayout set as the content view. play() polls isReady while advancing the main looper, shows
 * the ad, advances the media time to the end and clicks the first Button in the view tree. One
 * listener prints every callback in both cycles, so its lines interleave with the printed isReady
 * values. The server is stopped in the finally block even when a step throws.
 */
package jp.obnotia.adgplayer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import server.AdServer;

/**
 * The host app's part: loads a video ad from the ad-server stand-in, shows it over the activity,
 * lets it play to the end and closes it; then the same with loadVAST and show(parent).
 */
@RunWith(RobolectricTestRunner.class)
public class ADGPlayerExample {

    @Test
    public void run() throws Exception {
        HttpServer server = AdServer.start(0);
        // The base URL uses the port the started server reports, so the example needs no fixed
        // port.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Permissions are granted on the shadow application before the player is created or
            // loads anything.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE);
            // What the device's decoder would find in the media file: 5 s of video, ready 200 ms after prepare.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/media.mp4"),
                    new ShadowMediaPlayer.MediaInfo(5000, 200));

            final ADGPlayer player = new ADGPlayer(activity);
            // This single listener stays set for both cycles, so both print their callbacks under
            // the same labels.
            player.setADGPlayerListener(new ADGPlayerListener() {
                @Override
                public void onReceive() {
                    System.out.println("  onReceive");
                }

                @Override
                public void onPlay() {
                    System.out.println("  onPlay");
                }

                @Override
                public void onComplete() {
                    System.out.println("  onComplete");
                }

                @Override
                public void onClose(boolean userAction) {
                    System.out.println("  onClose(userAction=" + userAction + ")");
                }

                @Override
                public void onFail(ADGPlayerError error) {
                    System.out.println("  onFail(" + error + ")");
                }
            });
            // show() gets no parent in the first cycle, so the close button is searched for in the
            // whole window's decor view.
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

            System.out.println("loadURL(" + base + "/vast)");
            player.loadURL(base + "/vast");
            play(player, decor, null);

            // setContentView attaches the FrameLayout to the activity's window before show(parent)
            // adds the ad to it.
            FrameLayout parent = new FrameLayout(activity);
            activity.setContentView(parent);
            System.out.println("loadVAST(<VAST from the stand-in>, " + base + "/click)");
            // loadVAST takes the VAST text directly instead of fetching it, together with a click
            // URL on the same server.
            player.loadVAST(AdServer.vast(base), base + "/click");
            play(player, parent, parent);
        } finally {
            server.stop(0);
        }
    }

    /** Waits for isReady(), shows, lets the video play to its end and taps the close button. */
    private static void play(ADGPlayer player, ViewGroup root, ViewGroup parent) throws InterruptedException {
        // At most 1000 rounds, each advancing looper time by 10 ms and sleeping 10 ms for
        // background work, so the wait ends after roughly 10 s; if the ad is still not ready, the
        // next line simply prints false.
        for (int i = 0; i < 1000 && !player.isReady(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        System.out.println("isReady() = " + player.isReady());
        // A null parent selects show(); any other value selects show(parent).
        if (parent == null) {
            System.out.println("show() = " + player.show());
        } else {
            System.out.println("show(parent) = " + player.show(parent));
        }
        // Runs the tasks that show posted, so playback has started before isReady is printed
        // again.
        shadowOf(getMainLooper()).idle();
        System.out.println("playing; isReady() = " + player.isReady());
        // Five seconds matches the 5000 ms duration registered with ShadowMediaPlayer, so the
        // video reaches its end before the close button is tapped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("tap the close button");
        findButton(root).performClick();
        shadowOf(getMainLooper()).idle();
        System.out.println("closed; isReady() = " + player.isReady());
    }

    /**
     * Depth-first search in child-index order that returns the first Button found, or null when
     * the tree holds none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
