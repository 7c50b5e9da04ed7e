package sedi.android.logs;

import sedi.android.ui.ToastHelper;

public class ApplicationUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Reports only: shows the message as a toast, prints the trace, and does nothing else.
        ToastHelper.ShowError(9, throwable.getMessage());
        throwable.printStackTrace();
    }
}
