/*
 * Keeps one list of paths that is handed to the pager's adapter. setPhotos refills that list.
 * Before the view exists, setPhotos only stores the start position, which onCreateView then
 * applies. Once the view exists, setPhotos also refreshes the adapter and moves to the requested
 * item.
 */
package com.pelriTro.android.gtaMyTestPrep.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import adapter3.PhotoPagerAdapter;

import java.util.ArrayList;

/**
 * Full-screen pager over a list of photo paths (CustomPhotoPagerActivity, FullScreenPreviewWithDeleteActivity).
 * The hosting screen edits the list that getPaths/getPhotos return and then refreshes the pager's adapter.
 */
public class ImagePagerFragment extends Fragment {
    /**
     * Final and only ever cleared and refilled, so it stays the same list object that was handed
     * to the adapter.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private ViewPager viewPager;
    private int startItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new ViewPager(requireContext());
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new PhotoPagerAdapter(requireContext(), paths));
        viewPager.setCurrentItem(startItem);
        return viewPager;
    }

    /** Shows the photos, starting at currentItem. */
    public void setPhotos(ArrayList<String> photos, int currentItem) {
        paths.clear();
        // A null list leaves the pager empty.
        if (photos != null)
            paths.addAll(photos);
        startItem = currentItem;
        if (viewPager != null) {
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(currentItem);
        }
    }

    /**
     * Returns the live list, not a copy; after editing it, call notifyDataSetChanged on the
     * pager's adapter. getPhotos returns the same list.
     */
    public ArrayList<String> getPaths() {
        return paths;
    }

    public ArrayList<String> getPhotos() {
        return paths;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Requires the view to have been created; getCurrentPosition has the same requirement.
     */
    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }
}
