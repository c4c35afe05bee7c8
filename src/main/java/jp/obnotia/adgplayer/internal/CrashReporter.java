package jp.obnotia.adgplayer.internal;

import android.util.Log;

/**
 * The uncaught exception handler of debug mode. It logs the crash and hands it to the handler that
 * was the default when it was created.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    /** Keeps the current default handler. */
    public CrashReporter() {
        // Read at construction, before this object can be installed as the default, so previous
        // never refers to this instance.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    /** The default handler that was there when this was created. */
    public Thread.UncaughtExceptionHandler getPrevious() {
        return this.previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        AdgLogger.error("Uncaught exception in " + thread.getName() + ": " + Log.getStackTraceString(throwable));
        // With no earlier handler the crash is only logged and is not passed on.
        if (this.previous != null) {
            this.previous.uncaughtException(thread, throwable);
        }
    }
}
