/*
 * Robolectric tests that drive ADGPlayer end to end against the local AdServer, which answers on
 * real threads while the main looper only moves when a test idles it. A single listener built in
 * player() writes every callback as a short string into events, so each test checks the full order
 * of callbacks across all players it creates. A reaction stored under an event's string runs once
 * inside that callback, which lets tests call show or load from within onReceive or onFail. The
 * server starts once per class; the activity and media info are set up again before each test.
 */
package jp.obnotia.adgplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obnotia.adgplayer.internal.Initializer;
import server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ADGPlayerTest {

    /**
     * Shared by every test in the class; it binds a free port, so base is only known after
     * startServer.
     */
    private static HttpServer server;
    private static String base;

    /**
     * Each listener callback in arrival order, e.g. "receive", "close true" or "fail UNKNOWN";
     * every player of a test appends here.
     */
    private final List<String> events = new ArrayList<>();
    /** What the app does inside a callback, once, by the event it answers. */
    private final Map<String, Runnable> reactions = new HashMap<>();
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base uses the bound one, the same base
        // AdServer writes into the links of the VAST document it serves.
        server = AdServer.start(0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // INTERNET and ACCESS_NETWORK_STATE are granted here;
        // missingPermissionNoNetworkAndFinishingActivityFail denies INTERNET again to get a
        // failure.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // ShadowMediaPlayer only plays sources it has info for: the VAST media URL gets a 5000 ms
        // duration and a 100 ms preparation delay, so playback ends once the looper has advanced 5
        // seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/media.mp4"),
                new ShadowMediaPlayer.MediaInfo(5000, 100));
    }

    @Test
    public void loadUrlAndLoadVastReceiveAndGetReady() throws Exception {
        // Destroyed while the first load's initialization runs: nothing loads and nothing fails.
        Field initialized = Initializer.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Setting the static flag back to false makes this first load run initialization again, so
        // destroy can land while it is still running.
        initialized.setBoolean(null, false);
        ADGPlayer destroyed = player();
        destroyed.loadURL(base + "/vast");
        destroyed.destroy();
        // Waits up to 500 × 10 ms of real time for initialization on its own thread; the 500 ms of
        // looper time after it gives any posted callback the chance to arrive before asserting
        // that none did.
        for (int i = 0; i < 500 && !Initializer.isInitialized(); i++) {
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(destroyed.isReady());
        assertTrue(events.isEmpty());

        ADGPlayer fromUrl = player();
        fromUrl.loadURL(base + "/vast");
        // awaitEvents counts all events so far, so the second player waits for a total of 2.
        awaitEvents(1);
        assertTrue(fromUrl.isReady());

        ADGPlayer fromVast = player();
        fromVast.loadVAST(AdServer.vast(base), base + "/target");
        awaitEvents(2);
        assertTrue(fromVast.isReady());
        assertEquals(Arrays.asList("receive", "receive"), events);
    }

    @Test
    public void showPlaysToCompletionClosesAndReturnsToIdle() throws Exception {
        ADGPlayer player = player();
        // Shown from inside onReceive.
        List<Boolean> shown = new ArrayList<>();
        // Runs once, inside onReceive; the boolean show returns is kept to assert it was true.
        reactions.put("receive", () -> shown.add(player.show()));
        player.loadURL(base + "/vast");
        // Two events: the receive, then the play that the show from inside onReceive brings.
        awaitEvents(2);
        assertEquals(Arrays.asList(true), shown);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // show() without a parent puts the video in the window's decor view, so the views are
        // searched there.
        playToEndAndClose(decor);
        // The tap on the video went to the VAST document's click-through.
        assertEquals(base + "/click", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(find(decor, SurfaceView.class));
        assertFalse(player.isReady());

        // Back to idle: a second load works, here shown inside a parent view.
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        player.loadVAST(AdServer.vast(base), base + "/target");
        // Five in total: the four of the first round plus this receive.
        awaitEvents(5);
        assertTrue(player.show(parent));
        playToEndAndClose(parent);
        // loadVAST's target URL wins over the click-through.
        assertEquals(base + "/target", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(0, parent.getChildCount());
        // close true marks a close done by the user, here the tap on the close button.
        assertEquals(Arrays.asList("receive", "play", "complete", "close true",
                "receive", "play", "complete", "close true"), events);
    }

    @Test
    public void debugModeLogsAndReportsCrashesAndQaModeLogsTheMedia() throws Exception {
        assertEquals("5.1.2", ADGPlayer.getVersion());
        // Saved so that the finally block can restore it whatever the test leaves installed.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handed = new ArrayList<>();
        Thread.UncaughtExceptionHandler appHandler = (thread, throwable) -> handed.add(throwable);
        // Installed before debug mode is switched on, so the test can see whether debug mode
        // passes crashes on to it and puts it back when switched off.
        Thread.setDefaultUncaughtExceptionHandler(appHandler);
        try {
            ADGPlayer player = player();
            HashMap<String, String> qa = new HashMap<>();
            qa.put("app", "test");
            // With QA mode on, the media URL is logged under the QA tag together with the given
            // map, in both debug modes.
            player.setQATestMode("QA", qa, true);
            for (boolean mode : new boolean[] {true, false}) {
                ADGPlayer.setDebugMode(mode);
                ShadowLog.clear();
                // Cleared each round so awaitEvents(1) counts only this round's receive; the same
                // player, destroyed in the first round, is expected to load again in the second.
                events.clear();
                player.loadURL(base + "/vast");
                awaitEvents(1);
                // Shown, then destroyed before the show runs: a debug line.
                player.show();
                player.destroy();
                shadowOf(getMainLooper()).idle();
                // "Ad is not loaded yet." is expected only when debug mode is on, and only at
                // DEBUG level.
                assertEquals(mode, logged("ADGPlayer", Log.DEBUG, "Ad is not loaded yet."));
                assertTrue(logged("QA", Log.DEBUG, "[QA][MOVIE]{url=" + base + "/media.mp4, app=test}"));
                if (mode) {
                    RuntimeException crash = new RuntimeException("crash");
                    // Calls the installed handler directly instead of throwing, so the test thread
                    // keeps running; debug mode must log the crash at ERROR and still hand it to
                    // appHandler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
                    assertEquals(Arrays.asList(crash), handed);
                    assertTrue(ShadowLog.getLogsForTag("ADGPlayer").stream()
                            .anyMatch(item -> item.type == Log.ERROR && item.msg.contains("crash")));
                } else {
                    // After debug mode is turned off, the handler installed before it is the
                    // default again.
                    assertSame(appHandler, Thread.getDefaultUncaughtExceptionHandler());
                }
            }
        } finally {
            ADGPlayer.setDebugMode(false);
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void missingPermissionNoNetworkAndFinishingActivityFail() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        ADGPlayer noPermission = player();
        noPermission.loadURL(base + "/vast");
        // With INTERNET denied, both the load and this show fail; they give the two SETTING_ERROR
        // entries in the expected list.
        assertFalse(noPermission.show());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // No active network gives NEED_CONNECTION; the saved info is put back right after so the
        // next load has a connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        player().loadURL(base + "/vast");
        shadowOf(connectivity).setActiveNetworkInfo(connected);

        // Loading for a finished activity fails with UNKNOWN.
        activity.finish();
        player().loadVAST(AdServer.vast(base), base + "/target");
        // All four failures arrive by idling the main looper alone, without waiting on the server.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("fail SETTING_ERROR", "fail SETTING_ERROR", "fail NEED_CONNECTION", "fail UNKNOWN"),
                events);
    }

    @Test
    public void secondLoadIsIgnoredAndShowBeforeReadyReturnsFalse() throws Exception {
        ADGPlayer player = player();
        assertFalse(player.show());
        // Before any load, show fails both with and without a parent view and reports no event.
        assertFalse(player.show(new FrameLayout(activity)));
        player.loadURL(base + "/vast");
        // A show while the load is still running returns false.
        assertFalse(player.show());
        awaitEvents(1);
        // A second load on a loaded player is only logged as an error: no event, and the player
        // stays ready.
        player.loadVAST(AdServer.vast(base), base + "/target");
        assertTrue(player.isReady());
        assertTrue(logged("ADGPlayer", Log.ERROR, "Loading has already been called."));
        assertEquals(Arrays.asList("receive"), events);
    }

    @Test
    public void vastWithoutMediaFailsAndReturnsToIdle() throws Exception {
        ADGPlayer player = player();
        // Loaded again from inside onFail.
        reactions.put("fail UNKNOWN", () -> player.loadURL(base + "/vast"));
        // An InLine ad with no creative and no media file fails with UNKNOWN.
        player.loadVAST("<VAST version=\"3.0\"><Ad><InLine/></Ad></VAST>", base + "/target");
        awaitEvents(2);
        assertTrue(player.isReady());
        assertEquals(Arrays.asList("fail UNKNOWN", "receive"), events);
    }

    /**
     * Each player is bound to the test's activity and shares events and reactions with all other
     * players of the same test.
     */
    private ADGPlayer player() {
        ADGPlayer player = new ADGPlayer(activity);
        player.setADGPlayerListener(new ADGPlayerListener() {
            @Override
            public void onReceive() {
                record("receive");
            }

            @Override
            public void onPlay() {
                record("play");
            }

            @Override
            public void onComplete() {
                record("complete");
            }

            @Override
            public void onClose(boolean userAction) {
                record("close " + userAction);
            }

            @Override
            public void onFail(ADGPlayerError error) {
                record("fail " + error);
            }
        });
        return player;
    }

    private void record(String event) {
        events.add(event);
        // remove makes a reaction run once only; the event is recorded first, so any event the
        // reaction brings comes after it in the list.
        Runnable reaction = reactions.remove(event);
        if (reaction != null) {
            reaction.run();
        }
    }

    /** Runs the main looper until count callbacks arrived; the ad server answers on real threads. */
    private void awaitEvents(int count) throws InterruptedException {
        // Up to 1000 rounds, each giving 10 ms of looper time and sleeping 10 ms of real time for
        // the server threads; the assert then fails on a timeout or on extra events.
        for (int i = 0; i < 1000 && events.size() < count; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(count, events.size());
    }

    /** Taps the video, plays it to the end and taps the close button. */
    private void playToEndAndClose(ViewGroup root) {
        // Runs the posted show first so the video views exist before they are searched.
        shadowOf(getMainLooper()).idle();
        find(root, SurfaceView.class).performClick();
        // Five seconds of looper time cover the 5000 ms media duration registered in setUp, so
        // completion is reported.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The first Button found depth first is taken as the close button.
        find(root, Button.class).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Depth-first, pre-order search from view itself; returns the first match, or null when none
     * is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean logged(String tag, int type, String message) {
        // Both the level and the whole message must match; a message that only contains the text
        // does not count.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.type == type && item.msg.equals(message));
    }
}
