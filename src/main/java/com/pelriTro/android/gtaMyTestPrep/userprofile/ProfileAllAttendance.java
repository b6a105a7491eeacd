/*
 * Shows a user's attendance for one batch at a time, with a spinner for switching batches.
 * onCreate reads the starting batch id from the batch_pos extra, and loadAttendance posts the
 * stored beta_id to the attendance service. onResponse parses the returned batches, fills the
 * spinner with their names and shows the records of the batch whose id equals batchId. Picking a
 * spinner entry changes batchId and renders again, and tapping the no-network icon or the error
 * text retries the request. The content layer, no-network icon, error text and the two empty-state
 * texts are toggled so that one state shows at a time.
 */
package com.pelriTro.android.gtaMyTestPrep.userprofile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ConnectivityHelper;
import listeners.ResponseListener;
import app.network.ServiceRequestTask;
import app.profile.AttendanceAdapter;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import model.AttendanceItem;
import model.BatchItem;

import parser.BatchParser;

import prefs.GlobalState;
import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAllAttendance extends AppCompatActivity implements ResponseListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Null until a successful response, and the spinner adapter is set only after this list is
     * filled.
     */
    List<BatchItem> batches;
    /**
     * Index-aligned with batches, so spinner position n names batches.get(n).
     */
    private String[] batchNames;
    /**
     * Compared as a string with BatchItem.getId(), not used as a list index.
     */
    int batchId;
    RecyclerView attendanceList;
    Spinner batchSpinner;
    List<String> labels = new ArrayList<>();
    private RelativeLayout parentLayout;
    private RelativeLayout contentLayer;
    private ImageView noNetworkIcon;
    private TextView errorMessage;
    private TextView noItemText;
    private TextView noRecordText;
    private Dialog progressDialog;

    private void loadAttendance() {
        // Hiding the old error first means a retry from the error text starts from a clean state.
        errorMessage.setVisibility(View.GONE);
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder()
                    .add("beta_id", PrefsHelper.getString(this, "beta_id"));
            // The result arrives in onResponse with type PROFILE_ATTENDANCE_DETAILS, because this
            // activity is passed as the listener.
            ServiceRequestTask task = new ServiceRequestTask(this,
                    CommonUtil.getWebUrl(this) + "/app/common_services/module_student_records.php/attendance_details", params,
                    CommonUtil.RequestType.PROFILE_ATTENDANCE_DETAILS, this);
            // The dialog opens before execute(), and onResponse closes it on every path.
            CommonUtil.showLoadingFull(progressDialog, this,
                    task, "Please wait...",
                    false, false);
            contentLayer.setVisibility(View.VISIBLE);
            noNetworkIcon.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            task.execute();
        } else {
            // While offline, only the no-network icon shows, and tapping it calls onClick to
            // retry.
            contentLayer.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
            CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showAttendanceList() {
        try {
            // Scans every batch. A batch matches only when String.valueOf(batchId) equals its id
            // ignoring case; for example, 12 matches "12" but not "012". If nothing matches, the
            // views keep whatever they showed before.
            for (int i = 0; i < batches.size(); i++) {
                Log.e("b_id", batchId + " : " + batches.get(i).getId());
                if (String.valueOf(batchId)
                        .equalsIgnoreCase(batches.get(i).getId())) {
                    Log.e("b_id", batchId + " = " + batches.get(i).getId() + " k=" + batches.get(i).getAttendanceJson());
                    // The attendance text is parsed here only to test for emptiness; BatchParser
                    // parses it again below to build the items.
                    JSONArray attendanceArray = new JSONArray(
                            batches.get(i).getAttendanceJson()
                    );
                    // Keeps the spinner on the batch being shown, including the first render
                    // driven by the intent's id.
                    batchSpinner.setSelection(i);
                    if (attendanceArray.length() > 0) {
                        attendanceList.setVisibility(View.VISIBLE);
                        noNetworkIcon.setVisibility(View.GONE);
                        noItemText.setVisibility(View.GONE);
                        noRecordText.setVisibility(View.GONE);
                        List<AttendanceItem> attendanceItems = BatchParser.parseAttendance(batches.get(i).getAttendanceJson());
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Attendance",
                                batchId + " : " + batches.get(i).getAttendanceJson());
                        AttendanceAdapter adapter = new AttendanceAdapter(this, attendanceItems);
                        attendanceList.setAdapter(adapter);
                        attendanceList.setLayoutManager(new LinearLayoutManager(this));
                        attendanceList.setHasFixedSize(true);
                    } else {
                        attendanceList.setVisibility(View.GONE);
                        noNetworkIcon.setVisibility(View.GONE);
                        noItemText.setVisibility(View.GONE);
                        noRecordText.setVisibility(View.VISIBLE);
                        // An empty attendance array, such as "[]", lands here.
                        noRecordText.setText("No record found.");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupBatchSpinner() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, batchNames);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // With batches and batchNames already filled, every selection callback can index into
        // batches safely.
        batchSpinner.setOnItemSelectedListener(this);
        batchSpinner.setAdapter(dataAdapter);
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = Objects.requireNonNull(ContextCompat.getDrawable(ProfileAllAttendance.this,
                R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        setTitle("My Attendance Detail(s)");
        parentLayout = findViewById(R.id.parent);
        attendanceList = findViewById(R.id.recycler);
        batchSpinner = findViewById(R.id.spinner);
        contentLayer = findViewById(R.id.content_layer);
        noNetworkIcon = findViewById(R.id.no_network);
        errorMessage = findViewById(R.id.error_message);
        noItemText = findViewById(R.id.no_item_txt);
        noRecordText = findViewById(R.id.no_record_txt);

        // These two views are the only retry triggers and are handled in onClick.
        noNetworkIcon.setOnClickListener(this);
        errorMessage.setOnClickListener(this);

        // The views must be looked up before this call, since loadAttendance and onResponse change
        // their visibility.
        loadAttendance();
    }

    @Override
    public void onResponse(String result,
                           CommonUtil.RequestType requestType,
                           boolean succeeded) {
        CommonUtil.closeDialog(progressDialog);
        // If the device went offline before the reply arrived, the result is dropped unparsed and
        // the content layer stays visible.
        if (!CommonUtil.isOnline(this)) {
            contentLayer.setVisibility(View.VISIBLE);
            noNetworkIcon.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            return;
        }
        // An empty reply shows errorMessage with that empty text, and it stays tappable for a
        // retry.
        if (result.isEmpty() &&
                requestType == CommonUtil.RequestType.PROFILE_ATTENDANCE_DETAILS) {
            noItemText.setVisibility(View.GONE);
            contentLayer.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(Html.fromHtml(result));
            return;
        }
        if (requestType == CommonUtil.RequestType.PROFILE_ATTENDANCE_DETAILS) {
            try {
                JSONObject resultObj = new JSONObject(result);
                // A reply without an int success field throws JSONException and ends in the catch
                // block.
                if (resultObj.getInt("success") == 1) {
                    contentLayer.setVisibility(View.VISIBLE);
                    // getString returns the batch value as text, which parseBatches then parses.
                    batches = BatchParser.parseBatches(resultObj.getString("batch"));
                    batchNames = new String[batches.size()];
                    for (int i = 0; i < batches.size(); i++) {
                        batchNames[i] = batches.get(i).getName();
                    }
                    setupBatchSpinner();
                    showAttendanceList();
                } else if (resultObj.has("error") && resultObj.getInt("error") == 1) {
                    noItemText.setVisibility(View.GONE);
                    contentLayer.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(Html.fromHtml(CommonUtil.getMessageFromJson(result)));
                } else {
                    noItemText.setText(Html.fromHtml(CommonUtil.getMessageFromJson(result)));
                    noItemText.setVisibility(View.VISIBLE);
                    contentLayer.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                noItemText.setVisibility(View.GONE);
                contentLayer.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(Html.fromHtml(CommonUtil.getMessageFromJson(result)));
                e.printStackTrace();
                CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.error_message || id == R.id.no_network) {
            if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                loadAttendance();
            } else {
                CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);

            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.profile_all_attendance);
        // Created before setupViews because loadAttendance passes this dialog to showLoadingFull.
        progressDialog = new Dialog(this);
        // Integer.parseInt throws NumberFormatException when the extra is missing or not numeric,
        // which stops onCreate.
        batchId = Integer.parseInt(getIntent().getStringExtra("batch_pos"));
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "selected_batch=", "" + batchId);

        setupViews();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        adapterView.getItemAtPosition(position).toString();
        // The selected batch's id must parse as an int; showAttendanceList then turns it back into
        // a string to find the same batch.
        batchId = Integer.parseInt(batches.get(position).getId());
        Log.e("onItemSelected", "b_id" + batchId);
        showAttendanceList();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow behaves like the back key; other menu items fall through to the
            // superclass.
            onBackPressed();
            CommonUtil.hideKeyboard(this);
            handled = true;
        }
        if (handled) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
