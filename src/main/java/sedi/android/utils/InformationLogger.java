/*
 * Collects information messages in one shared, lazily created instance. Each added message is also
 * written to the log at level 1, and cleanLogs empties the list. Both instance methods lock the
 * instance.
 */
package sedi.android.utils;

import java.util.ArrayList;
import java.util.List;

/** Keeps the information messages shown to the driver until cleared. */
public class InformationLogger {
    private static InformationLogger sInstance;
    private final List<String> mMessages = new ArrayList<>();

    public static synchronized InformationLogger getInstance() {
        if (sInstance == null)
            sInstance = new InformationLogger();
        return sInstance;
    }

    public synchronized void addLogMessage(String message) {
        mMessages.add(message);
        LogUtil.log(1, "Info: %s", message);
    }

    public synchronized void cleanLogs() {
        mMessages.clear();
    }
}
