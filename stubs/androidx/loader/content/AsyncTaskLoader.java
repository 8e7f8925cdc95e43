// Stand-in for androidx.loader.content.AsyncTaskLoader: runs loadInBackground on an android.os.AsyncTask.
package androidx.loader.content;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Each forced load cancels the running task and starts a new AsyncTask on the shared thread pool;
 * a superseded or abandoned task's result goes to onCanceled.
 */
@SuppressWarnings("deprecation")
public abstract class AsyncTaskLoader<D> extends Loader<D> {

    private LoadTask task;

    public AsyncTaskLoader(Context context) {
        super(context);
    }

    public abstract D loadInBackground();

    public void onCanceled(D data) {
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        cancelLoad();
        task = new LoadTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected boolean onCancelLoad() {
        if (task == null) {
            return false;
        }
        boolean cancelled = task.cancel(false);
        task = null;
        return cancelled;
    }

    private class LoadTask extends AsyncTask<Void, Void, D> {

        @Override
        protected D doInBackground(Void... params) {
            return loadInBackground();
        }

        @Override
        protected void onPostExecute(D data) {
            if (task == this && !isAbandoned()) {
                task = null;
                deliverResult(data);
            } else {
                if (task == this) {
                    task = null;
                }
                onCanceled(data);
            }
        }

        @Override
        protected void onCancelled(D data) {
            onCanceled(data);
            // onCancelLoad returned true for this task: the LoaderManager waits for this to start
            // the load it queued behind it.
            deliverCancellation();
        }
    }
}
