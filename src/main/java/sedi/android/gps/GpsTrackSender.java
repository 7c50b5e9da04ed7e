/*
 * Buffers GPS track points into files under the app's private TRACK folder and uploads them to the
 * server one file at a time. write() filters incoming points on the caller's thread, then passes
 * the work to a single-thread executor. That task appends the point to the current file, moves the
 * file into the send queue once it reaches 5 KB or 10 minutes old, and tries to upload the oldest
 * queued file. Files already in the folder are queued at construction. After a failed upload,
 * sending pauses for a short time.
 */
package sedi.android.gps;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Minutes;

import sedi.android.error_journal.ErrorJournal;
import sedi.android.http_server_client.HttpServerManager;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.utils.LogUtil;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.services.BackgroundTaximeterWorker;

public class GpsTrackSender {

    /**
     * Compared against the file length divided by 1024 with integer division, so a file is rotated
     * once it holds 5120 bytes or more.
     */
    private final int MAX_FILE_SIZE = 5;//Размер дорожки для передачи, в кб
    private final int FILE_SENDING_TIME = 10;//Время между передачей трека, в минутах
    private final long SEND_TIMEOUT = 1;//минут
    private final String FOLDER_NAME = "TRACK";
    /**
     * Папка с файлами дорожки, содержится в папке files приложения
     */
    private File mFolder;
    /**
     * Файл, в который идет запись информации о дорожке
     * name - uuid
     */
    private File mWritingFile;
    /**
     * Очередь файлов дорожки на отправку
     */
    private List<File> mFiles = new ArrayList<>();
    /**
     * Пулл для работы с дорожкой
     */
    private ExecutorService mPoolExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set when a new writing file is created; sendingTimeNow() measures the file's age from it.
     */
    private DateTime mLastTransferFileTime = null;

    /**
     * Set when an upload fails and cleared when one succeeds; while it is recent,
     * sendFileToServer() returns without sending.
     */
    private DateTime mFaulureTransferFileTime = null;

    /**
     * Last point that passed the thinning in write(); the bearing and time comparisons are made
     * against it.
     */
    private GpsTrackData mLastSuccessPoint;

    /**
     * Turns on at the first point with accuracy of 30 or better and is never turned off here.
     * Until then, only the very first point is kept.
     */
    private boolean mAccuracyFilter;


    /**
     * The result of mkdir is ignored. Every file already in the folder, including one that was
     * being written earlier, joins the queue in the order listFiles returns, which is not
     * guaranteed.
     */
    public GpsTrackSender(Context context) {
        mFolder = new File(context.getFilesDir() + File.separator + FOLDER_NAME);
        if (!mFolder.exists()) {
            mFolder.mkdir();
        }

        File[] temp = mFolder.listFiles();
        if (temp != null && temp.length > 0) {
            Collections.addAll(mFiles, temp);
        }
    }

    public void write(GpsTrackData locationObject) {
        write(locationObject, true);
    }

    public void write(GpsTrackData locationObject, boolean sendFile) {
        if (locationObject == null || SeDiDriverClient.Instance == null
                || !SeDiDriverClient.IsFullAuthorized) return;
        if (!locationObject.isValid()) return;
        if (locationObject.getAccuracy() <= 30) {
            if (!mAccuracyFilter) {
                mAccuracyFilter = true;
            }
        }
        // Set before thinning, so the taximeter worker receives every valid point, including
        // points that are not recorded.
        BackgroundTaximeterWorker.Companion.setSlastLocation(locationObject.getLocation());
        if (mLastSuccessPoint != null) {
            if (mAccuracyFilter) {
                // A later point is kept only if its bearing moved by more than 10 degrees or more
                // than 20 seconds passed. For example, last 355° at 0 s and new 3° at 15 s: the
                // wrapped difference is 8° and 15 s is not over 20, so the point is dropped.
                if ((!isBearingDifferent(locationObject.getBearing(), 10) && !isTimeDifferent(locationObject.getGpsDate(), 20))) {
                    return;
                } else {
                    mLastSuccessPoint = locationObject;
                }
            } else {
                return;
            }
        } else {
            mLastSuccessPoint = locationObject;
        }
        // If the executor has been shut down, the point is dropped without any logging.
        if (!mPoolExecutor.isShutdown() && !mPoolExecutor.isTerminated()) {
            mPoolExecutor.submit(() -> {
                try {
                    if (Thread.currentThread().isInterrupted()) return;
                    // A new file gets a random UUID name and restarts the age timer that
                    // sendingTimeNow() uses.
                    if (mWritingFile == null) {
                        String uuid = UUID.randomUUID().toString();
                        mWritingFile = new File(mFolder.getAbsolutePath() + File.separator + uuid);
                        mLastTransferFileTime = DateTime.now();
                    }
                    boolean result = mWritingFile.exists();
                    // The file is created on the worker thread before the point is appended. If
                    // creation fails, the point is dropped.
                    if (!result) result = mWritingFile.createNewFile();
                    if (!result) return;
                    writeLocationInFile(locationObject);
                    // When sendFile is false, the point is stored but queued files wait for a
                    // later call.
                    if (sendFile) sendFileToServer();
                } catch (IOException ie) {
                    LogUtil.log(2, ie.getMessage());
                } catch (Exception e) {
                    LogUtil.log(e);
                }
            });
        }
    }

    /**
     * Whole seconds by truncation: a gap of 20 900 ms becomes 20, which is not over 20.
     */
    private boolean isTimeDifferent(long gpsDate, int timeDispersion) {
        if (mLastSuccessPoint == null) {
            return false;
        }
        return ((gpsDate - mLastSuccessPoint.getGpsDate()) / 1000) > timeDispersion;
    }

    /**
     * Returns the shorter way around the circle. For example, 350 and 5 give a difference of 345,
     * and 360 − 345 = 15, which is over 10, so the result is true.
     */
    private boolean isBearingDifferent(int bearing, int bearingDispersion) {
        if (mLastSuccessPoint == null) {
            return true;
        }
        int lastBearing = mLastSuccessPoint.getBearing();
        int direct = Math.min(lastBearing, bearing);
        int back = Math.max(lastBearing, bearing);
        int difference = Math.abs(direct - back);
        int min = Math.min(difference, Math.abs(360 - difference));
        if (min <= bearingDispersion) {
            return false;
        } else {
            return true;
        }
    }

    private void writeLocationInFile(GpsTrackData locationObject) {
        FileWriter fw;
        try {
            // Opens in append mode, so each point is added after the earlier ones.
            fw = new FileWriter(mWritingFile, true);
            try {
                fw.append(locationObject.toString());
                fw.flush();
                fw.close();
                ServerProxy.GetInstance().WriteGpsTrackToFile(true);
            } finally {
                try {
                    fw.close();
                } catch (Throwable t) {
                    // повторное закрытие, ошибки не важны
                }
            }
        } catch (IOException ioe) {
            // If reporting the failure also throws, only the original IO message is logged there.
            try {
                ServerProxy.GetInstance().WriteGpsTrackToFile(false);
            } catch (Exception e) {
                LogUtil.log(2, ioe.getMessage());
            }
            ErrorJournal.getInstance().addException("writeLocationInFile()", ioe);
            ErrorJournal.getInstance().sendSavedErrorsIfNeeded();
            LogUtil.log(2, ioe.getMessage());
        } catch (Exception ex) {
            LogUtil.log(2, ex.getMessage());
        }

        // Runs even when the write failed, so a file can still rotate by age.
        long fileSizeInKB = mWritingFile.length() / 1024;
        if (fileSizeInKB >= MAX_FILE_SIZE || sendingTimeNow()) {
            // Clearing mWritingFile makes the next write create a fresh UUID file.
            mFiles.add(new File(mWritingFile.getPath()));
            mWritingFile = null;
        }
    }

    /**
     * Runs on the same executor as writes, so it cannot interleave with an append. It does nothing
     * when no file is open, even if older files are still queued.
     */
    public void manuallySendTrack() {
        if (mFiles != null) {
            mPoolExecutor.execute(() -> {
                if (mWritingFile == null) return;
                mFiles.add(new File(mWritingFile.getPath()));
                mWritingFile = null;
                sendFileToServer();
            });
        }
    }


    /**
     * Whole minutes by truncation, so a file created at 10:00:30 is 9 minutes old at 10:10:29. The
     * absolute value also covers a clock that went backwards.
     */
    private boolean sendingTimeNow() {
        if (mLastTransferFileTime == null) mLastTransferFileTime = DateTime.now();
        int intervalBetween = Minutes.minutesBetween(mLastTransferFileTime, DateTime.now())
                .getMinutes();
        int absoluteDiff = Math.abs(intervalBetween);
        return absoluteDiff >= FILE_SENDING_TIME;

    }

    /**
     * Sends only the oldest queued file per call. A file leaves the queue only after its upload
     * succeeds and it is deleted, so a failed file is retried on a later write. An empty or missing
     * file leaves the queue at once.
     */
    private void sendFileToServer() {
        if (mFiles.isEmpty() || hasFailureTimeout()) return;
        File file = mFiles.get(0);
        if (file == null || file.length() <= 0) {
            mFiles.remove(0);
            if (file != null) file.delete();
            return;
        }

        try {
            // The file on disk is rewritten before upload, so the trimmed content stays even if
            // the upload then fails.
            clearNullSymbols(file);
            HttpServerManager.GetInstance().sendGpsTrack(file);
            ServerProxy.GetInstance().SendGpsTrackToServer(true);
            if (file != null && file.exists()) {
                boolean deleted = file.delete();
                if (deleted) {
                    mFiles.remove(file);
                }
                mFaulureTransferFileTime = null;
            }
        } catch (Exception exc) {
            ErrorJournal.getInstance().addException("sendFileToServer()", exc);
            ErrorJournal.getInstance().sendSavedErrorsIfNeeded();
            try {
                ServerProxy.GetInstance().SendGpsTrackToServer(false);
            } catch (Exception e) {
                LogUtil.log(2, exc.getMessage());
            }
            // Starts the pause that hasFailureTimeout() checks.
            mFaulureTransferFileTime = DateTime.now();
            LogUtil.log(2, exc.getMessage());
        }
    }

    /**
     * Проверяет, не истек ли еще таймаут после неудачной отправки
     *
     * @return true, если с момента неудачной отправки прошло не больше SEND_TIMEOUT минут
     */
    private boolean hasFailureTimeout() {
        if (mFaulureTransferFileTime == null) return false;

        int intervalBetween = Minutes.minutesBetween(mFaulureTransferFileTime, DateTime.now())
                .getMinutes();
        // Because minutes are truncated, the pause holds for 0 and 1 full minutes and ends once 2
        // full minutes have passed.
        return Math.abs(intervalBetween) <= SEND_TIMEOUT;
    }

    /**
     * Костыль для очистки файла от непонятных символов
     *
     * @param file файл, из которого нужно очистить символы
     */
    private void clearNullSymbols(File file) throws Exception {
        String str = "";
        // Lines are joined without separators, so records that were split across lines are
        // rejoined into one string.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            //Читаем файл.
            String s;
            while ((s = br.readLine()) != null) {
                str += s;
            }
        }
        String result = "";
        // Empty trailing pieces are dropped by split. Records are kept in order until the first
        // one that fails the check; that record and everything after it are discarded. If the
        // first record fails, the file is written back empty.
        for (String entry : str.split("\\|")) {
            // A record must have exactly 8 semicolons, that is, nine fields. Each kept record has
            // its "|" terminator added back.
            if (StringUtils.countMatches(entry, ";") == 8) {
                result += entry + "|";
            } else {
                break;
            }
        }
        //Записываем файл.
        try (FileWriter fw = new FileWriter(file)) {
            fw.write(result);
            fw.flush();
        }
    }
}
