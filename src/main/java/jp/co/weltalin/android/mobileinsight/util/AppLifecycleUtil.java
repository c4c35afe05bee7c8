/*
 * Keeps a weak reference to the last resumed activity. It is fed by lifecycle callbacks registered
 * on the application and by update() with an activity context. A pause or destroy clears the
 * reference only when it reports the activity now held, so a late pause from an old activity
 * cannot erase a newer one. Because the references are weak, a collected activity makes
 * getCurrentActivity return null. All reads and writes of the static references go through methods
 * synchronized on the class.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the app's resumed activity through the application's activity-lifecycle callbacks.
 */
public class AppLifecycleUtil {

    /**
     * Both references start empty, so getCurrentActivity returns null until an activity is resumed
     * or passed to update.
     */
    private static WeakReference<Application> registeredApplication = new WeakReference<Application>(null);
    private static WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    private static final Application.ActivityLifecycleCallbacks CALLBACKS =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    setCurrentActivity(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    clearCurrentActivity(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    clearCurrentActivity(activity);
                }
            };

    /**
     * Registers the activity-lifecycle callbacks on the context's application, once per
     * application.
     *
     * @param context the application or any of its contexts
     */
    public static synchronized void initialize(Context context) {
        Context application = context.getApplicationContext();
        // Registration is skipped when the application context is not an Application, or when it
        // is the same Application already registered; a different or already-collected one gets
        // the callbacks again.
        if (!(application instanceof Application) || registeredApplication.get() == application) {
            return;
        }
        ((Application) application).registerActivityLifecycleCallbacks(CALLBACKS);
        // The registered application is held weakly, so remembering it does not keep it alive.
        registeredApplication = new WeakReference<Application>((Application) application);
    }

    /**
     * @return the resumed activity, or null when none is tracked
     */
    public static synchronized Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * Tracks the given context as the current activity when it is one.
     *
     * @param context Context
     */
    public static void update(Context context) {
        // Contexts that are not activities, such as the application, are ignored and leave the
        // current activity unchanged.
        if (context instanceof Activity) {
            setCurrentActivity((Activity) context);
        }
    }

    private static synchronized void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

    private static synchronized void clearCurrentActivity(Activity activity) {
        // Identity check: when B resumes before A's pause arrives, A's pause finds B stored and
        // leaves it in place.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<Activity>(null);
        }
    }
}
