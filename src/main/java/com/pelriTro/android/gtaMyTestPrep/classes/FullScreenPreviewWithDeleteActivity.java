/*
 * Shows image paths passed in the launching intent in a pager fragment, lets the user delete the
 * current image, and hands the remaining list back to the caller. onCreate reads "photos" and
 * "current_item", gives them to ImagePagerFragment and keeps the action bar title in step with the
 * pager. The delete item removes the current photo straight away while more than one remains, but
 * asks for confirmation when it is the last one and then leaves the screen. onBackPressed is
 * reached from the up button, the done item, a confirmed deletion and the back key, and returns
 * the list under "SELECTED_PHOTOS" with RESULT_OK.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.fragments.ImagePagerFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Preview photos in full screen mode with a delete option menu.
 */
public class FullScreenPreviewWithDeleteActivity extends AppCompatActivity {


    /**
     * Holds the photo list and the pager; every delete and title update goes through it, so it
     * must be assigned in onCreate before the menu can be used.
     */
    private ImagePagerFragment pagerFragment;
    /**
     * Cached in onCreate so updateTitle can set the title without looking the action bar up again.
     */
    private ActionBar actionBar;

    /**
     * Deletes the image, updates the pager and leaves the screen.
     * @param pos       the image index in image list.
     * @param dialog    the dialog which is alert the delete action.
     * @param which     which item is selected in the dialog.
     */
    private void deleteImageAt(final int pos, DialogInterface dialog, int which) {
        dialog.dismiss();
        // pos was captured when the menu item was tapped, before the dialog opened.
        pagerFragment.getPhotos().remove(pos);

        // The adapter is told that the list changed, so the pager drops the removed page before
        // the screen closes.
        Objects.requireNonNull(pagerFragment.getViewPager().getAdapter()).notifyDataSetChanged();
        onBackPressed();
    }

    /**
     * Dismiss the dialog
     * @param dialog    the dialog which is alert the delete action.
     * @param which     which item is selected in the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {

        dialog.dismiss();
    }

    /**
     * Updates the title with the index of the current photo and the photo count.
     */
    public void updateTitle() {
        // The pager index starts at zero, so adding one makes the first of three photos pass 1 and
        // 3 as the format arguments.
        actionBar.setTitle(getString(R.string.picker_image_index, pagerFragment.
                getViewPager().getCurrentItem() + 1, pagerFragment.getPhotos().size()));
    }


    @Override
    public void onBackPressed() {

        Intent data = new Intent();

       // The fragment's current list is sent, so it reflects every deletion made on this screen.
       data.putExtra("SELECTED_PHOTOS", pagerFragment.getPhotos());

       data.putExtra("completed", true);
       // The result is set before finishing so that the caller receives it.
       setResult(RESULT_OK, data);
       this.finish();
       super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_preview_with_delete);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        // Falls back to the first photo when the extra is missing.
        int currentItem = getIntent().getIntExtra("current_item", 0);
        ArrayList<String> pathList = getIntent().getStringArrayListExtra("photos");

        pagerFragment = (ImagePagerFragment)getSupportFragmentManager().findFragmentById(R.id.photoPagerFragment);

        Objects.requireNonNull(pagerFragment).setPhotos(pathList,currentItem);

        updateTitle();

        // The title is refreshed on every scroll callback, so it changes during a swipe and not
        // only after the swipe ends.
        pagerFragment.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                updateTitle();


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.full_screen_preview_with_delete_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_ok) {
            // The position is read before any removal, so both branches act on the photo now on
            // screen.
            final int current = pagerFragment.getCurrentPosition();
            // The snackbar is built first but shown only in the branch where several photos
            // remain.
            Snackbar snackbar = Snackbar.make(pagerFragment.requireView(), R.string.picker_deleted_a_photo, Snackbar.LENGTH_LONG);
            // Deleting the last photo, or acting on an empty list, needs confirmation, and a
            // confirmed delete then leaves the screen.
            if (pagerFragment.getPhotos().size() <= 1) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.picker_confirm_to_delete)
                        .setPositiveButton(R.string.picker_yes, (DialogInterface dialog, int which) -> FullScreenPreviewWithDeleteActivity.this.deleteImageAt(current, dialog, which))
                        .setNegativeButton(R.string.picker_cancel, (DialogInterface dialog, int which) -> FullScreenPreviewWithDeleteActivity.dismissDialog(dialog, which)).show();
            } else {
                snackbar.show();
                // With more than one photo, the removal happens at once and the user stays on this
                // screen.
                pagerFragment.getPhotos().remove(current);
                Objects.requireNonNull(pagerFragment.getViewPager().getAdapter()).notifyDataSetChanged();
            }
        } else if (item.getItemId() == R.id.action_done) {
            onBackPressed();
        }
        // Returns true for every item, so the superclass handler is never called from here.
        return true;
    }
}
