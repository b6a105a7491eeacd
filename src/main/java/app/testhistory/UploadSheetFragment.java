/*
 * Collects a subjective test's answer-sheet photos in one grid adapter, saves them as temp sheets
 * each time the tab pauses, and hands them to an upload dialog after the user reviews them. Photos
 * arrive from three places: camera results, gallery picks copied into files, and the reviewed
 * list. All of them pass through addSheet, which numbers each sheet by its place in the grid and
 * stamps it with the current lot id. sheets() reads the adapter, so grid order is the order that
 * is saved, reviewed and uploaded. The SHEET_RESULT receiver is registered only from onResume to
 * onPause, so single-sheet re-upload results show only while the tab is in front.
 */
package app.testhistory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.backgroundservices.BackgroundSheetUploading;
import com.pelriTro.android.gtaMyTestPrep.camera.CameraActivity;
import com.pelriTro.android.gtaMyTestPrep.classes.CustomPhotoPagerActivity;
import com.pelriTro.android.gtaMyTestPrep.classes.TestPhasesTabs;
import com.pelriTro.android.gtaMyTestPrep.dragdrop.DNDGridView;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import adapter3.UploadImageAdapter;
import app.testdata.TestDatabase;
import broadcast.BroadcastActions;
import model.TestAnalytics;
import model.TestSheet;
import prefs.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Upload tab of TestPhasesTabs: the answer sheets of a subjective test (argument "data", a TestAnalytics).
 * Sheets are photographed (CameraActivity) or picked from the gallery and shown in a grid, kept as the
 * test's temp sheets until they are uploaded; Upload lets the user review them (CustomPhotoPagerActivity)
 * and then sends them one by one with progress (UploadDialogFragment), after which the paper lot id the
 * server gave is the tab's lot id. A sheet replaced after the upload is sent again by
 * BackgroundSheetUploading, whose result comes back as the SHEET_RESULT broadcast.
 */
public class UploadSheetFragment extends Fragment implements View.OnClickListener, UploadImageAdapter.UploadListener {
    /**
     * Each onActivityResult branch is chosen by one of these codes, so they must stay distinct.
     */
    static final int TAKE_PHOTOS = 211, REVIEW_SHEETS = 213, PICK_PHOTOS = 214, REPLACE_SHEET = 215;

    /**
     * Comes from the "data" argument in onCreateView and supplies the test id, order id and lot
     * for every sheet.
     */
    TestAnalytics test;
    String userId;
    TestDatabase database;
    UploadImageAdapter adapter;
    TextView statusText;
    UploadDialogFragment uploadDialog;
    /**
     * Grid index of the sheet being replaced; onUpdateRequested sets it before opening the camera
     * and the REPLACE_SHEET result reads it.
     */
    int replacePosition;

    final BroadcastReceiver sheetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Upload status "1" counts as success; any other value is reported as a failure in the
            // status line.
            TestSheet sheet = (TestSheet) intent.getSerializableExtra("data");
            statusText.setText("1".equals(sheet.getUploadStatus()) ? "Sheet " + sheet.getSheetNo() + " is uploaded again."
                    : "Sheet " + sheet.getSheetNo() + " could not be uploaded. Please try again.");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_sheet_tab, container, false);
        // requireArguments throws when the fragment has no arguments, so the host must always pass
        // the TestAnalytics under "data".
        test = (TestAnalytics) requireArguments().getSerializable("data");
        userId = PrefsHelper.getString(requireContext(), "user_id");
        database = CommonUtil.getDatabase(requireContext());
        statusText = view.findViewById(R.id.upload_status);
        adapter = new UploadImageAdapter(requireContext(), R.layout.upload_grid_item, true);
        adapter.setListener(this);
        ((DNDGridView) view.findViewById(R.id.sheet_grid)).setAdapter(adapter);
        // the lot the tab opened on is checked and takes no more sheets: forgetting it (and its kept grid) starts the next lot from sheet 1
        if ("Result Available".equalsIgnoreCase(PrefsHelper.getString(requireContext(), "tab_phase")) && lotId().equals(test.getLotId()))
            database.deleteSubjectiveTest(test.getTestId(), userId);
        // Reloads what onPause saved, so photos survive leaving the tab; the saved order becomes
        // the grid order, and null means nothing was saved.
        List<TestSheet> saved = database.getTempSheets(test.getTestId(), userId);
        if (saved != null)
            for (TestSheet sheet : saved)
                adapter.addImage(sheet);
        view.findViewById(R.id.take_photos).setOnClickListener(this);
        view.findViewById(R.id.pick_photos).setOnClickListener(this);
        view.findViewById(R.id.upload_sheets).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(BroadcastActions.SHEET_RESULT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Paired with the unregister in onPause; results broadcast while the tab is paused are not
        // shown.
        requireContext().registerReceiver(sheetReceiver, filter);
    }

    @Override
    public void onPause() {
        requireContext().unregisterReceiver(sheetReceiver);
        // The grid is written back on every pause, and onCreateView reads this on the next visit.
        database.saveSubjectiveTempSheets(test.getTestId(), userId, sheets());
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.take_photos) {
            // Passes the number of sheets already in the grid as "count", e.g. 3 when three photos
            // are shown.
            startActivityForResult(new Intent(getActivity(), CameraActivity.class).putExtra("count", adapter.getCount()), TAKE_PHOTOS);
        } else if (view.getId() == R.id.pick_photos) {
            // EXTRA_ALLOW_MULTIPLE lets the gallery return several images as ClipData; a single
            // pick may come back only through getData, which onActivityResult also handles.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, PICK_PHOTOS);
        } else if (adapter.getCount() == 0) {
            CommonUtil.showToast(getActivity(), "Please add the photos of your answer sheets first.");
        } else {
            // The review screen gets image paths in grid order and opens on the first one;
            // upload_credits is read from the host tabs activity and sent as text.
            ArrayList<String> photos = new ArrayList<>();
            for (TestSheet sheet : sheets())
                photos.add(sheet.getImagePath());
            Intent review = new Intent(getActivity(), CustomPhotoPagerActivity.class).putExtra("photos", photos)
                    .putExtra("current_item", 0).putExtra("barcode", "0")
                    .putExtra("upload_credits", "" + ((TestPhasesTabs) requireActivity()).uploadCredits);
            startActivityForResult(review, REVIEW_SHEETS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a missing intent leaves the grid unchanged.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
        if (requestCode == TAKE_PHOTOS && photos != null) {
            for (String path : photos)
                addSheet(path);
        } else if (requestCode == PICK_PHOTOS) {
            ClipData clip = data.getClipData();
            // The null check inside the loop condition makes a missing ClipData skip the loop;
            // each picked image is copied to a file and added in pick order.
            for (int i = 0; clip != null && i < clip.getItemCount(); i++)
                addSheet(copyToFile(clip.getItemAt(i).getUri()));
            if (clip == null && data.getData() != null)
                addSheet(copyToFile(data.getData()));
        } else if (requestCode == REPLACE_SHEET && photos != null && !photos.isEmpty()) {
            // Only the image path changes, so the replaced sheet keeps its number and lot.
            TestSheet sheet = adapter.getItem(replacePosition);
            sheet.setImagePath(photos.get(0));
            adapter.notifyDataSetChanged();
            // Only a sheet already recorded as uploaded is sent again right away; any other sheet
            // goes out with the next full upload.
            if (database.hasSheetUploaded(sheet.getTestId(), sheet.getUserId(), sheet.getSheetNo())) {
                requireContext().startService(new Intent(getActivity(), BackgroundSheetUploading.class)
                        .putExtra("operation", "upload_single_sheet").putExtra("data", sheet));
                statusText.setText("Uploading sheet " + sheet.getSheetNo() + " again...");
            }
        } else if (requestCode == REVIEW_SHEETS && photos != null) {
            // The reviewed list replaces the grid and addSheet renumbers from 1; e.g. four sheets
            // with one deleted in review come back as sheets 1, 2 and 3, and the upload then
            // starts.
            adapter.clearImages();
            for (String path : photos)
                addSheet(path);
            uploadSheets();
        }
    }

    /** Records the sheets for the upload and shows the upload dialog, which sends those not yet sent. */
    void uploadSheets() {
        ArrayList<TestSheet> sheets = sheets();
        // Creates at most one subjective_test row per user and test, with the current lot ("0" if
        // the server has given none) and proceeded "0".
        if (!database.hasSubjectiveTest(userId, test.getTestId())) {
            ContentValues values = new ContentValues();
            values.put("test_id", test.getTestId());
            values.put("user_id", userId);
            values.put("lot_id", lotId());
            values.put("proceeded", "0");
            database.insertRow("subjective_test", values);
        }
        // A sheet that hasSheetUploaded already reports for this test, user and number is not
        // inserted again, so repeating an upload adds no duplicate rows.
        for (TestSheet sheet : sheets)
            if (!database.hasSheetUploaded(sheet.getTestId(), userId, sheet.getSheetNo()))
                database.insertTestsSheet(sheet);
        Bundle args = new Bundle();
        args.putString("barcode", "0");
        args.putSerializable("data", sheets);
        uploadDialog = new UploadDialogFragment();
        uploadDialog.setArguments(args);
        // When the dialog reports it is finished, onUploadFinished runs.
        uploadDialog.setDismissListener(this::onUploadFinished);
        uploadDialog.show(getChildFragmentManager(), "upload_sheets");
    }

    void onUploadFinished() {
        uploadDialog.dismiss();
        // The lot is read again from the database, so it reflects what the server assigned during
        // the upload; e.g. "12" is stored as the int 12.
        String lotId = lotId();
        if (!lotId.isEmpty())
            PrefsHelper.putInt(requireContext(), "tab_lot_id", Integer.parseInt(lotId));
        statusText.setText("Your answer sheets are uploaded.");
        ((TestPhasesTabs) requireActivity()).selectTab(2);
    }

    /** The paper lot of this test's sheets: the one the server gave, else "0", which has the server open a new lot. */
    String lotId() {
        String lotId = database.getSubjectiveLotId(test.getTestId(), userId);
        return lotId == null || lotId.isEmpty() ? "0" : lotId;
    }

    /**
     * A null path, such as a failed gallery copy, adds nothing.
     */
    void addSheet(String path) {
        if (path == null)
            return;
        TestSheet sheet = new TestSheet();
        sheet.setTestId(test.getTestId());
        sheet.setUserId(userId);
        sheet.setOrderId(test.getOrderId());
        sheet.setProductId(PrefsHelper.getString(requireContext(), "product_id"));
        sheet.setPaperLotId(lotId());
        // The number is the grid size plus one, e.g. "3" when two sheets are shown; numbers match
        // positions only because sheets are appended.
        sheet.setSheetNo(String.valueOf(adapter.getCount() + 1));
        sheet.setImagePath(path);
        sheet.setUploaded("0");
        sheet.setProceeded("0");
        adapter.addImage(sheet);
    }

    /**
     * Builds a new list in adapter order on each call, so callers can keep it while the grid
     * changes.
     */
    ArrayList<TestSheet> sheets() {
        ArrayList<TestSheet> sheets = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            sheets.add(adapter.getItem(i));
        return sheets;
    }

    /** A picked photo as a file beside the camera's (the upload sends files). */
    String copyToFile(Uri uri) {
        // The folder sits under the app's external directory; mkdirs is harmless when it already
        // exists, and nanoTime names keep copies from overwriting each other.
        File folder = new File(CommonUtil.getExternalDirPath(requireContext()) + "/camtest");
        folder.mkdirs();
        File file = new File(folder, System.nanoTime() + ".jpg");
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int read; (read = in.read(buffer)) != -1; )
                out.write(buffer, 0, read);
            return file.getAbsolutePath();
        } catch (Exception e) {
            CommonUtil.showToast(getActivity(), "This photo could not be added.");
            return null;
        }
    }

    @Override
    public void onUpdateRequested(int position) {
        replacePosition = position;
        // Passes one fewer than the grid size, the number of sheets other than the one being
        // replaced.
        startActivityForResult(new Intent(getActivity(), CameraActivity.class).putExtra("count", adapter.getCount() - 1), REPLACE_SHEET);
    }

    @Override
    public void onAllImagesRemoved() {
        // Saves an empty temp list at once, so an emptied grid does not come back on the next
        // visit.
        database.saveSubjectiveTempSheets(test.getTestId(), userId, new ArrayList<>());
    }
}
