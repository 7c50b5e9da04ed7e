/*
 * Lists the photo slots of one photo control in a RecyclerView whose adapter comes from
 * PhotoManager. The adapter is keyed by the driver and photo control ids that getInstance stores
 * in the arguments. While its view exists, the fragment is registered as the host activity's photo
 * listener and redraws the whole list on each madeNewPhoto call. On every resume it resets the
 * action bar title to the photo control label.
 */
package sedi.driverclient.activities.photo_control_activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.dobrimir.driver.R
import sedi.driverclient.SeDiDriverClient

class PhotoListFragment : Fragment(), IPhotoCreateListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_photo_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val iPhotocontrol = requireActivity() as? IPhotocontrol
        // Gives -1 when the key is absent and null when there are no arguments, and both are
        // passed to getAdapter as they are.
        val photoCtrlId =  arguments?.getInt(PHOTOCTRL_ID_KEY, -1)
        val driverId = arguments?.getInt(DRIVER_ID_KEY, -1)

        val adapter = PhotoManager.getInstance().getAdapter(driverId,
            photoCtrlId,
            iPhotocontrol)

        // With a null adapter the list stays unbound and shows nothing.
        if(adapter != null) {
            requireView().findViewById<RecyclerView>(R.id.rv_photos).layoutManager = LinearLayoutManager(requireContext())
            requireView().findViewById<RecyclerView>(R.id.rv_photos).adapter = adapter
        }
        // This is paired with the removal in onDestroyView, because madeNewPhoto calls requireView
        // and needs a live view.
        iPhotocontrol?.setTakePhotoListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (requireActivity() as? IPhotocontrol)?.removeTakePhotoListener(this)
    }

    override fun madeNewPhoto() {
        // Rebinds every row because the callback carries no position.
        requireView().findViewById<RecyclerView>(R.id.rv_photos).adapter?.notifyDataSetChanged()
    }

    companion object {
        private val PHOTOCTRL_ID_KEY = "PHOTOCTRL_ID_KEY"
        private val DRIVER_ID_KEY = "DRIVER_ID_KEY"
        @JvmStatic
        public fun getInstance(driverId : Int, photoCtrlId : Int) = PhotoListFragment().apply {
            val bundle = Bundle()
            bundle.putInt(PHOTOCTRL_ID_KEY, photoCtrlId)
            bundle.putInt(DRIVER_ID_KEY, driverId)
            this.arguments = bundle
        }
    }

    override fun onResume() {
        super.onResume()
        // This undoes any per-photo title the viewer fragment set while it was on top.
        updateTitle()
    }

    private fun updateTitle() {
        (requireActivity() as? AppCompatActivity)?.supportActionBar?.title = SeDiDriverClient.Instance.getString(R.string.PhotoControl)

    }
}
