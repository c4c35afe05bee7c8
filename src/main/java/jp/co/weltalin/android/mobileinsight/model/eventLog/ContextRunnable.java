/*
 * Wraps a task so that running it first updates the app lifecycle state with the stored context,
 * then passes the task to ThreadUtil.runOnMainThread.
 */
package jp.co.weltalin.android.mobileinsight.model.eventLog;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.util.AppLifecycleUtil;
import jp.co.weltalin.android.mobileinsight.util.ThreadUtil;

public final class ContextRunnable implements Runnable {

    private Context context;
    private Runnable task;

    public ContextRunnable(Context context, Runnable task) {
        this.context = context;
        this.task = task;
    }

    @Override
    public void run() {
        AppLifecycleUtil.update(context);
        ThreadUtil.runOnMainThread(task);
    }

}
