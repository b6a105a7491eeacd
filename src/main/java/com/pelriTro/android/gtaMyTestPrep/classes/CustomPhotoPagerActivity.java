/*
 * Shows a list of image paths in a swipeable pager where the user can delete the current image,
 * replace it with a cropped or edited copy, or submit the whole set. The paths and start page come
 * from the launching Intent and go to the ImagePagerFragment. Delete and edit change that
 * fragment's path list in place and then call notifyDataSetChanged. Every route through
 * onBackPressed (back, up, submit, last-image delete) returns the current list under
 * SELECTED_PHOTOS, and the submitted flag decides whether the result code is RESULT_OK or
 * RESULT_CANCELED.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.crop_and_edit.CropEditFragment;
import com.pelriTro.android.gtaMyTestPrep.fragments.ImagePagerFragment;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Objects;

public class CustomPhotoPagerActivity extends AppCompatActivity {

    /**
     * Pager fragment from the layout; its getPaths() list is the single list that delete, edit,
     * the title counter and the returned result all read or change.
     */
    private ImagePagerFragment pagerFragment;
    private ActionBar actionBar;
    /**
     * Set only in onSubmitConfirmed right before onBackPressed, so RESULT_OK is returned only
     * after the user confirms the submit dialog.
     */
    boolean submitted = false;
    /**
     * Filled from the upload_credits extra; getStringExtra leaves it null when that extra is
     * absent.
     */
    String uploadCredits = "";
    /**
     * Compared with "0" in the submit dialog; it is replaced by the "barcode" extra, and a launch
     * without that extra keeps this default.
     */
    private String barcode = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_photo_pager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        // Fails at once with a NullPointerException if the layout's toolbar did not give an action
        // bar, rather than later in updateCounter.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        // A launch without current_item opens the first page.
        final int currentItem = getIntent().getIntExtra("current_item", 0);
        // Null when the launching Intent has no photos extra.
        final ArrayList<String> images = getIntent().getStringArrayListExtra("photos");
        uploadCredits = getIntent().getStringExtra("upload_credits");
        barcode = Objects.toString(getIntent().getStringExtra("barcode"), barcode);
        pagerFragment = (ImagePagerFragment) getSupportFragmentManager().findFragmentById(R.id.photoPagerFragment);

        Objects.requireNonNull(pagerFragment);
        pagerFragment.setPhotos(images, currentItem);
        // The counter is set once here because the listener below only updates it while pages
        // scroll.
        updateCounter();

        pagerFragment.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {}

            // Fires many times during a swipe, so the title tracks getCurrentItem as soon as it
            // changes; the other two callbacks do nothing.
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateCounter();
            }

            public void onPageSelected(int position) {}
        });
    }

    public void updateCounter() {
        // The position is shown 1-based over the path count; on the third of five images
        // picker_image_index gets 3 and 5.
        actionBar.setTitle(getString(R.string.picker_image_index, pagerFragment.getViewPager().getCurrentItem() + 1, pagerFragment.getPaths().size()));
    }

    @Override
    public void onBackPressed() {
        CommonUtil.log(CommonUtil.LogLevel.e,"CPPA", submitted+"");
        // Both branches attach the same path list; only the result code differs.
        if (submitted) {
            Intent intent = new Intent();
            intent.putExtra("SELECTED_PHOTOS", pagerFragment.getPaths());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            CommonUtil.log(CommonUtil.LogLevel.e,"CPPA", "RESULT_CANCELED ");
            Intent intent = new Intent();
            intent.putExtra("SELECTED_PHOTOS", pagerFragment.getPaths());
            setResult(RESULT_CANCELED, intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater()
                .inflate(R.menu.custom_photo_pager_manu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_ok);
        SpannableString s = new SpannableString(menuItem.getTitle());
        // A RelativeSizeSpan of 2 over the whole title draws the OK item's text at double size.
        s.setSpan(new RelativeSizeSpan(2f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(s);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_ok) {
            // With barcode "0" and 4 paths the message reads "Total submitted sheet(s) are 4.
            // Please ensure that sheets are clear and readable."; any other barcode drops the
            // count.
            String message = barcode.equalsIgnoreCase("0")? "Total submitted sheet(s) are " + pagerFragment.getPaths().size() + ". Please ensure that sheets are clear and readable." : "Please ensure that sheets are clear and readable.";
            // show() comes before findViewById because the dialog's message TextView exists only
            // once the dialog is shown; it is then left-aligned with extra line spacing.
            TextView textView = ((TextView) new AlertDialog.Builder(this).setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Submit", (dialog, which) -> onSubmitConfirmed(dialog, which))
                    .setNegativeButton("Back", null)
                    .show()
                    .findViewById(android.R.id.message));
            textView.setGravity(Gravity.LEFT);
            textView.setLineSpacing(2f, 1.1f);
        } else if (item.getItemId() == R.id.action_delete) {
            // Captured now so a confirmed delete removes the page that was current when delete was
            // tapped.
            final int index = pagerFragment.getCurrentItem();
            final Snackbar snackbar = Snackbar.make(pagerFragment.requireView(), R.string.picker_deleted_a_photo, Snackbar.LENGTH_LONG);

            // Deleting the last remaining image needs confirmation, and confirming it also leaves
            // the screen.
            if(pagerFragment.getPaths().size() <= 1) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.picker_confirm_to_delete)
                        .setPositiveButton(R.string.picker_yes, (dialog, which) -> onDeleteConfirmed(index, dialog, which))
                        .setNegativeButton(R.string.picker_cancel, (dialog, which) -> onDeleteCancelled(dialog, which))
                        .show();
            } else {
                // With two or more paths the removal is immediate and the snackbar only reports
                // it; it has no undo action.
                snackbar.show();
                pagerFragment.getPaths().remove(index);
                Objects.requireNonNull(pagerFragment.getViewPager().getAdapter())
                        .notifyDataSetChanged();
            }
        } else if (item.getItemId() == R.id.image_edit) {
            // The editor opens as a dialog fragment on the current image's path and reports the
            // new path to onImageEdited.
            final CropEditFragment editor = CropEditFragment.newInstance();
            editor.setOnEditListener(this::onImageEdited);
            editor.setImagePath(pagerFragment.getPaths().get(pagerFragment.getCurrentItem()));
            editor.show(getSupportFragmentManager(), "TAG");
        }

        return true;
    }

    private void onSubmitConfirmed(final DialogInterface dialog, final int which) {
        submitted = true;
        onBackPressed();
    }
    /**
     * Removes the path, redraws the pager, then goes back; unless submit already set submitted,
     * the caller gets RESULT_CANCELED with the list now empty.
     */
    private void onDeleteConfirmed(final int index, final DialogInterface dialog, final int which) {
        dialog.dismiss();
        pagerFragment.getPaths().remove(index);
        Objects.requireNonNull(pagerFragment.getViewPager().getAdapter())
                .notifyDataSetChanged();
        onBackPressed();
    }

    private static void onDeleteCancelled(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    private void onImageEdited(final String updatePath) {
        // The returned path replaces whatever entry sits at the pager's current position when the
        // callback arrives.
        int index = pagerFragment.getCurrentItem();
        pagerFragment.getPaths().set(
                index,
                updatePath
        );

        Objects.requireNonNull(pagerFragment.getViewPager().getAdapter())
                .notifyDataSetChanged();
    }
}
