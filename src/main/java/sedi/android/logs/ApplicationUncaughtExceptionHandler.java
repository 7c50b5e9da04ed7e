package sedi.android.logs;

import sedi.android.ui.ToastHelper;

public class ApplicationUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Shows the message as a toast, prints the trace, then hands over to the previous default handler.
        ToastHelper.ShowError(9, throwable.getMessage());
        throwable.printStackTrace();
        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(thread, throwable);
    }
}
