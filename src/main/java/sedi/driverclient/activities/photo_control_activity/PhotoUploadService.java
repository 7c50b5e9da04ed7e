/*
 * Uploads one photo-control image for each intent started, on the IntentService worker thread.
 * onHandleIntent reads the type and id from the extras that getIntent sets. If a notification id
 * was passed, it cancels that notification. It then looks up the record, shrinks the image to an
 * 800 px wide JPEG and sends it with the driver's car number. Start, success and failure
 * notifications share one random id per intent. Each outcome is written to the record's status and
 * uploaded flag, and the shared photo manager is told to refresh its adapter. A failure
 * notification carries a Repeat action that starts this service again with the same extras.
 */
package sedi.driverclient.activities.photo_control_activity;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import ru.dobrimir.driver.R;

import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.new_api_connector.BaseResponse;
import sedi.android.objects.Driver;
import sedi.android.utils.LogUtil;
import sedi.driverclient.activities.photo_control_activity.PhotoControlItem.PhotocontrolStateStatus;

public class PhotoUploadService extends IntentService
{
	public static final String NOTIFY_ID = "NOTIFY_ID";
	/**
	 * Target width in pixels; the height keeps the source aspect ratio.
	 */
	public static final int DST_WIDTH = 800;
	/**
	 * JPEG quality on Bitmap.compress's 0–100 scale.
	 */
	public static final int DST_QUALITY = 80;

	/**
	 * Notification channel id used by all three notifications.
	 */
	private static final String SDC_CHANEL_BASE = "SDC_NOTIFICATION";

	/**
	 * Extra key for the id that getItemByType uses in the lookup.
	 */
	private static String PHOTO_CTRL_ID = "PHOTO_CTRL_ID";
	private static final String TYPE = "TYPE";

	/**
	 * Random per handled intent, so the start, success and failure notifications of one upload
	 * replace each other.
	 */
	private int notificationId;

	/**
	 * IntentService handles intents one at a time, so this per-intent state is overwritten by each
	 * onHandleIntent without overlap.
	 */
	private String mType;
	private int mPhotoCtrlId;
	private PhotoControlItem mControlItem;
	private Context mContext;

	public PhotoUploadService()
	{
		super("PhotoUploadService");
	}

	/**
	 * notifyId is a notification to cancel once the intent is handled: null from the list screen,
	 * and the failure notification's own id from its Repeat action.
	 */
	public static Intent getIntent(Context cx, String type, int photoCtrlId, Integer notifyId)
	{
		Intent i = new Intent(cx, PhotoUploadService.class);
		i.putExtra(TYPE, type);
		i.putExtra(PHOTO_CTRL_ID, photoCtrlId);
		if (notifyId != null)
			i.putExtra(NOTIFY_ID, notifyId.intValue());
		return i;
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		mContext = this;
		// The range is 0 to 9999998. A later retry cancels this notification only if the id is
		// above 0.
		notificationId = new Random().nextInt(9999999);
		mType = intent.getStringExtra(TYPE);
		mPhotoCtrlId = intent.getIntExtra(PHOTO_CTRL_ID, -1);
		int id = intent.getIntExtra(NOTIFY_ID, -1);
		if (id > 0)
		{
			NotificationManagerCompat nm = NotificationManagerCompat.from(mContext);
			nm.cancel(id);
		}

		mControlItem = getItemByType();
		if (mControlItem != null)
		{
			File imageFile = mControlItem.getFile(mContext);
			if (imageFile != null)
			{
				// Compression overwrites the stored file before the upload, so a retry compresses
				// the already reduced image again.
				compressImageFile(imageFile);
				sendPhotoOnServer(imageFile);
			}
		}
	}

	private void sendPhotoOnServer(File file)
	{
		try
		{
			showStartLoadNotification();
			updateState(PhotocontrolStateStatus.UPLOADING);
			// Any exception, including a missing driver or car record, reaches the catch and is
			// reported as a failed upload.
			String licensePlateNumber = Driver.me().getCarInfo().realmGet$CarNumber();
			BaseResponse resp = HttpServerManager.GetInstance().addPhotoOnControl(licensePlateNumber, file, mType);
			onServerResponse(resp);
		}
		catch(Exception e){
			// getMessage may be null, in which case the notification falls back to the generic
			// try-again text.
			showFailureUploadNotification(e.getMessage());
			mControlItem.setUploaded(false);
			updateState(PhotocontrolStateStatus.EXCEPTION);
		}
	}

	private void updateState(PhotoControlItem.PhotocontrolStateStatus status)
	{
		mControlItem.setStatus(status);
		// Every state change also asks the shared manager to refresh the list, so the status icon
		// follows the upload.
		PhotoManager.getInstance().notifyAdapter();
	}

	private void onServerResponse(BaseResponse resp)
	{
		// Success marks the record uploaded and DONE. A failure response also hands the record to
		// setToDatabase before it is marked EXCEPTION. A null response counts as a failure with
		// the default message.
		if (resp != null)
		{
			if (resp.isSuccess())
			{
				showSuccessUploadNotification();
				mControlItem.setUploaded(true);
				updateState(PhotocontrolStateStatus.DONE);
			}
			else
			{
				showFailureUploadNotification(resp.getMessage());
				mControlItem.setUploaded(false);
				PhotoManager.getInstance().setToDatabase(mControlItem);
				updateState(PhotocontrolStateStatus.EXCEPTION);
			}
		}
		else
		{
			showFailureUploadNotification(null);
			mControlItem.setUploaded(false);
			updateState(PhotocontrolStateStatus.EXCEPTION);
		}
	}

	private void showStartLoadNotification()
	{
		String uploadPhoto = mContext.getString(R.string.upload_photo);
		// Indeterminate progress that is not auto-cancelled; the success or failure notification
		// reuses notificationId and replaces it.
		Notification n = new NotificationCompat.Builder(mContext, SDC_CHANEL_BASE).setTicker(uploadPhoto)
			.setProgress(100, 0, true)
			.setAutoCancel(false)
			.setContentText(uploadPhoto + ": " + mControlItem.getTypeDesc())
			.setSmallIcon(R.drawable.ic_cloud_upload)
			.build();
		NotificationManagerCompat nm = NotificationManagerCompat.from(mContext);
		nm.notify(notificationId, n);
	}

	private void showSuccessUploadNotification()
	{
		String success = mContext.getString(R.string.success_upload);
		Notification n = new NotificationCompat.Builder(mContext, SDC_CHANEL_BASE).setTicker(success)
			.setAutoCancel(true)
			.setContentTitle(mControlItem.getTypeDesc())
			.setContentText(success)
			.setSmallIcon(R.drawable.ic_cloud_check)
			.build();
		updateItemUploadStatus(true);
		NotificationManagerCompat nm = NotificationManagerCompat.from(mContext);
		nm.notify(notificationId, n);
	}

	private void showFailureUploadNotification(String errorMsg)
	{
		String errMsg = TextUtils.isEmpty(errorMsg) ? getString(R.string.try_again_later_message) : errorMsg;
		// The retry intent carries this notification's id, so the restarted service cancels it.
		// The request code equals that id, and FLAG_UPDATE_CURRENT replaces the extras of a
		// matching pending intent.
		Intent i = getIntent(mContext, mType, mPhotoCtrlId, notificationId);
		PendingIntent pi = PendingIntent.getService(mContext, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = new NotificationCompat.Builder(mContext, SDC_CHANEL_BASE).setTicker(getString(R.string.Error))
			.setAutoCancel(true)
			.setContentTitle(getString(R.string.Error))
			.setContentText(errMsg)
			.addAction(R.drawable.ic_autorenew, getString(R.string.Repeat), pi)
			.setSmallIcon(R.drawable.ic_cloud_outline_off)
			.build();
		updateItemUploadStatus(false);
		NotificationManagerCompat.from(mContext).notify(notificationId, n);
	}

	private void compressImageFile(File file)
	{
		Bitmap source = BitmapFactory.decodeFile(file.getPath());
		// decodeFile returns null for a missing or undecodable file; the file is then left as it
		// is.
		if (source == null)
		{
			return;
		}

		int width = DST_WIDTH;
		// Example: a 4000x3000 source gives zoom 5.0 and height 600, so the output is 800x600.
		// Narrower sources are scaled up to 800.
		double zoom = source.getWidth() / (double) width;
		double height = source.getHeight() / zoom;

		// Filter false scales without bilinear smoothing.
		Bitmap outBitmap = Bitmap.createScaledBitmap(source, width, (int) height, false);
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		outBitmap.compress(Bitmap.CompressFormat.JPEG, DST_QUALITY, byteStream);
		try
		{
			if (!file.exists())
			{
				file.createNewFile();
			}
			try (FileOutputStream fos = new FileOutputStream(file))
			{
				fos.write(byteStream.toByteArray());
			}
		}
		catch (IOException e)
		{
			// Errors are only logged; the upload still sends whatever is on disk.
			LogUtil.log(2, e.getMessage());
		}
	}

	private void updateItemUploadStatus(boolean uploaded)
	{
		mControlItem.setUploaded(uploaded);
	}

	public PhotoControlItem getItemByType()
	{
		// Looks up through the shared photo manager by the intent's id and type; a null result
		// skips the upload entirely.
		return PhotoManager.getInstance().getItem(mPhotoCtrlId, mType);
	}
}
