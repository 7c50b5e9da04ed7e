/*
 * Keeps two parallel lists, the pages and their tab titles, and the pager reads the count, the
 * fragment and the title by the same position.
 */
package sedi.driverclient.activities.driver_profile_activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the driver profile, each with the title its tab shows.
 */
public class DriverProfilePageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mPages = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public DriverProfilePageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Both lists grow in one call, so they stay the same length and a position indexes both; the
     * notification lets an attached pager show the new tab.
     */
    public void addPage(String title, Fragment fragment) {
        mTitles.add(title);
        mPages.add(fragment);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException from the list.
        return mPages.get(position);
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
