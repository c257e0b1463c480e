/*
 * Replaces the platform AsyncTask with a shared thread pool and a main-thread Handler. execute
 * calls onPreExecute right away, then queues doInBackground on the pool. The result or the thrown
 * exception is posted back through the handler to onPostExecute or onBackgroundError. Only one of
 * those two ever runs per call.
 */
package ir.dalberen.ips.MyClass;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread, between onPreExecute and
 * onPostExecute (or onBackgroundError), which run on the main thread.
 */
public abstract class AdvancedAsyncTask<Params, Progress, Result> {
    /**
     * A cached pool makes threads as needed. Tasks from different instances therefore run at the
     * same time, not one after another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params param) throws Exception;

    protected abstract void onPostExecute(Result result);

    protected void onBackgroundError(Exception e) {
    }

    public void execute(final Params param) {
        // This runs synchronously on whatever thread called execute, before the work is queued. It
        // is on the main thread only when execute is called from there.
        onPreExecute();
        executor.execute(() -> {
            try {
                final Result result = doInBackground(param);
                mainHandler.post(() -> onPostExecute(result));
            } catch (final Exception e) {
                mainHandler.post(() -> onBackgroundError(e));
            }
        });
    }
}
