/*
 * Runs work on one shared cached thread pool and hands results to the main thread. The Runnable
 * form logs and swallows any Throwable. The IFunc form catches only Exception, logs it, and gives
 * the feedback either the result or the error on the main thread.
 */
package sedi.android.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sedi.android.utils.LogUtil;

public class AsyncAction {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void run(Runnable action) {
        // A failure never reaches the caller; it is only logged.
        sExecutor.execute(() -> {
            try {
                action.run();
            } catch (Throwable e) {
                LogUtil.log(e);
            }
        });
    }

    public static <T> void run(IFunc<T> func) {
        // With no feedback the result is dropped, though errors are still logged.
        run(func, null);
    }

    /** Runs func in the background, then hands its result or error to feedback on the main thread. */
    public static <T> void run(IFunc<T> func, IActionFeedback<T> feedback) {
        sExecutor.execute(() -> {
            T result = null;
            Exception error = null;
            try {
                result = func.Func();
            } catch (Exception e) {
                error = e;
                LogUtil.log(e);
            }
            if (feedback != null) {
                // Copied into final locals for the lambda. On failure result stays null and err is
                // set; on success err is null.
                final T r = result;
                final Exception err = error;
                runInMainThread(() -> feedback.FeedbackUiThread(err, r));
            }
        });
    }

    public static void runInMainThread(Runnable action) {
        // On the main thread the action runs at once, synchronously; from any other thread it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper())
            action.run();
        else
            sMainHandler.post(action);
    }
}
