/*
 * Reports throwables to the server on a background thread and keeps each pending report in the
 * default Realm until the upload succeeds. addException turns a throwable into text and wraps it
 * in an ErrorEntry. It then queues a task that stores the entry, sends it through ServerProxy and
 * deletes it by stack hash, so a failed send leaves the stored copy behind.
 * sendSavedErrorsIfNeeded queues a task for every stored entry, so leftovers from failed sends are
 * retried.
 */
package sedi.android.error_journal;

import com.crashlytics.android.Crashlytics;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sedi.android.net.remote_command.ServerProxy;
import sedi.android.utils.LogUtil;
import sedi.android.utils.WrapperCrashliticsLogsKt;

public class ErrorJournal {

    /**
     * One thread runs every send task, so tasks run one at a time in submission order.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private ErrorJournal() {

    }

    private static ErrorJournal mThis;

    public static ErrorJournal getInstance() {
        if (mThis == null) mThis = new ErrorJournal();
        return mThis;
    }


    public void sendSavedErrorsIfNeeded() {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<ErrorEntry> results = realm.where(ErrorEntry.class).findAll();
        if (results.isEmpty()) {
            realm.close();
            return;
        }

        // Detached copies are submitted because the live results belong to this realm, which is
        // closed right after the loop.
        for (ErrorEntry err : realm.copyFromRealm(results)) {
            mExecutorService.submit(sendErrorOnServer(err));
        }
        realm.close();
    }

    public void addException(String message, Throwable e) {
        if (e != null) {
            String errorText = getErrorMessage(e);
            // Text is empty only when the throwable has no message and no stack frames; such
            // errors are neither sent nor logged.
            if (errorText.isEmpty()) return;

            ErrorEntry errorEntry = new ErrorEntry(message, errorText);
            mExecutorService.submit(sendErrorOnServer(errorEntry));
            Crashlytics.log(WrapperCrashliticsLogsKt.wrapLogs(message, errorText));
        } else {
            Crashlytics.log(WrapperCrashliticsLogsKt.wrapLogs(message, "Nullable"));
        }
    }

    /**
     * Builds the message line, then one line per stack frame, each ending in a newline, e.g.
     * message "boom" with two frames gives "boom\nframe1\nframe2\n".
     */
    private String getErrorMessage(Throwable e) {
        String errorMessage = "";
        if (e.getMessage() != null) errorMessage = e.getMessage() + "\n";
        if (e.getStackTrace() != null) {
            for (StackTraceElement el : e.getStackTrace()) {
                errorMessage += el.toString() + "\n";
            }
        }
        return errorMessage;
    }


    private Runnable sendErrorOnServer(final ErrorEntry err) {
        return () -> {
            Realm realm = Realm.getDefaultInstance();
            try {
                copyToRealm(realm, err);
                ServerProxy.GetInstance().SaveError(err);
                // Reached only if SaveError returns without throwing; otherwise the entry stays
                // stored for the next sendSavedErrorsIfNeeded.
                removeFromRealm(realm, err.getHash());
            } catch (Exception e) {
                LogUtil.log(e);
            } finally {
                if (realm != null && !realm.isClosed())
                    realm.close();
            }
        };
    }

    /**
     * Stores the entry unless one with the same stack hash exists, so a retried or repeated error
     * is kept once.
     */
    private void copyToRealm(Realm realm, ErrorEntry err) {
        RealmResults<ErrorEntry> results = realm.where(ErrorEntry.class)
                .equalTo("mHash", Integer.valueOf(err.getHash()))
                .findAll();

        if (results.isEmpty()) {
            realm.beginTransaction();
            realm.copyToRealm(err);
            realm.commitTransaction();
        }
    }

    private void removeFromRealm(Realm realm, int hash) {
        realm.executeTransaction(bgRealm ->
                bgRealm.where(ErrorEntry.class)
                        .equalTo("mHash", Integer.valueOf(hash))
                        .findAll()
                        .deleteAllFromRealm()
        );
    }
}
