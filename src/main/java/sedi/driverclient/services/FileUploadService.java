/*
 * Uploads a file or a photo to a given URL in the background and reports the outcome through
 * notifications. The static start methods pack the user key, URL, file Uri and an image flag into
 * an Intent, and IntentService hands each Intent to onHandleIntent on its worker thread, one at a
 * time. Photos are compressed first; both paths end in uploadFile, which POSTs the file with
 * OkHttp and shows a success or error notification. All notifications for one upload share a
 * random id, so each replaces the one before it.
 */
package sedi.driverclient.services;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.dobrimir.driver.R;

import sedi.android.http_server_client.tansfer_objects.ErrorResult;
import sedi.android.utils.Utils;

public class FileUploadService extends IntentService {

    /**
     * Set anew for each handled Intent and read by showUploadNotification. Because Intents are
     * handled one after another, it always belongs to the current upload.
     */
    private int mNotifyId;

    private enum UploadStatus {
        Start,
        UploadSuccess,
        Error
    }

    private static final String USER_KEY = "USER_KEY";
    private static final String URL = "URL";
    private static final String FILE_URI = "FILE_URI";
    private static final String IS_IMAGE = "IS_IMAGE";


    public FileUploadService() {
        super("FileUploadService");
    }

    /**
     * The Uri needs the file scheme, because the handler turns it into a java.io.File.
     */
    public static void startUploadImage(Context context, String userKey, String url, Uri fileUri) {
        Intent intent = new Intent(context, FileUploadService.class);
        intent.putExtra(USER_KEY, userKey);
        intent.putExtra(URL, url);
        intent.putExtra(FILE_URI, fileUri);
        intent.putExtra(IS_IMAGE, true);
        context.startService(intent);
    }

    public static void startUploadFile(Context context, String userKey, String url, Uri fileUri) {
        Intent intent = new Intent(context, FileUploadService.class);
        intent.putExtra(USER_KEY, userKey);
        intent.putExtra(URL, url);
        intent.putExtra(FILE_URI, fileUri);
        intent.putExtra(IS_IMAGE, false);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            Random rand = new Random();
            // A random id from 0 to 999998 used by every notification of this upload.
            mNotifyId = rand.nextInt(999999);
            String userKey = intent.getStringExtra(USER_KEY);
            String url = intent.getStringExtra(URL);
            Uri fileUri = intent.getParcelableExtra(FILE_URI);
            boolean isImage = intent.getBooleanExtra(IS_IMAGE, false);

            if (isImage) {
                uploadImageFile(userKey, url, fileUri);
            } else {
                showUploadNotification(UploadStatus.Start, R.string.upload_file, getString(R.string.upload_file_message));
                // File(URI) accepts only absolute file: URIs and throws IllegalArgumentException
                // for any other kind, such as content: Uris.
                uploadFile(userKey, url, new File(URI.create(fileUri.toString())));
            }
        }
    }

    private void uploadImageFile(String userKey, String url, Uri fileUri) {

        showUploadNotification(UploadStatus.Start, R.string.upload_photo, getString(R.string.msg_UploadingPhoto));

        File file = new File(URI.create(fileUri.toString()));

        // If compression throws IOException, nothing is uploaded and an error notification is
        // shown.
        try {
            Utils.compressImageFile(file, 800, 80);
            uploadFile(userKey, url, file);
        } catch (IOException e) {
            e.printStackTrace();
            showUploadNotification(UploadStatus.Error, R.string.Error, e.getMessage());
        }
    }

    private void showUploadNotification(UploadStatus uploadStatus, int titleId, String message) {
        Notification notification = getNotification(uploadStatus, getString(titleId), message);
        NotificationManagerCompat.from(this).notify(mNotifyId, notification);
    }

    public Notification getNotification(UploadStatus status, String title, String message) {
        return getNotification(status, title, message, 0, 0);
    }

    public Notification getNotification(UploadStatus status, String title, String message, int progress, int max) {
        int icon = R.drawable.ic_cloud_upload;

        // Start keeps the default upload icon; only success and error switch it.
        switch (status) {
            case UploadSuccess:
                icon = R.drawable.ic_cloud_check;
                break;
            case Error:
                icon = R.drawable.ic_cloud_outline_off;
                break;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setContentTitle(title)
                .setSmallIcon(icon);

        if (!TextUtils.isEmpty(message)) {
            builder.setContentText(message);
        }
        // The Start notification shows an indeterminate bar and stays until it is replaced. Final
        // states are dismissed when tapped.
        if (status.equals(UploadStatus.Start)) {
            builder.setProgress(0, 0, true);
            builder.setAutoCancel(false);
        } else {
            builder.setAutoCancel(true);
        }

        // A determinate bar is set only when both values are positive, and it then overrides the
        // indeterminate one. The three-argument overload passes 0 and 0, which skips this.
        if (progress > 0 && max > 0) {
            builder.setProgress(progress, max, false);
        }

        return builder.build();
    }

    private void uploadFile(String userKey, String url, File file) {
        OkHttpClient client = new OkHttpClient();

        // The file's bytes form the whole request body, labelled as multipart/form-data.
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "key  " + userKey)
                .post(fileBody)
                .build();
        try {
            Response answer = client.newCall(request).execute();
            // checkResult returns null only for HTTP 200. Every other status throws an
            // IOException, which the catch below turns into an error notification with the
            // exception's message.
            ErrorResult error = checkResult(answer);

            if (error != null) {
                showUploadNotification(UploadStatus.Error, R.string.Error, error.getMessage());
                return;
            }

            Gson gson = new Gson();
            // On 200 the body is read as a JSON string and mapped to an error code. Ok shows the
            // success notification; any other code shows that code's localized message.
            ErrorResult.ErrorCodes errorCode = ErrorResult.ErrorCodes.tryParseOrDefault(gson.fromJson(answer.body().string(), String.class));
            if (!errorCode.equals(ErrorResult.ErrorCodes.Ok)) {
                String message = ErrorResult.ErrorCodes.getMessage(this, errorCode);
                showUploadNotification(UploadStatus.Error, R.string.Error, message);
            } else {
                showUploadNotification(UploadStatus.UploadSuccess, R.string.success_upload, null);
            }

        } catch (IOException e) {
            showUploadNotification(UploadStatus.Error, R.string.Error, e.getMessage());
        }
    }

    private ErrorResult checkResult(Response answer) throws IOException {
        if (answer.code() == 200) {
            return null;
        }
        // Non-200 responses are closed here because their body is never read. The status code and
        // message stay readable after closing.
        answer.close();

        // A 400 reports the server's reason phrase, and 500 and 401 get fixed texts. Any other
        // status, such as 204 or 404, becomes "Server connection error".
        if (answer.code() == 400) {
            throw new IOException(answer.message());
        }
        if (answer.code() == 500) {
            throw new IOException("Server internal error.");
        } else if (answer.code() == 401) {
            throw new IOException("User auth error");
        }

        throw new IOException("Server connection error");
    }
}
