/*
 * Adds a result callback and an optional progress dialog to AsyncTask, both handled on the main
 * thread by the finish and cancel hooks. The dialog is dismissed whether the task finishes or is
 * cancelled.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * A job that runs off the main thread and hands its result back on it, to its callback if it has
 * one; executeWithProgress shows a progress dialog while it runs.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public ResultCallback<Result> callback;
    public ProgressDialog progressDialog;

    /** Runs the task with a progress dialog that shows messageRes until it ends. */
    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> executeWithProgress(Context context, int messageRes, Params... params) {
        // Created before execute, so the end hooks always find it.
        progressDialog = DialogHelper.createProgressDialog(context, context.getString(messageRes));
        execute(params);
        // Returns this, so the caller can set callback afterwards, before the result arrives on
        // the main thread.
        return this;
    }

    @Override
    protected void onPostExecute(Result result) {
        dismissProgress();
        if (callback != null) {
            // Not reached when the task is cancelled; then only onCancelled runs.
            callback.onResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        dismissProgress();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared so that a second call does nothing.
        progressDialog = null;
    }
}
