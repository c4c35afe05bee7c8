package jp.co.weltalin.android.mobileinsight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import server.TrackingServer;

/**
 * The host app's part for the SDK's tests: the installed app with its permissions, the tracking
 * stand-in on a free port, and the one init a process may do.
 */
public abstract class TrackingSetUp {

    /**
     * The app key passed to every init in these tests.
     */
    static final String APP_KEY = "3f9ee94c7346950d";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    protected Application app;
    protected TrackingServer server;

    @Before
    public void installApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // A versionName, so the SDK can read an app version from the package info.
        info.versionName = "1.0.0";
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Debug must be on for the "Sending Data: " lines that payloadWith reads.
        MobileInsight.setDebug(true);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Starts the stand-in, its configuration changed by (from, to) text pairs, and inits the SDK
     * against it.
     */
    protected void init(String... configChanges) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("stubs/server/tracking.properties")) {
            settings.load(in);
        }
        String configuration = settings.getProperty("configuration");
        // Changes come in (from, to) pairs; an odd count throws on the missing "to".
        for (int i = 0; i < configChanges.length; i += 2) {
            configuration = configuration.replace(configChanges[i], configChanges[i + 1]);
        }
        settings.setProperty("configuration", configuration);
        // TemporaryFolder refuses an existing name, so init can run only once per test.
        File file = folder.newFile("tracking.properties");
        try (OutputStream out = new FileOutputStream(file)) {
            settings.store(out, null);
        }
        // Port 0 picks a free port.
        server = TrackingServer.start(0, file.getPath());
        // Set before init, so the SDK sends to this server.
        System.setProperty("mobileinsight.origin", server.origin());
        MobileInsight.init(app, "1001", APP_KEY);
    }

    /** How many events of this name the stand-in received. */
    protected int received(String event) {
        int count = 0;
        for (String json : server.events()) {
            // The quoted name matches whole names only, so "search" does not count a longer name
            // that starts with it.
            count += json.contains("\"event\":\"" + event + "\"") ? 1 : 0;
        }
        return count;
    }

    /** The last payload the SDK logged sending that holds an event of this name. */
    protected static JSONObject payloadWith(String event) throws JSONException {
        JSONObject found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileInsight")) {
            if (item.msg.startsWith("Sending Data: ")) {
                JSONObject payload = new JSONObject(item.msg.substring("Sending Data: ".length()));
                JSONArray events = payload.getJSONArray("event");
                for (int i = 0; i < events.length(); i++) {
                    if (event.equals(events.getJSONObject(i).getString("event"))) {
                        // Later matches overwrite earlier ones, so the last payload wins; returns
                        // null if none matched.
                        found = payload;
                    }
                }
            }
        }
        return found;
    }

    /** Runs the main looper while the SDK's threads work, until the condition holds. */
    static void idleUntil(BooleanSupplier condition, int timeoutMillis) throws InterruptedException {
        // Polls every 20 ms. The final check after the loop decides, so a timeout fails the test.
        for (int waited = 0; waited < timeoutMillis && !condition.getAsBoolean(); waited += 20) {
            idleFor(20);
        }
        assertTrue("condition not met in " + timeoutMillis + " ms", condition.getAsBoolean());
    }

    /** Runs the main looper for a while, long enough for a send that was started to arrive. */
    static void idleFor(int millis) throws InterruptedException {
        for (int waited = 0; waited < millis; waited += 20) {
            // Runs the tasks posted to the main looper, then sleeps so the SDK's own threads can
            // work.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
