/*
 * Shows a student's profile screen and lets the student request a new profile photo. Startup
 * builds four collapsible sections (course, fee, attendance, leave), then posts the stored beta_id
 * to the student_profile service; the reply comes back through onResponse, which fills the section
 * lists and rebuilds their adapters. A photo change goes from a chooser dialog to
 * proceedAfterPermission, which starts the camera (result code 2) or gallery picker (result code
 * 1). onActivityResult hands the picked or captured image to the cropper, and the cropped file is
 * passed to ProfilePicUploadTask. The field picStatus gates the photo flow, and the static
 * selectedImagePath carries the camera's output path from launch to result.
 */
package com.pelriTro.android.gtaMyTestPrep.userprofile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.LeaveStatus;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.cropimage.ImageCropper;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import listeners.ResponseListener;

import model.AttendanceBatch;
import model.CourseEnrollment;
import model.FeePayment;
import model.LeaveRecord;

import app.network.ConnectivityHelper;
import app.network.ProfilePicUploadTask;
import app.network.ServiceRequestTask;

import parser.ProfileParser;

import prefs.GlobalState;
import prefs.ImageCompressor;
import prefs.PrefsHelper;

import app.profile.BatchAttendanceAdapter;
import app.profile.CourseAdapter;
import app.profile.FeeAdapter;
import app.profile.LeaveRecordAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Serves as its own listener for server replies (onResponse), view clicks (onClick), attendance
 * row taps (onItemClick) and the username dialog's outcome (onResult), so all screen state changes
 * happen in this one class.
 */
public class MyProfile extends AppCompatActivity implements ResponseListener, View.OnClickListener,
        BatchAttendanceAdapter.OnItemClickListener, UsernameChangeDialog.UsernameChangeCallback,
        View.OnLayoutChangeListener {

    private TextView requestPhotoChange, changeUsername, viewMore;

    private View courseDivider, feeDivider, attendanceDivider, leaveDivider,
            leaveRecordView;

    private ImageView noNetworkIcon;

    private TextView errorMessage, noItemText;

    private ScrollView contentLayer;

    private ImageView userImage, courseArrow, feeArrow, attendanceArrow, leaveArrow;

    private RecyclerView courseRecycler, feeRecycler, attendanceRecycler, leaveRecycler;

    /**
     * Created in onCreate before initViews, shown by loadStudentProfile when its argument is
     * empty, and closed at the start of every onResponse whatever the request type.
     */
    public Dialog progressDialog;

    /**
     * Assigned in initViews and used as the anchor for every snackbar in this class; being static,
     * it holds the root view of whichever instance ran initViews last.
     */
    public static RelativeLayout profileContainer;

    // Empty until a reply carries the key, so a reply without it shows an empty list.
    List<CourseEnrollment> courseList = new ArrayList<>();
    /**
     * Same rule as courseList: each list is replaced wholesale, not appended to, when the reply
     * has its key, which is why the matching adapter is built anew after each reply.
     */
    List<FeePayment> feeList = new ArrayList<>();
    List<AttendanceBatch> attendanceList = new ArrayList<>();
    List<LeaveRecord> leaveList = new ArrayList<>();

    /**
     * Static so the camera output path set before launching the capture intent is still here when
     * the result arrives in onActivityResult case 2; it is also copied to prefs under
     * "selected_path" after any successful result.
     */
    static String selectedImagePath;

    /**
     * Value 0 means a photo is pending approval; the int starts at 0, so until a reply carries
     * pic_status, tapping the edit icon shows the "already sent" toast instead of the chooser.
     */
    private int picStatus;

    /**
     * Only index 0 is checked; a missing grant is requested under code 103.
     */
    String[] readStoragePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
    RelativeLayout profilePicEditLayout;
    ImageView pencilIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls would otherwise return
        // null.
        setContentView(R.layout.my_profile);
        // Must exist before initViews, because initViews ends in loadStudentProfile(""), which
        // shows this dialog.
        progressDialog = new Dialog(this);
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Looks up and styles every view, wires click listeners, then starts the first profile load;
     * the network reply is what fills the sections later.
     */
    @SuppressLint("SetTextI18n")
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so the action bar is present and requireNonNull does
        // not throw here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = Objects.requireNonNull(ContextCompat.getDrawable(this,
                R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        // Tints the back arrow white with SRC_ATOP before it replaces the default up indicator.
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle("User Profile");
        profileContainer = findViewById(R.id.parent);
        contentLayer = findViewById(R.id.content_layer);
        noNetworkIcon = findViewById(R.id.no_network);
        errorMessage = findViewById(R.id.error_message);
        noItemText = findViewById(R.id.no_item_txt);
        noNetworkIcon.setOnClickListener(this);
        errorMessage.setOnClickListener(this);
        userImage = findViewById(R.id.user_img);
        profilePicEditLayout = findViewById(R.id.profile_pic_edit_icon);
        pencilIcon = findViewById(R.id.pencil_icon);
        profilePicEditLayout.setOnClickListener(this);
        pencilIcon.setOnClickListener(this);
        TextView username = findViewById(R.id.username);
        // The name shown comes from saved prefs, not from the profile reply, so it is visible
        // before the network call returns.
        username.setText(PrefsHelper.getString(this, "name"));
        requestPhotoChange = findViewById(R.id.request_photo_change);
        changeUsername = findViewById(R.id.change_username);
        changeUsername.setOnClickListener(this);
        CommonUtil.applyFont(this, username, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(this, requestPhotoChange, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(this, changeUsername, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        // Each section view includes the same child ids (divider, item_ic, arrow_ic, item_txt,
        // recycler), so lookups are scoped to the section view and the locals icon and profileText
        // are reused for all four.
        View courseView = findViewById(R.id.course_view);
        courseView.setOnClickListener(this);
        courseDivider = courseView.findViewById(R.id.divider);
        ImageView icon = courseView.findViewById(R.id.item_ic);
        courseArrow = courseView.findViewById(R.id.arrow_ic);
        TextView profileText = courseView.findViewById(R.id.item_txt);
        courseRecycler = courseView.findViewById(R.id.recycler);
        icon.setImageResource(R.drawable.profile_course_ic);
        profileText.setText("Course and Batch Details");
        CommonUtil.applyFont(this, profileText, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.OSWALD, Typeface.NORMAL);

        View feeView = findViewById(R.id.fee_view);
        feeView.setOnClickListener(this);
        feeDivider = feeView.findViewById(R.id.divider);
        icon = feeView.findViewById(R.id.item_ic);
        feeArrow = feeView.findViewById(R.id.arrow_ic);
        profileText = feeView.findViewById(R.id.item_txt);
        feeRecycler = feeView.findViewById(R.id.recycler);
        icon.setImageResource(R.drawable.profile_fee_ic);
        profileText.setText("My Fee Details");
        CommonUtil.applyFont(this, profileText, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.OSWALD, Typeface.NORMAL);

        View attendanceView = findViewById(R.id.attendance_view);
        attendanceView.setOnClickListener(this);
        attendanceDivider = attendanceView.findViewById(R.id.divider);
        icon = attendanceView.findViewById(R.id.item_ic);
        attendanceArrow = attendanceView.findViewById(R.id.arrow_ic);
        profileText = attendanceView.findViewById(R.id.item_txt);
        attendanceRecycler = attendanceView.findViewById(R.id.recycler);
        icon.setImageResource(R.drawable.profile_attendance_ic);
        profileText.setText("My Attendance");
        CommonUtil.applyFont(this, profileText, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.OSWALD, Typeface.NORMAL);

        leaveRecordView = findViewById(R.id.leave_record_view);
        leaveRecordView.setOnClickListener(this);
        leaveDivider = leaveRecordView.findViewById(R.id.divider);
        icon = leaveRecordView.findViewById(R.id.item_ic);
        leaveArrow = leaveRecordView.findViewById(R.id.arrow_ic);
        profileText = leaveRecordView.findViewById(R.id.item_txt);
        leaveRecycler = leaveRecordView.findViewById(R.id.recycler);
        // Only the leave section has a view_more link; its visibility is set later in onClick.
        viewMore = leaveRecordView.findViewById(R.id.view_more);
        viewMore.setOnClickListener(this);
        icon.setImageResource(R.drawable.profile_leave_record_ic);
        profileText.setText("Leave Records");
        CommonUtil.applyFont(this, profileText, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.OSWALD, Typeface.NORMAL);
        CommonUtil.applyFont(this, viewMore, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.OSWALD, Typeface.NORMAL);

        // All lists start collapsed; onClick opens one section at a time.
        courseRecycler.setVisibility(View.GONE);
        feeRecycler.setVisibility(View.GONE);
        attendanceRecycler.setVisibility(View.GONE);
        leaveRecycler.setVisibility(View.GONE);

        // An empty argument makes loadStudentProfile show the blocking progress dialog.
        loadStudentProfile("");
    }

    /**
     * Binds a new adapter to the current courseList; called after each successful profile reply,
     * because the reply swaps in a new list object that an older adapter would not see.
     */
    private void setupCourseList() {
        CourseAdapter adapter = new CourseAdapter(this, courseList);
        courseRecycler.setAdapter(adapter);
        courseRecycler.setLayoutManager(new LinearLayoutManager(this));
        courseRecycler.setHasFixedSize(true);
    }

    private void setupFeeList() {
        FeeAdapter feeAdapter = new FeeAdapter(this, feeList);
        feeRecycler.setAdapter(feeAdapter);
        feeRecycler.setLayoutManager(new LinearLayoutManager(this));
        feeRecycler.setHasFixedSize(true);
    }

    /**
     * Same as the other setup methods, and also registers this activity so a tapped attendance row
     * reaches onItemClick.
     */
    private void setupAttendanceList() {
        BatchAttendanceAdapter batchAttendanceAdapter = new BatchAttendanceAdapter(this,
                attendanceList);
        attendanceRecycler.setAdapter(batchAttendanceAdapter);
        attendanceRecycler.setLayoutManager(new LinearLayoutManager(this));
        attendanceRecycler.setHasFixedSize(true);
        batchAttendanceAdapter.setOnItemClickListener(this);
    }

    private void setupLeaveList() {
        LeaveRecordAdapter adapter = new LeaveRecordAdapter(this, leaveList);
        leaveRecycler.setAdapter(adapter);
        leaveRecycler.setLayoutManager(new LinearLayoutManager(this));
        leaveRecycler.setHasFixedSize(true);
    }

    /**
     * Closes the progress dialog first, then runs two early checks that apply only to
     * PROFILE_ATTENDANCE_DETAILS: offline shows the no-network icon, and an empty result shows the
     * error text. STUDENT_PROFILE and PHOTO_CHANGE replies go straight to the switch.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean status) {
        CommonUtil.closeDialog(progressDialog);
        if (!CommonUtil.isOnline(this) && requestType ==
                CommonUtil.RequestType.PROFILE_ATTENDANCE_DETAILS) {
            contentLayer.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
            return;
        }
        if (result.isEmpty() && requestType == CommonUtil.RequestType.PROFILE_ATTENDANCE_DETAILS) {
            noItemText.setVisibility(View.GONE);
            contentLayer.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(CommonUtil.getMessageFromJson(result));
            return;
        }
        // Request types other than STUDENT_PROFILE and PHOTO_CHANGE fall through the switch with
        // no effect beyond the closed dialog.
        switch (requestType) {
            case STUDENT_PROFILE:
                CommonUtil.log(CommonUtil.LogLevel.e, "STUDENT_PROFILE=",
                        "result=" + result);
                JSONObject obj;
                try {
                    obj = new JSONObject(result);
                    // getInt throws if "success" is absent or not a number, which lands in the
                    // catch below and shows the error view.
                    if (obj.getInt("success") == 1) {
                        contentLayer.setVisibility(View.VISIBLE);
                        // pic_status 0 shows the pending-approval note, and any other value hides
                        // it; if the key is absent, picStatus and the note keep their previous
                        // state.
                        if (obj.has("pic_status")) {
                            picStatus = obj.getInt("pic_status");
                            if (picStatus == 0) {
                                requestPhotoChange.setText("Updated image is pending for approval");
                                requestPhotoChange.setVisibility(View.VISIBLE);
                            } else {
                                requestPhotoChange.setVisibility(View.GONE);
                            }
                        }

                        if (obj.has("pic_change")) {

                        }

                        // username_change 1 shows the change-username link, and any other value
                        // hides it; an absent key leaves the layout's visibility.
                        if (obj.has("username_change")) {
                            if (obj.getInt("username_change") == 1) {
                                changeUsername.setVisibility(View.VISIBLE);
                            } else {
                                changeUsername.setVisibility(View.GONE);
                            }
                        }
                        // The picture URL is saved to prefs before loading, so other screens can
                        // read the latest value.
                        if (obj.has("profile_pic")) {
                            PrefsHelper.putString(this, "profile_pic",
                                    obj.getString("profile_pic"));
                            loadProfilePic(obj.getString("profile_pic"));
                        }
                        // Each parser receives the raw JSON text of its key and returns a new list
                        // that replaces the field.
                        if (obj.has("course")) {
                            courseList = ProfileParser
                                    .parseCourses(obj.getString("course"));
                        }
                        if (obj.has("fee")) {
                            feeList = ProfileParser
                                    .parseFees(obj.getString("fee"));
                        }
                        if (obj.has("attendance")) {
                            attendanceList = ProfileParser
                                    .parseAttendance(obj.getString("attendance"));
                        }
                        if (obj.has("leave_records")) {
                            leaveList = ProfileParser
                                    .parseLeaves(obj.getString("leave_records"));
                        }
                        // The whole leave section is hidden when there are no leave records; the
                        // other three sections stay visible even when their lists are empty.
                        if (leaveList.size() > 0) {
                            leaveRecordView.setVisibility(View.VISIBLE);
                        } else {
                            leaveRecordView.setVisibility(View.GONE);
                        }
                        // Adapters are rebuilt only after all four lists have been replaced, so
                        // each one binds the list from this reply.
                        setupCourseList();
                        setupFeeList();
                        setupAttendanceList();
                        setupLeaveList();
                    } else if (obj.has("error") && obj.getInt("error") == 1) {
                        noItemText.setVisibility(View.GONE);
                        contentLayer.setVisibility(View.GONE);
                        errorMessage.setVisibility(View.VISIBLE);
                        errorMessage.setText(Html.fromHtml(CommonUtil.getMessageFromJson(result)));
                    } else {
                        noItemText.setText(Html.fromHtml(CommonUtil.getMessageFromJson(result)));
                        noItemText.setVisibility(View.VISIBLE);
                        contentLayer.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    noItemText.setVisibility(View.GONE);
                    contentLayer.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(Html.fromHtml(CommonUtil.getMessageFromJson(result)));
                    e.printStackTrace();
                    CommonUtil.showSnackbar(profileContainer, "Something went wrong. Please try later");
                }
                break;
            // Both outcomes show the server's "message"; a reply that is not JSON or lacks
            // "success" or "message" falls to the catch and its generic snackbar.
            case PHOTO_CHANGE:
                if (result.isEmpty()) {
                    CommonUtil.showSnackbar(profileContainer, "Something went wrong. Please try later");
                } else {
                    try {
                        JSONObject photoChangeResult = new JSONObject(result);
                        if (photoChangeResult.getInt("success") == 1) {
                            CommonUtil.showSnackbar(profileContainer, photoChangeResult.getString("message"));
                        } else {
                            CommonUtil.showSnackbar(profileContainer, photoChangeResult.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showSnackbar(profileContainer, "Something went wrong. Please try later");
                    }
                }
                break;
        }
    }

    /**
     * Posts the stored beta_id to the student_profile service as a form body; the reply reaches
     * onResponse as STUDENT_PROFILE. Only an empty showDialog shows the loading dialog, and any
     * non-empty text refreshes without it.
     */
    public void loadStudentProfile(String showDialog) {
        CommonUtil.log(CommonUtil.LogLevel.e, "ex=", "ddd Query");
        // Clears an earlier error so a retry from the error text starts with the text hidden.
        errorMessage.setVisibility(View.GONE);
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            CommonUtil.log(CommonUtil.LogLevel.e, "ex=", "ddd NetworkStatus");
            FormBody.Builder paramsBuilder = new FormBody.Builder()
                    .add("beta_id", PrefsHelper.getString(this, "beta_id"));
            // The service path is appended to the base URL from CommonUtil.getWebUrl.
            ServiceRequestTask task = new ServiceRequestTask(this, CommonUtil.getWebUrl(this)
                    + "/app/common_services/module_student_records.php/student_profile", paramsBuilder,
                    CommonUtil.RequestType.STUDENT_PROFILE, this);
            if (showDialog.isEmpty()) {
                CommonUtil.showLoadingFull(progressDialog, this, task, "Please wait...", false,
                        false);
            }
            // Content is made visible and the offline and empty states are hidden before the
            // request runs, so the screen does not keep an older error while waiting.
            contentLayer.setVisibility(View.VISIBLE);
            noNetworkIcon.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            task.execute();
        } else {
            // Offline: only the no-network icon stays, and tapping it calls this method again
            // through onClick.
            contentLayer.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
            CommonUtil.showSnackbar(profileContainer, GlobalState.networkUnavailableMessage);
        }
    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first row
     * the query returns; the gallery flow uses it for content URIs that are not from Google
     * Photos.
     */
    public String getPathFromUri(Uri contentUri, int requestCode) {
        final String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor;
        int column_index;
        cursor = getContentResolver().query(contentUri, projection, null, null, null);
        column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * Passes the id of the batch at the tapped position, not the position itself, under the extra
     * key "batch_pos".
     */
    @Override
    public void onItemClick(View view, int position) {
        startActivity(new Intent(this, ProfileAllAttendance.class)
                .putExtra("batch_pos", attendanceList.get(position).getId()));
    }

    /**
     * Called by UsernameChangeDialog: 1 hides the link after a successful change, and any other
     * value keeps it visible so the user can try again.
     */
    @Override
    public void onResult(int success) {
        if (success == 1) {
            changeUsername.setVisibility(View.GONE);
        } else {
            changeUsername.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only RESULT_OK results enter the switch: code 1 is a gallery pick, 2 a camera capture,
     * REQUEST_CROP the cropper's output and 104 a return that rechecks the read permission. A
     * cancelled 104 still asks for the permission under 103.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String pickedImagePath;
        CommonUtil.log(CommonUtil.LogLevel.e, "onActivityResult ", "requestCode "
                + requestCode + " resultCode " + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: // picked from gallery
                    if (data.getData().toString().startsWith("file:///")) {
                        pickedImagePath = data.getData().toString().replace("file:///", "");
                        cropImage(pickedImagePath);
                    } else {
                        pickedImagePath = null;
                        Uri uri = data.getData();
                        // Google Photos URIs are decoded through an input stream and written to a
                        // new file, because they are not resolved through getPathFromUri;
                        // pickedImagePath stays null if that write cannot create a file.
                        if (data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
                            try {
                                InputStream is = getContentResolver().openInputStream(Uri.parse(uri.toString()));
                                Bitmap pictureBitmap = BitmapFactory.decodeStream(is);
                                is.close();
                                File savedFile = saveBitmapToFile(pictureBitmap);
                                pickedImagePath = savedFile == null ? null : savedFile.getAbsolutePath();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            pickedImagePath = getPathFromUri(uri, 1);
                        }
                        // A null path, from an unresolved URI or a failed save, stops the flow
                        // with a toast before cropping.
                        if (pickedImagePath == null) {
                            CommonUtil.showToast(this, "Unsupported file");
                        } else {
                            cropImage(pickedImagePath);
                        }
                    }
                    break;
                case 2: // photo taken with the camera
                    // The media scan broadcast makes the new camera file visible to gallery apps
                    // before it is cropped.
                    Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri pictureUri = Uri.fromFile(new File(selectedImagePath));
                    mediaScannerIntent.setData(pictureUri);
                    sendBroadcast(mediaScannerIntent);
                    // Source and destination are the same URI, so the crop overwrites the captured
                    // file.
                    ImageCropper.of(pictureUri, pictureUri)
                            .configure()
                            .start(this);
                    break;
                case ImageCropper.REQUEST_CROP: // cropped image
                    // The cropper returns under REQUEST_CROP, and the crop output path is
                    // what gets uploaded; both gallery and camera flows end here.
                    CommonUtil.log(CommonUtil.LogLevel.e, "handleCrop ", " Crop.getOutput(result) " +
                            ImageCropper.getOutput(data).getPath());
                    uploadProfilePhoto(ImageCropper.getOutput(data).getPath());
                    break;
                case 104:
                    CommonUtil.log(CommonUtil.LogLevel.e, "here ", "inner");
                    // Rechecks the read-storage grant on return under 104; if it is still missing,
                    // it is requested under code 103.
                    if (ContextCompat.checkSelfPermission(this, readStoragePermissions[0])
                            == PackageManager.PERMISSION_GRANTED) {
                        CommonUtil.log(CommonUtil.LogLevel.e, "if ", "inner");
                        proceedAfterPermission(104);
                    } else {
                        ActivityCompat.requestPermissions(this, readStoragePermissions, 103);
                        CommonUtil.log(CommonUtil.LogLevel.e, "else ", "inner");
                    }
            }
            // Runs after any successful result, so the last camera path is saved to prefs even
            // when the current result came from the gallery or cropper.
            if (selectedImagePath != null && !selectedImagePath.equalsIgnoreCase("")) {
                PrefsHelper.putString(this, "selected_path", selectedImagePath);
            }
        } else if (requestCode == 104) {
            ActivityCompat.requestPermissions(this, readStoragePermissions, 103);
            CommonUtil.log(CommonUtil.LogLevel.e, "else ", "inner");
        }
    }

    /**
     * Creates an empty, uniquely named JPEG in the app's own external Pictures directory. The
     * prefix carries a yyyyMMdd_HHmmss timestamp, and createTempFile adds digits between prefix
     * and suffix so calls within the same second still differ.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        @SuppressLint("SimpleDateFormat")
        String imageFileName = "author_" + new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.ENGLISH).format(new Date()) + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,           /* prefix */
                ".jpg",             /* suffix */
                storageDir               /* directory */
        );
        return image;
    }

    /**
     * Decoding with RGB_565 works as a check that the file is an image: decodeFile returns null
     * for undecodable data, getWidth then throws, and the catch shows the toast. A resized copy is
     * then cropped in place.
     */
    private void cropImage(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Fails here for files that cannot be decoded as an image
            Bitmap sourceBitmap = BitmapFactory.decodeFile(path, options);
            int originalWidth = sourceBitmap.getWidth();

            String resizedImagePath = ImageCompressor.resizeForPreview(path);


            Uri uri = Uri.fromFile(new File(resizedImagePath));
            ImageCropper.of(uri, uri)
                    .configure()
                    .start(this);

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.showToast(this, "Exception Unsupported file");
        }
    }


    /**
     * Builds a path in an ExamPics folder at the external storage root, creating the folder if
     * needed, and returns null if it cannot. Names carry only minute precision (ddMMyyyy_HHmm), so
     * two saves in the same minute map to the same file.
     */
    private File createMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/ExamPics");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator
                + "MI_" + new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date()) + ".jpg");
    }

    /**
     * Code 100 starts the camera and 101 the gallery picker; any other code returns without
     * starting anything.
     */
    private void proceedAfterPermission(int code) {
        CommonUtil.log(CommonUtil.LogLevel.e, "proceedAfterPermission ", " code " + code);
        Intent intent;
        if (code == 100) {
            // Replaces the VM policy with one built from an empty builder, which turns off all
            // StrictMode VM checks from here on.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (intent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The path must be stored before the launch, because the camera's result
                    // carries no path and case 2 reads this field.
                    selectedImagePath = photoFile.getAbsolutePath();
                    // The authority must match a FileProvider declared in the manifest, or
                    // getUriForFile throws.
                    Uri photoUri = FileProvider.getUriForFile(this,
                            "com.pelriTro.android.gtaMyTestPrep.provider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intent, 2);
                }
            }
            return;
        } else if (code == 104) {
            return;
        } else if (code != 101) {
            return;
        }
        // The picker's result returns as request code 1 in onActivityResult.
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    /**
     * The toolbar's home arrow behaves like the back button and also hides the soft keyboard.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            CommonUtil.hideKeyboard(this);
            result = true;
        }
        if (result) return true;
        return super.onOptionsItemSelected(item);
    }

    /**
     * The four sections act as an accordion: tapping one toggles it and collapses the other three.
     * An open list has its arrow at 180 degrees and a closed one at 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attendance_view:
                if (attendanceRecycler.isShown()) {
                    attendanceDivider.setVisibility(View.GONE);
                    attendanceRecycler.setVisibility(View.GONE);
                    attendanceArrow.setRotation(0);
                } else {
                    attendanceDivider.setVisibility(View.VISIBLE);
                    attendanceRecycler.setVisibility(View.VISIBLE);
                    attendanceArrow.setRotation(180);
                    // Posted so the scroll runs after the layout that includes the newly shown
                    // list; scrolling at once would stop at the old bottom.
                    contentLayer.post(new Runnable() {
                        @Override
                        public void run() {
                            contentLayer.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
                courseArrow.setRotation(0);
                feeArrow.setRotation(0);
                leaveArrow.setRotation(0);
                courseDivider.setVisibility(View.GONE);
                feeDivider.setVisibility(View.GONE);
                leaveDivider.setVisibility(View.GONE);
                courseRecycler.setVisibility(View.GONE);
                feeRecycler.setVisibility(View.GONE);
                leaveRecycler.setVisibility(View.GONE);
                // View more belongs to the leave list, which this branch always collapses.
                viewMore.setVisibility(View.GONE);
                break;

            case R.id.course_view:
                if (courseRecycler.isShown()) {
                    courseDivider.setVisibility(View.GONE);
                    courseRecycler.setVisibility(View.GONE);
                    courseArrow.setRotation(0);
                } else {
                    courseDivider.setVisibility(View.VISIBLE);
                    courseRecycler.setVisibility(View.VISIBLE);
                    courseArrow.setRotation(180);
                }
                feeArrow.setRotation(0);
                attendanceArrow.setRotation(0);
                leaveArrow.setRotation(0);
                feeDivider.setVisibility(View.GONE);
                attendanceDivider.setVisibility(View.GONE);
                leaveDivider.setVisibility(View.GONE);
                feeRecycler.setVisibility(View.GONE);
                attendanceRecycler.setVisibility(View.GONE);
                leaveRecycler.setVisibility(View.GONE);
                viewMore.setVisibility(View.GONE);
                break;

            case R.id.change_username:
                new UsernameChangeDialog(this, this)
                        .showDialog(1);
                break;
            case R.id.fee_view:
                if (feeRecycler.isShown()) {
                    feeDivider.setVisibility(View.GONE);
                    feeRecycler.setVisibility(View.GONE);
                    feeArrow.setRotation(0);
                } else {
                    feeDivider.setVisibility(View.VISIBLE);
                    feeRecycler.setVisibility(View.VISIBLE);
                    feeArrow.setRotation(180);
                }
                courseArrow.setRotation(0);
                attendanceArrow.setRotation(0);
                leaveArrow.setRotation(0);
                courseDivider.setVisibility(View.GONE);
                attendanceDivider.setVisibility(View.GONE);
                leaveDivider.setVisibility(View.GONE);
                courseRecycler.setVisibility(View.GONE);
                attendanceRecycler.setVisibility(View.GONE);
                leaveRecycler.setVisibility(View.GONE);
                viewMore.setVisibility(View.GONE);
                break;

            case R.id.leave_record_view:
                if (leaveRecycler.isShown()) {
                    leaveDivider.setVisibility(View.GONE);
                    leaveRecycler.setVisibility(View.GONE);
                    viewMore.setVisibility(View.GONE);
                    leaveArrow.setRotation(0);
                } else {
                    leaveDivider.setVisibility(View.VISIBLE);
                    leaveRecycler.setVisibility(View.VISIBLE);
                    // View more appears only with more than two leave records: three records show
                    // it, two hide it.
                    if (leaveList != null && leaveList.size() > 2) {
                        viewMore.setVisibility(View.VISIBLE);
                    } else {
                        viewMore.setVisibility(View.GONE);
                    }
                    leaveArrow.setRotation(180);
                    contentLayer.post(new Runnable() {
                        @Override
                        public void run() {
                            contentLayer.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
                courseArrow.setRotation(0);
                feeArrow.setRotation(0);
                attendanceArrow.setRotation(0);
                courseDivider.setVisibility(View.GONE);
                feeDivider.setVisibility(View.GONE);
                attendanceDivider.setVisibility(View.GONE);
                courseRecycler.setVisibility(View.GONE);
                feeRecycler.setVisibility(View.GONE);
                attendanceRecycler.setVisibility(View.GONE);
                break;

            case R.id.view_more:
                if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                    startActivity(new Intent(this, LeaveStatus.class));
                } else {
                    CommonUtil.showSnackbar(profileContainer, GlobalState.networkUnavailableMessage);
                }
                break;

            // Both the error text and the no-network icon act as retry buttons, but only when a
            // network is available.
            case R.id.error_message:
            case R.id.no_network:
                if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                    loadStudentProfile("");
                } else {
                    CommonUtil.showSnackbar(profileContainer, GlobalState.networkUnavailableMessage);
                }
                break;
            case R.id.pencil_icon:
            case R.id.profile_pic_edit_icon:
                // A pending photo (picStatus 0) blocks a new request; otherwise a chooser dialog
                // offers camera or gallery.
                if (picStatus == 0) {
                    CommonUtil.showToast(this, "Image has already been sent for approval");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View view = inflater.inflate(R.layout.change_user_profile, null);
                    // The cross icon is found inside the header view, then given the icon font.
                    CustomTextviews chooseProfileHeader = (CustomTextviews)
                            view.findViewById(R.id.choose_profile_header)
                                    .findViewById(R.id.cross_icon);
                    chooseProfileHeader.applyFont(CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);

                    final TextView takeImageText = view.findViewById(R.id.take_image_text);
                    // The camera drawable is attached after the first layout pass, and the
                    // listener removes itself so this runs once; setBounds is required because
                    // setCompoundDrawables uses the drawable's own bounds (80 by 80 here).
                    takeImageText.getViewTreeObserver().addOnGlobalLayoutListener(new
                            ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    Drawable drawable = ContextCompat.getDrawable(MyProfile.this,
                                            R.drawable.camera);
                                    drawable.setBounds(0, 0, 80, 80);
                                    takeImageText.setCompoundDrawables(null, drawable, null, null);
                                    takeImageText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                    CommonUtil.applyFont(this, takeImageText, CommonUtil.WidgetType.TEXTVIEW,
                            CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
                    final TextView uploadImageText = view.findViewById(R.id.upload_image_text);
                    uploadImageText.getViewTreeObserver().addOnGlobalLayoutListener(new
                            ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    Drawable drawable = ContextCompat.getDrawable(MyProfile.this,
                                            R.drawable.gallery);
                                    drawable.setBounds(0, 0, 80, 80);
                                    uploadImageText.setCompoundDrawables(null, drawable, null, null);
                                    uploadImageText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                    CommonUtil.applyFont(this, uploadImageText, CommonUtil.WidgetType.TEXTVIEW,
                            CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

                    chooseProfileHeader.applyFont(CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);
                    takeImageText.setText("take image");
                    takeImageText.setAllCaps(true);

                    builder.setView(view);
                    // Created before the click listeners so each one can dismiss it; it is final
                    // so the anonymous classes can capture it.
                    final AlertDialog alertDialog = builder.create();

                    takeImageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            // Code 100 starts the camera capture path.
                            proceedAfterPermission(100);
                        }
                    });

                    uploadImageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            // Code 101 starts the gallery picker path.
                            proceedAfterPermission(101);
                        }
                    });

                    chooseProfileHeader.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }

                break;
        }
    }

    /**
     * Also called from onResponse with each profile_pic URL, so a new reply replaces the shown
     * picture.
     */
    public void loadProfilePic(String profilePicUrl) {
        CommonUtil.loadImage(this, userImage, profilePicUrl);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int
            oldTop, int oldRight, int oldBottom) {


    }

    /**
     * Writes the bitmap as PNG, which ignores the quality value of 90, into a new ExamPics file.
     * Returns null only when no file could be created; an IOException while writing is caught and
     * the file is still returned.
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        File mediaFile = createMediaFile();
        if (mediaFile == null) {
            return null;
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(mediaFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException ignored) {
        }
        return mediaFile;
    }

    /**
     * The parameter hides the static field of the same name, so the cropped path passed in is what
     * gets uploaded with the stored beta_id; offline, a no-internet snackbar is shown instead.
     */
    private void uploadProfilePhoto(String selectedImagePath) {
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            new ProfilePicUploadTask(this, selectedImagePath,
                    PrefsHelper.getString(this,
                            "beta_id")).execute();
        } else {
            CommonUtil.showNoInternetSnackbar(profileContainer);
        }
    }
}
