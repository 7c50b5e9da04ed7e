/*
 * Shows photo items as swipeable pages, one ImageViewerFragment each, and keeps the action bar
 * title equal to the current page's type description. Callers must set items before the view is
 * created. They may also set photoType so the pager opens on the first item of that type. The
 * inner adapter maps positions to fresh fragments, and its getItem(String) and getItemPosition
 * methods turn a type into a page index.
 */
package sedi.driverclient.activities.photo_control_activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import ru.dobrimir.driver.R

class PhotoViewerActivity : Fragment() {
    private val layoutResID = R.layout.activity_photo_viewer
    var items : List<PhotoControlItem>? = null
    var photoType : String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutResID, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // items!! throws if items was not set. childFragmentManager makes the page fragments
        // children of this one.
        requireView().findViewById<ViewPager>(R.id.vp_photos).adapter = PhotoViewFragmentPageAdapter(childFragmentManager, items!!)
        requireView().findViewById<ViewPager>(R.id.vp_photos).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    // Titles the action bar from the selected page's item, or with an empty string
                    // when there is no description.
                    val photo = (requireView().findViewById<ViewPager>(R.id.vp_photos)?.adapter as? PhotoViewFragmentPageAdapter)?.photos?.get(
                        position
                    )
                    val title = photo?.typeDesc?:""
                    updateTitle(title
                    )

                }

            }
        )

        // Without photoType the pager stays on page 0 and the title is left as it was until a page
        // is selected.
        if(photoType != null) {
            val photoControlItem =
                (requireView().findViewById<ViewPager>(R.id.vp_photos)?.adapter as PhotoViewFragmentPageAdapter).getItem(
                    photoType!!
                )
            if(photoControlItem != null) {
                // For items [A, B, C] where only C matches photoType, getItemPosition(C) returns 2
                // and the pager opens on the third page.
                requireView().findViewById<ViewPager>(R.id.vp_photos).setCurrentItem(
                    (requireView().findViewById<ViewPager>(R.id.vp_photos).adapter as PhotoViewFragmentPageAdapter).getItemPosition(
                        photoControlItem
                    )
                )
                val title = photoControlItem.typeDesc
                updateTitle(title)
            }
        }

    }

    private fun updateTitle(title : String) {
        (requireActivity() as? AppCompatActivity)?.supportActionBar?.title = title
    }

    inner class PhotoViewFragmentPageAdapter(fm: FragmentManager, var photos : List<PhotoControlItem>) :
        FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Each call creates a new fragment and gives it its item before the pager attaches it,
            // which satisfies the check in ImageViewerFragment.onViewCreated.
            val imageViewerFragment = ImageViewerFragment()
            imageViewerFragment.photoItem = photos[position]
            return imageViewerFragment
        }

        override fun getItemPosition(`object`: Any): Int {
            // For a PhotoControlItem this returns indexOf, which is -1 when the item is absent.
            // Any other object gives 0.
            val index = (`object` as? PhotoControlItem)?.let { this.photos.indexOf(it) } ?: 0
            return index
        }

        override fun getCount(): Int {
            return photos.size
        }
        fun getItem(type : String) : PhotoControlItem? {
            // Returns the first item whose type matches, or null when none does.
            return photos.firstOrNull { it.type == type }
        }
    }
}
