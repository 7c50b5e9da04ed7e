/*
 * Holds one requested photo-control record stored by Realm: the driver id, the photo type and its
 * description, the creation time, the upload flag and the status. Every public getter and setter
 * reads and writes through the realmGet$/realmSet$ pairs at the bottom, which on a plain instance
 * touch the fields directly. The image file name is built once from the driver id and the type,
 * and getFile places it under the app's external DCIM directory, so the same driver and type
 * always map to the same path. Status is kept as the enum constant's name string and parsed back
 * on read.
 */
package sedi.driverclient.activities.photo_control_activity;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.sedi_driverclient_activities_photo_control_activity_PhotoControlItemRealmProxyInterface;

import java.io.File;

public class PhotoControlItem extends RealmObject
		implements sedi_driverclient_activities_photo_control_activity_PhotoControlItemRealmProxyInterface
{
	/**
	 * Upload states shown in the list; UNKNOWN is what getStatus reports while no status text has
	 * been stored.
	 */
	enum PhotocontrolStateStatus
	{
		UPLOADING, EXCEPTION, DONE, UNKNOWN;
	}

	/**
	 * Milliseconds as passed to setDate; the manager fills it with System.currentTimeMillis() when
	 * the record is created.
	 */
	private long dateTime;
	private int driverId;
	private String fileName;
	private String typeDesc;
	private int photocontrolId;
	/**
	 * Name of a PhotocontrolStateStatus constant, or null until setStatus is first called.
	 */
	private String status;
	private String type;
	private boolean uploaded;

	public PhotoControlItem()
	{
		// A managed proxy instance needs its Realm object context attached before any accessor
		// runs; a plain instance skips this.
		if (this instanceof RealmObjectProxy)
		{
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	public PhotoControlItem(int driverId, long date, String type, String typeDescription, int photoserId)
	{
		if (this instanceof RealmObjectProxy)
		{
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		setDriverId(driverId);
		setDate(date);
		setType(type);
		setTypeDesc(typeDescription);
		setPhotoсontrolId(photoserId);
		// Example: driver 42 and type "front" give "IMG_42_front.jpg". The name has no timestamp,
		// so a new photo of the same type replaces the old file.
		setFileName(String.format("IMG_%d_%s.jpg", driverId, type));
	}

	public boolean isUploaded()
	{
		return realmGet$uploaded();
	}

	public void setUploaded(boolean uploaded)
	{
		realmSet$uploaded(uploaded);
	}

	public int getDriverId()
	{
		return realmGet$driverId();
	}

	public long getDateTime(){
		return realmGet$dateTime();
	}

	private void setDriverId(int driverId)
	{
		realmSet$driverId(driverId);
	}

	private String getFileName()
	{
		return realmGet$fileName();
	}

	private void setFileName(String filename)
	{
		realmSet$fileName(filename);
	}

	public String getTypeDesc()
	{
		return realmGet$typeDesc();
	}

	public File getFile(Context context)
	{
		// If getExternalFilesDir returns null, File treats the parent as absent and the bare name
		// is used as a relative path.
		File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
		File file = new File(storageDir, getFileName());

		return file;
	}

	public void setDate(long date)
	{
		realmSet$dateTime(date);
	}

	public int getPhotoсontrolId()
	{
		return realmGet$photocontrolId();
	}

	private void setPhotoсontrolId(int photocontrolId)
	{
		realmSet$photocontrolId(photocontrolId);
	}

	public String getType()
	{
		return realmGet$type();
	}

	private void setType(String type)
	{
		realmSet$type(type);
	}

	public PhotocontrolStateStatus getStatus()
	{
		// Null or empty stored text maps to UNKNOWN; any other text must match a constant name
		// exactly, or valueOf throws IllegalArgumentException.
		return TextUtils.isEmpty(realmGet$status()) ? PhotocontrolStateStatus.UNKNOWN : PhotocontrolStateStatus
				.valueOf(realmGet$status());
	}

	public void setStatus(PhotocontrolStateStatus status)
	{
		// Stores the constant's name so that getStatus can parse it back; a null status throws
		// NullPointerException here.
		realmSet$status(status.name());
	}

	private void setTypeDesc(String typeDescription)
	{
		realmSet$typeDesc(typeDescription);
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(PhotoControlItem.class.getSimpleName());
		builder.append(":").append("\n");
		// Reads file name and status straight from the accessors, so the status appears as the raw
		// stored string, possibly null, rather than the UNKNOWN fallback.
		builder.append("Filename: ").append(realmGet$fileName()).append("\n");
		builder.append("TypeDesc: ").append(getTypeDesc()).append("\n");
		builder.append("Status: ").append(realmGet$status());
		return builder.toString();
	}

	@Override
	public long realmGet$dateTime()
	{
		return dateTime;
	}

	@Override
	public int realmGet$driverId()
	{
		return driverId;
	}

	@Override
	public String realmGet$fileName()
	{
		return fileName;
	}

	@Override
	public int realmGet$photocontrolId()
	{
		return photocontrolId;
	}

	@Override
	public String realmGet$status()
	{
		return status;
	}

	@Override
	public String realmGet$type()
	{
		return type;
	}

	@Override
	public String realmGet$typeDesc()
	{
		return typeDesc;
	}

	@Override
	public boolean realmGet$uploaded()
	{
		return uploaded;
	}

	@Override
	public void realmSet$dateTime(long value)
	{
		dateTime = value;
	}

	@Override
	public void realmSet$driverId(int value)
	{
		this.driverId = value;
	}

	@Override
	public void realmSet$fileName(String value)
	{
		fileName = value;
	}

	@Override
	public void realmSet$photocontrolId(int value)
	{
		this.photocontrolId = value;
	}

	@Override
	public void realmSet$status(String value)
	{
		this.status = value;
	}

	@Override
	public void realmSet$type(String value)
	{
		this.type = value;
	}

	@Override
	public void realmSet$typeDesc(String value)
	{
		this.typeDesc = value;		
	}

	@Override
	public void realmSet$uploaded(boolean value)
	{
		this.uploaded = value;
	}
}
