/*
 * Shows one photo file full-size, or an empty-state prompt with a take-photo button when the file
 * is missing or empty. photoItem must be assigned before the view is created, and initView picks a
 * branch from the file on disk. In the empty branch the fragment registers itself with the host
 * activity, if that activity implements IPhotocontrol, so a later madeNewPhoto call reruns
 * initView and can switch to the image branch. onDestroyView unregisters it.
 */
package sedi.driverclient.activities.photo_control_activity

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import ru.dobrimir.driver.R

class ImageViewerFragment : Fragment(), IPhotoCreateListener {
    /**
     * Rebuilds the view from the current file, so it needs a live view because initView uses
     * requireView.
     */
    override fun madeNewPhoto() {
        initView()
    }

    var photoItem: PhotoControlItem? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_image_viewer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pager adapter assigns photoItem before attaching the fragment, so a null here means
        // the item was never assigned.
        if(photoItem == null) throw RuntimeException("Photo item is NULL, set photoItem for fix this")
        initView()
    }

    private fun initView() {
        val photoFile = photoItem?.getFile(requireContext())
        // A zero-length file counts as no photo, so a file that exists but is empty still shows
        // the prompt.
        if(photoFile?.exists() == true && photoFile.length() > 0){
            val emptyMessageLayout = requireView().findViewById<LinearLayout>(R.id.ll_empty_photo)
            emptyMessageLayout.visibility = View.GONE
            val imageView = requireView().findViewById<ImageView>(R.id.iv_image)
            imageView.visibility = View.VISIBLE
            val uriString = Uri.fromFile(photoFile).toString()


            // Both caches are skipped so a photo rewritten at the same path is read again instead
            // of showing an earlier cached image.
            Glide.with(this)
                .load(uriString)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(requireView().findViewById(R.id.iv_image))
        }else{
            val emptyMessageLayout = requireView().findViewById<LinearLayout>(R.id.ll_empty_photo)
            emptyMessageLayout.visibility = View.VISIBLE
            val imageView = requireView().findViewById<ImageView>(R.id.iv_image)
            imageView.visibility = View.GONE
            // A null item or description gives an empty string, which leaves the type slot of the
            // message blank.
            val typeDesc = photoItem?.typeDesc?:""

            val textView = requireView().findViewById<TextView>(R.id.tv_message)
            textView.text = getString(R.string.load_photo_message_format, typeDesc.toUpperCase())

            (requireActivity() as? IPhotocontrol)?.setTakePhotoListener(this)
            requireView().findViewById<Button>(R.id.btn_take_photo).setOnClickListener {
                (requireActivity() as? IPhotocontrol)?.takePhoto(this.photoItem)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (requireActivity() as? IPhotocontrol)?.removeTakePhotoListener(this)
    }
}
