/*
 * Pages a list of fragments in insertion order, keeping a parallel entry list that pairs each page
 * with its item and that item's index in the caller's list. addFragment appends to both lists
 * together, so index k in one always matches index k in the other, and getCount and getEntry rely
 * on that.
 */
package com.pelriTro.android.gtaMyTestPrep.vocket;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

class VocketPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment>  fragments = new ArrayList<>();
    private final List<PageEntry> entries   = new ArrayList<>();

    VocketPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    private PageEntry createEntry(int position, VocketItem entry) {
        PageEntry pageEntry = new PageEntry();
        pageEntry.setPosition(position);
        pageEntry.setVocket(entry);
        return pageEntry;
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.entries.get(position).getVocket().getTitle();
    }

    /**
     * Returns the stored instance rather than creating one, so repeated calls give the same
     * fragment for a page.
     */
    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public void addFragment(Fragment fragment, int position, VocketItem entry) {
        this.fragments.add(fragment);
        // position is the caller's list index, which can differ from this page's index when header
        // rows were skipped.
        this.entries.add(this.createEntry(position, entry));
    }

    public PageEntry getEntry(int position) {
        return this.entries.get(position);
    }

    int entryCount() {
        return this.entries.size();
    }

    static class PageEntry {
        private VocketItem vocket;
        private int        position;

        public VocketItem getVocket() {
            return this.vocket;
        }

        public void setVocket(VocketItem entry) {
            this.vocket = entry;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
