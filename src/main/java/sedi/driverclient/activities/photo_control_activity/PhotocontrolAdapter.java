/*
 * Shows the requested photo-control items in a RecyclerView, one row per item with a thumbnail,
 * the type description and a status icon. Each Holder binds its views when it is created and sets
 * the click behaviour on every bind. With no image file, a click asks the listener to take a
 * photo. With a file that is not uploaded, a click restarts the upload service only after a failed
 * attempt. With an uploaded photo, a click opens a viewer over the whole list through the
 * listener. The list is held by reference, so changes to it need a notify call before the rows
 * refresh.
 */
package sedi.driverclient.activities.photo_control_activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

import ru.dobrimir.driver.R;

import sedi.android.ui.ToastHelper;
import sedi.android.utils.LogUtil;
import sedi.driverclient.activities.photo_control_activity.PhotoControlItem.PhotocontrolStateStatus;

public class PhotocontrolAdapter extends RecyclerView.Adapter<PhotocontrolAdapter.Holder>
{

	/**
	 * The same list object the caller passed; for an adapter from the manager, this is the
	 * manager's requested list.
	 */
	private List<PhotoControlItem> mItems;
	/**
	 * May be null; the take-photo and viewer clicks then do nothing.
	 */
	private IPhotocontrol mPhotoListener;

	public PhotocontrolAdapter(IPhotocontrol listener, List<PhotoControlItem> items)
	{
		mItems = items;
		mPhotoListener = listener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// attachToRoot is false because RecyclerView attaches the row itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photocontrol_item, parent, false);
		return new Holder(v);
	}

	@Override
	public void onBindViewHolder(Holder holder, int position)
	{
		holder.onBindView(mItems.get(position));
	}

	@Override
	public int getItemCount()
	{
		return mItems.size();
	}

	public class Holder extends RecyclerView.ViewHolder
	{

		@BindView(R.id.iv_photo)
		ImageView iv_photo;

		@BindView(R.id.tv_type_name)
		TextView tv_type_name;

		@BindView(R.id.iv_status)
		ImageView iv_status;

		private PhotoControlItem mPhotoControlItem;

		private View mCurrentView;
		private final Unbinder mUnbinder;
		private Context mContext;

		public Holder(View itemView)
		{
			super(itemView);
			mContext = itemView.getContext();
			mCurrentView = itemView;
			this.mUnbinder = ButterKnife.bind(this, mCurrentView);

		}

		public void onBindView(PhotoControlItem item)
		{
			mPhotoControlItem = item;
			File file = item.getFile(mContext);
			// A zero-length file counts as no photo, so an empty capture still offers to take one.
			if (file.exists() && file.length() > 0)
			{
				LogUtil.log(1, "Photo is Exists");
				String uri = Uri.fromFile(file).toString();
				LogUtil.log(1, "Uri : photoUri");
				// Both caches are skipped because the path stays the same when a photo is retaken
				// or recompressed, so every bind reloads from disk.
				Glide.with(mContext).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(iv_photo);
				mCurrentView.setOnClickListener(v -> {
					// For a photo that is not uploaded, only EXCEPTION allows a manual retry;
					// UPLOADING, DONE or UNKNOWN show a wait message.
					if (!item.isUploaded())
					{
						if (isDeniedUpload(item))
						{
							// A null notifyId means the service cancels no notification.
							Intent i = PhotoUploadService.getIntent(mContext, mPhotoControlItem.getType(),
									mPhotoControlItem.getPhotoсontrolId(), null);
							mContext.startService(i);
						}
						else
						{
							ToastHelper.show(R.string.expect_photo_upload_message);
						}
					}
					else if (mPhotoListener != null)
					{
						PhotoViewerActivity viewer = new PhotoViewerActivity();
						// The viewer gets the whole list and opens at this item's type.
						viewer.setItems(mItems);
						viewer.setPhotoType(item.getType());
						mPhotoListener.setFragment(viewer, true);
					}
				});
				iv_status.setVisibility(View.VISIBLE);
				// UNKNOWN maps to a null drawable, so a photo that was never sent shows a visible
				// but empty status view.
				iv_status.setImageDrawable(getDrawable(item.getStatus()));
			}
			else
			{
				// Clears any thumbnail left over from a recycled row.
				Glide.with(mContext).clear(iv_photo);
				iv_status.setVisibility(View.INVISIBLE);
				// Setting a new listener replaces the one from the row's previous binding.
				mCurrentView.setOnClickListener(v ->
				{
					if (mPhotoListener != null)
					{
						mPhotoListener.takePhoto(item);
					}
				});
			}
			tv_type_name.setText(item.getTypeDesc());
		}

		private boolean isDeniedUpload(PhotoControlItem item)
		{
			// True only when the last upload attempt ended in EXCEPTION.
			return item.getStatus().equals(PhotocontrolStateStatus.EXCEPTION);
		}

		private Drawable getDrawable(PhotocontrolStateStatus status)
		{
			switch (status)
			{
				case UNKNOWN:
					return null;
				case UPLOADING:
					return ContextCompat.getDrawable(mContext, R.drawable.ic_cloud_upload);
				case DONE:
					return ContextCompat.getDrawable(mContext, R.drawable.ic_cloud_check);
				case EXCEPTION:
					return ContextCompat.getDrawable(mContext, R.drawable.ic_cloud_outline_off);
			}
			return null;
		}

		@Override
		protected void finalize() throws Throwable
		{
			// Releases the view bindings when the holder is garbage-collected.
			mUnbinder.unbind();
			super.finalize();
		}

		public PhotoControlItem getItem()
		{
			return mPhotoControlItem;
		}
	}
}
