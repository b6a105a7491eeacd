/*
 * Supplies a ViewPager2 with fragments kept in a list: addFragment appends in order,
 * createFragment returns the stored instance at a position, and getItemCount is the list size, so
 * page i is the i-th fragment added.
 */
package dashboard;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentStateAdapter {

    List<Fragment> fragments = new ArrayList<>();

    public FragmentListAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);

    }

    public void addFragment(Fragment f){

        fragments.add(f);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

}
