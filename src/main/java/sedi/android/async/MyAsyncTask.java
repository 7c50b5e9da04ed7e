/*
 * Wraps the platform AsyncTask in a builder that sets an optional pre-step, progress dialog, work
 * and success and failure listeners. onPreExecute shows the dialog on the main thread.
 * doInBackground runs the IFunc and keeps any Throwable instead of letting it escape.
 * onPostExecute dismisses the dialog and calls at most one listener, chosen by whether an error
 * was kept. The job reads the builder's fields when it runs, so changing the builder after build
 * changes that job.
 */
package sedi.android.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import ru.dobrimir.driver.R;
import sedi.android.utils.LogUtil;

public class MyAsyncTask {

    public interface IOnSuccessListener<T> {
        void onSuccess(T result);
    }

    public interface IOnFailureListener {
        void onFailure(Throwable throwable);
    }

    /** Runs doWork in the background with an optional progress dialog, then onSuccess or onFailure on the main thread. */
    public static class AsyncJob<T> extends AsyncTask<Void, Void, T> {
        private final Builder<T> mBuilder;
        private ProgressDialog mProgress;
        private Throwable mError;

        private AsyncJob(Builder<T> builder) {
            mBuilder = builder;
        }

        @Override
        protected void onPreExecute() {
            // The pre-step runs before the dialog appears, on the thread that called execute.
            if (mBuilder.mPreExecute != null)
                mBuilder.mPreExecute.run();
            // A dialog appears only when a context was given. If showing it fails, the error is
            // logged and the job goes on without a dialog.
            if (mBuilder.mProgressContext != null) {
                try {
                    Context context = mBuilder.mProgressContext;
                    String message = mBuilder.mProgressMessage != null ? mBuilder.mProgressMessage
                            : context.getString(R.string.WaitingServerResponce);
                    // Indeterminate and not cancelable, so it stays up until onPostExecute
                    // dismisses it.
                    mProgress = ProgressDialog.show(context, null, message, true, false);
                } catch (Exception e) {
                    LogUtil.log(e);
                }
            }
        }

        @Override
        protected T doInBackground(Void... voids) {
            try {
                // With no work set the result is null, and that null is still passed to onSuccess.
                return mBuilder.mWork != null ? mBuilder.mWork.Func() : null;
            } catch (Throwable e) {
                // Catching Throwable keeps Errors too, so they are reported on the main thread.
                // The null return is ignored because mError decides the outcome.
                mError = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(T result) {
            try {
                // Guarded and wrapped in try, so a dialog whose window is already gone does not
                // stop the listeners below from running.
                if (mProgress != null && mProgress.isShowing())
                    mProgress.dismiss();
            } catch (Exception e) {
                LogUtil.log(e);
            }
            // The error is logged even when no failure listener is set, and onSuccess is skipped
            // whenever an error was kept.
            if (mError != null) {
                LogUtil.log(mError);
                if (mBuilder.mFailure != null)
                    mBuilder.mFailure.onFailure(mError);
            } else if (mBuilder.mSuccess != null) {
                mBuilder.mSuccess.onSuccess(result);
            }
        }

        public static class Builder<T> {
            private Context mProgressContext;
            private String mProgressMessage;
            private Runnable mPreExecute;
            private IFunc<T> mWork;
            private IOnSuccessListener<T> mSuccess;
            private IOnFailureListener mFailure;

            public Builder<T> withProgress(Context context, String message) {
                mProgressContext = context;
                mProgressMessage = message;
                return this;
            }

            public Builder<T> withProgress(Context context, int messageRes) {
                // A null context gives a null message and no dialog, because onPreExecute checks
                // the context.
                return withProgress(context, context == null ? null : context.getString(messageRes));
            }

            public Builder<T> onPreExecute(Runnable action) {
                mPreExecute = action;
                return this;
            }

            public Builder<T> doWork(IFunc<T> work) {
                mWork = work;
                return this;
            }

            public Builder<T> onSuccess(IOnSuccessListener<T> listener) {
                mSuccess = listener;
                return this;
            }

            public Builder<T> onFailure(IOnFailureListener listener) {
                mFailure = listener;
                return this;
            }

            public AsyncJob<T> build() {
                return new AsyncJob<>(this);
            }

            public AsyncJob<T> buildAndExecute() {
                AsyncJob<T> job = build();
                // execute uses AsyncTask's default serial executor, so this job waits for earlier
                // jobs queued there.
                job.execute();
                return job;
            }

            /** Runs on the thread pool instead of the serial queue, so it doesn't wait behind other jobs. */
            public AsyncJob<T> buildAndExecuteUseExecutor() {
                AsyncJob<T> job = build();
                job.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return job;
            }
        }
    }
}
