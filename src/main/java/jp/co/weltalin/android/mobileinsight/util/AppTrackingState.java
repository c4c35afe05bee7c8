package jp.co.weltalin.android.mobileinsight.util;

/**
 * The process-wide state of session tracking: whether it is running and whether it has finished.
 * Both start as false.
 */
public class AppTrackingState {

    /**
     * Volatile, so a write on one thread is seen by the others. The two flags are separate, so a
     * read-then-set across both is not atomic.
     */
    private static volatile boolean running = false;
    private static volatile boolean finished = false;

    /**
     * @return true while tracking runs
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * @param value whether tracking runs
     */
    public static void setRunning(boolean value) {
        running = value;
    }

    /**
     * @return true once tracking has finished
     */
    public static boolean isFinished() {
        return finished;
    }

    /**
     * @param value whether tracking has finished
     */
    public static void setFinished(boolean value) {
        finished = value;
    }
}
