/*
 * Feeds the view pager from two parallel lists that callers fill. getCount uses only fragmentList
 * and getPageTitle reads fragmentTitleList at the same position, so the title list must be at
 * least as long or a title lookup throws IndexOutOfBoundsException.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tabs: one page per entry of fragmentList, titled by the same index of
 * fragmentTitleList.
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter {

    public final List<Fragment> fragmentList = new ArrayList<>();
    public final List<String> fragmentTitleList = new ArrayList<>();

    public MainPagerAdapter(FragmentManager manager) {
        // Only the page on screen reaches RESUMED; the pages beside it stop at STARTED.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored fragment; the state adapter may destroy it off screen and ask again
        // later.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitleList.get(position);
    }
}
