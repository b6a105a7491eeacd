/*
 * Feeds a ViewPager with fragments and their tab titles, held in two parallel lists. addFragment
 * appends to both lists together, so position i in getItem and getPageTitle refers to the same
 * pair, and the page count is the number of fragments added.
 */
package adapter3;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment, String title) {

        fragments.add(fragment);
        titles.add(title);


    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
