package jp.co.weltalin.android.mobileinsight.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks on the main thread or on the SDK's worker thread.
 */
public class ThreadUtil {

    /**
     * One worker thread, so background tasks run in the order they were handed over. It is a
     * daemon thread and does not keep the host process alive.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MobileInsight-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Posts the task to the main looper. It runs later, even when called on the main thread.
     *
     * @param task the task
     */
    public static void runOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Hands the task to the worker thread.
     *
     * @param task the task
     */
    public static void runInBackground(Runnable task) {
        // A task that throws ends the worker thread, and the exception goes to that thread's
        // uncaught handler. The executor starts a new thread for later tasks, still one at a time.
        WORKER.execute(task);
    }

    /**
     * @param context Context
     * @return true when called on the main thread
     */
    public static boolean isMainThread(Context context) {
        // Compares threads, not loopers, so it works from any thread, with or without its own
        // Looper.
        return context.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * @param context Context
     * @return true when this process is the app's own process, named after its package
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            // With no service, no process list, or this pid missing from the list, the answer is
            // false.
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                // A secondary process named "package:suffix" does not match the package name, so
                // it gets false.
                return context.getPackageName().equals(process.processName);
            }
        }
        return false;
    }
}
