/*
 * Brings the server's list of requested photo types into Realm for one driver and serves those
 * records to the screen. When it is built with a request, it first deletes the existing non-empty
 * image file of each requested type. Then, in one transaction, it replaces each type's stored
 * record with a fresh one and keeps the managed copies as the requested list. Without a request,
 * the list is loaded lazily from Realm on first use by getRequestedPhotos or getAdapter.
 * correctExif rewrites a captured image so that its pixels follow the EXIF orientation.
 */
package sedi.driverclient.activities.photo_control_activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import sedi.android.net.transfer_object.ImageInfo;
import sedi.android.net.transfer_object.PhotoControlInfo;

public class PhotoControlManager
{
    private Context mContext;
    /**
     * Opened from the default configuration in the constructor. Realm instances are confined to
     * their thread, so the manager must be used on the thread that created it.
     */
    private Realm mRealm;
    private final int mDriverId;
    /**
     * Null until the constructor fills it from a request or getAllItems fills it lazily.
     */
    private List<PhotoControlItem> requestedPhotos;

    public PhotoControlManager(Context context, int driverId,
                               PhotoControlInfo ci) {
        mContext = context;
        mDriverId = driverId;
        mRealm = Realm.getDefaultInstance();

        if (ci != null) {
            // Must run first: it finds files through the stored records, which the next call
            // deletes, and a type with no stored record has no file removed.
            removeRequestedPhotos(ci);
            requestedPhotos = setNeededPhotosInDatabase(ci);
        }
    }

    /**
     * add into Realm PhotoControlItem according to offer from sever
     */
    private List<PhotoControlItem> setNeededPhotosInDatabase(PhotoControlInfo ci) {
        if (ci == null)
            return null;

        List<PhotoControlItem> result = new ArrayList<>();
        // All deletions and inserts are committed together once the loop has processed every
        // entry.
        mRealm.beginTransaction();
        for (ImageInfo imageInfo : ci.getImageInfos()) {
            if (imageInfo == null) {
                continue;
            }
            RealmResults<PhotoControlItem> items =
                    mRealm.where(PhotoControlItem.class).equalTo("type", imageInfo.getImageType())
                            .equalTo("driverId", mDriverId).findAll();
            // Removes every earlier record of this driver and type, so only the new record remains
            // for the type.
            items.deleteAllFromRealm();

            // The photocontrol id is stored as -1 and the status stays unset, so the item shows as
            // UNKNOWN until an upload starts.
            result.add(mRealm.copyToRealm(new PhotoControlItem(mDriverId,
                    System.currentTimeMillis(), imageInfo.getImageType(), imageInfo.getPhotoDescription(),
                    -1)));
        }
        mRealm.commitTransaction();

        return result;
    }

	private void removeRequestedPhotos(PhotoControlInfo ci)
	{
		if (ci == null)
			return;

		PhotoControlItem control;
		for (ImageInfo imageInfo : ci.getImageInfos())
		{
			if (imageInfo == null)
				continue;
			control = getItem(mDriverId, imageInfo.getImageType());
			if (control != null)
			{
				File image = control.getFile(mContext);
				if (image.exists() && image.length() > 0)
				{
					// Removing the old photo makes the adapter show the type as not yet taken; the
					// result of delete is not checked.
					image.delete();
				}
			}
		}
	}

	public PhotoControlItem getItem(int driverId, String type)
	{
		// First record that matches both driver and type, or null when none exists.
		return mRealm.where(PhotoControlItem.class).equalTo("driverId", driverId).and().equalTo("type", type)
				.findFirst();
	}

	public List<PhotoControlItem> getAllItems()
	{
		// Only records with a non-empty description are listed; the result is a live Realm result
		// tied to mRealm.
		return mRealm.where(PhotoControlItem.class).equalTo("driverId", mDriverId).and().isNotEmpty("typeDesc")
				.findAll();
	}

	public List<PhotoControlItem> getRequestedPhotos()
	{
		if (requestedPhotos == null)
		{
			requestedPhotos = getAllItems();
		}
		return requestedPhotos;
	}

	public PhotocontrolAdapter getAdapter(IPhotocontrol listener)
	{
		// Uses the same list instance as getRequestedPhotos, so both callers see the same items.
		if (requestedPhotos == null)
		{
			requestedPhotos = getAllItems();
		}
		return new PhotocontrolAdapter(listener, requestedPhotos);
	}

	public void correctExif(Context context, PhotoControlItem item)
	{
		try
		{
			File file = item.getFile(context);
			if (file.exists() && file.length() > 0)
			{
				Uri uri;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
					uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
				}
				else
				{
					uri = Uri.fromFile(file);
				}
				InputStream input = context.getContentResolver().openInputStream(uri);

				ExifInterface ei;
				try
				{
					// ExifInterface has a stream constructor only from API 24, so older versions
					// read the tags by path.
					if (Build.VERSION.SDK_INT > 23)
					{
						ei = new ExifInterface(input);
					}
					else
					{
						ei = new ExifInterface(uri.getPath());
					}
				}
				finally
				{
					// The stream is closed even when reading the EXIF data throws.
					if (input != null)
						input.close();
				}

				int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				Bitmap rotatedBitmap = null;
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

				switch (orientation)
				{

					case ExifInterface.ORIENTATION_ROTATE_90:
						rotatedBitmap = rotateImage(bitmap, 90);
						break;

					case ExifInterface.ORIENTATION_ROTATE_180:
						rotatedBitmap = rotateImage(bitmap, 180);
						break;

					case ExifInterface.ORIENTATION_ROTATE_270:
						rotatedBitmap = rotateImage(bitmap, 270);
						break;

					case ExifInterface.ORIENTATION_NORMAL:
					default:
						rotatedBitmap = bitmap;
				}

				// Overwrites the original file in place as a JPEG at quality 100.
				FileOutputStream stream = new FileOutputStream(file);
				rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				stream.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new bitmap rotated by the given degrees and recycles the source, so the caller
	 * must not touch the source afterwards. At 90 or 270 degrees the sides swap; for example
	 * 4000x3000 becomes 3000x4000.
	 */
	private static Bitmap rotateImage(Bitmap source, int angle)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap bmRotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		source.recycle();
		return bmRotated;
	}
}
