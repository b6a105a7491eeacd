package adapter3;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.r_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that keeps fragments and their tab titles in two parallel lists.
 */
public class SectionsPagerAdapter extends r_2 {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment t(int position) {
        return fragments.get(position);
    }

    @Override
    public int d() {
        return fragments.size();
    }

    /**
     * Fragments and titles must always be added together through this method so an index picks a
     * matching pair.
     */
    public void addFragment(Fragment fragment, String title) {

        fragments.add(fragment);
        titles.add(title);


    }

    @Override
    public CharSequence f(int position) {
        return titles.get(position);
    }
}
