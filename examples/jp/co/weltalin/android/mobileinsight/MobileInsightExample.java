package jp.co.weltalin.android.mobileinsight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.weltalin.android.mobileinsight.defaultevent.MICustomEvent1;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIEventItems;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIPurchaseEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MISearchEvent;
import jp.co.weltalin.android.mobileinsight.defaultevent.MIViewProductEvent;

/**
 * The host app's part, against the tracking stand-in that -Dmobileinsight.origin points at: init,
 * a session with events, a deep link, a referrer and a browser open. The SDK's log, the deferred
 * link and the started browser intent are printed; the stand-in prints the events it received.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileInsightExample {

    @Test
    public void run() throws Exception {
        // Routes android.util.Log to stdout, so the SDK's debug log lines appear in order with the
        // lines printed here. It is set first so init's output is not lost.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // What the installer does: the app's version from its manifest, and the permissions it asks for.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = "1.0.0";
        // Installing the edited info makes later lookups of this package return versionName
        // "1.0.0".
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

        MobileInsight.setDebug(true);
        MobileInsight.init(app, "1001", "3f2a9c1e7b6d4058");
        // Registered before onResume, so a deferred link delivered once the session starts has a
        // listener to reach.
        MobileInsight.setDeeplinkListener(new MobileInsight.DeepLinkListener() {
            @Override
            public void onReceivedMobileInsightDeeplink(Uri data) {
                System.out.println("== deferred deep link: " + data);
            }
        });
        MIUserData user = new MIUserData();
        user.setId("customer-42");
        user.setGender(MIUserData.GENDER_FEMALE);
        user.setBirth(1990);
        user.setAttributes("plan", "gold");
        MobileInsight.setUserData(user);

        // The activity's onResume: the session starts and the configuration loads.
        MobileInsight.onResume();
        // Gives 60 rounds of 50 ms for the session start and the configuration load to finish
        // before events are added.
        idle(3000);

        MobileInsight.addEvent(new MIViewProductEvent().setCurrency(MICurrency.hard("JPY"))
                .addItem(new MIEventItems("sku-1", 1200, 1)));
        MobileInsight.addEvent(new MISearchEvent().setQuery("running shoes"));
        MobileInsight.addEvent(new MIPurchaseEvent(MICurrency.hard("JPY"), new MIEventItems("sku-1", 1200, 2)));
        MobileInsight.addEvent(new MICustomEvent1().setKey1("coupon-spring").setKey2("banner"));
        // Refused by the validator: a search query may be 255 characters at most.
        MobileInsight.addEvent(new MISearchEvent().setQuery(new String(new char[300]).replace('\0', 'q')));
        idle(2000);

        // Passes the URL as if the app had been opened by this deep link.
        MobileInsight.setOpenURL(Uri.parse("exampleapp://open?ymi_trackid=track-7"));
        idle(2000);
        // Delivers the install-referrer broadcast straight to the SDK's receiver, with the
        // referrer extra the store would add.
        MobileInsight.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=example&utm_medium=banner"));
        idle(2000);
        MobileInsight.openBrowser(app);
        idle(2000);
        MobileInsight.onPause();
        idle(1000);

        // This is null when no activity was started, for example when the browser open was
        // cancelled.
        Intent browser = shadowOf(app).getNextStartedActivity();
        System.out.println("== openBrowser started: " + (browser == null ? "nothing" : browser.getAction() + " " + browser.getData()));
        System.out.println("== stored user data: customer " + MobileInsight.getUserData().getId()
                + ", attributes " + MobileInsight.getUserData().getAttributes());
    }

    /** Runs the main looper while the SDK's background threads work. */
    private static void idle(long millis) throws InterruptedException {
        // Rounds millis up to whole 50 ms steps, so idle(3000) is 60 rounds. Each round runs the
        // main-looper tasks already posted, then sleeps so background threads can post more.
        for (long waited = 0; waited < millis; waited += 50) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
