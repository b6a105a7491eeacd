/*
 * Shows the signed-in user's assigned study materials as a list fetched from a web service.
 * onCreate wires up the views and the toolbar, then calls loadStudyMaterial. When the network is
 * up, loadStudyMaterial posts a form request and shows a loading dialog. The reply comes back in
 * onResponse, which reads the JSON success flag, turns each study_material entry into a
 * TestResult, adds it to the shared materials list and binds that list to the RecyclerView. The
 * no-record text view also works as a retry control, because tapping it calls loadStudyMaterial
 * again.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import adapter3.StudyMaterialAdapter;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import listeners.ResponseListener;

import model.TestResult;

import prefs.PrefsHelper;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyMaterial extends AppCompatActivity implements ResponseListener, View.OnClickListener {

    ConstraintLayout studyMaterialLayout;
    Toolbar toolbar;
    TextView titleText;
    RecyclerView recyclerView;
    TextView noRecordText;
    /**
     * Kept for the activity's lifetime and only ever appended to in this class; every adapter
     * created in onResponse is handed this same list.
     */
    List<TestResult> materials = new ArrayList<>();
    /**
     * Holds the entry most recently built by the parsing loop; it is replaced on each iteration.
     */
    TestResult currentMaterial;
    /**
     * Created once in onCreate and handed to the CommonUtil show and close helpers for every
     * request.
     */
    private Dialog progressDialog;

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {
        // The dialog is closed before the request type is checked, so any reply reaching this
        // listener dismisses it.
        CommonUtil.closeDialog(progressDialog);
        if(requestType == CommonUtil.RequestType.STUDY_MATERIAL){
            // An empty body is treated as "no items", not as an error.
            if(response.isEmpty()){
                noRecordText.setVisibility(View.VISIBLE);
                noRecordText.setText(R.string.no_itm_found);
            }else {
                try {
                    JSONObject object = new JSONObject(response);
                    // getInt throws JSONException when "success" is missing or not numeric, which
                    // sends control to the catch block below.
                    final int success = object.getInt("success");
                    // There are three outcomes: 0 shows the server's message and the empty state,
                    // 1 fills the list, and any other value shows the generic error.
                    if (success == 0) {
                        CommonUtil.showSnackbar(studyMaterialLayout, object.getString("message"));
                        noRecordText.setVisibility(View.VISIBLE);
                        noRecordText.setText(R.string.no_itm_found);
                    } else if(success==1){
                        noRecordText.setVisibility(View.GONE);
                        JSONArray jsonArray = object.getJSONArray("study_material");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            currentMaterial = new TestResult();
                            // Each key is read only if present, with "" or 0 as the default, so a
                            // missing field does not throw. The name goes to examId, end_date to
                            // remarks, start_date to grade, the link to studentId, type to
                            // feedback, status to reviewer, is_header to correctCount and handle
                            // to totalCount.
                            currentMaterial.setExamId(json.has("material_name")?json.getString("material_name"):"");
                            currentMaterial.setRemarks(json.has("end_date")?json.getString("end_date"):"");
                            currentMaterial.setGrade(json.has("start_date")?json.getString("start_date"):"");
                            currentMaterial.setStudentId(json.has("material_link")?json.getString("material_link"):"");
                            currentMaterial.setFeedback(json.has("type")?json.getString("type"):"");
                            currentMaterial.setReviewer(json.has("status")?json.getString("status"):"");
                            currentMaterial.setCorrectCount(json.has("is_header")?json.getInt("is_header"):0);
                            currentMaterial.setTotalCount(json.has("handle")?json.getInt("handle"):0);
                            materials.add(currentMaterial);
                            // A new adapter is built and set after every item is added, so with
                            // three items three adapters are set and the last one covers all
                            // three. An empty array sets no adapter in this call.
                            StudyMaterialAdapter studyMaterialAdapter = new StudyMaterialAdapter(StudyMaterial.this, materials);
                            recyclerView.setAdapter(studyMaterialAdapter);
                        }
                        // A success of 1 with zero rows still ends in the "no items" text.
                        if (jsonArray.length() == 0) {
                            noRecordText.setVisibility(View.VISIBLE);
                            noRecordText.setText(R.string.no_itm_found);
                        }
                    } else {
                        CommonUtil.showSnackbar(studyMaterialLayout, getString(R.string.error_somethign_went_wrong));
                        noRecordText.setVisibility(View.VISIBLE);
                        noRecordText.setText(R.string.error_somethign_went_wrong);
                    }
                } catch (JSONException je) {
                    noRecordText.setVisibility(View.VISIBLE);
                    noRecordText.setText(R.string.error_somethign_went_wrong);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TAG", Log.getStackTraceString(je));
                    CommonUtil.handleError(this, requestType, response, je);
                }
            }
        }
    }

    /**
     * The suppression covers the literal "No Internet" text set below.
     */
    @SuppressLint("SetTextI18n")
    public void loadStudyMaterial(){
        // When offline, the text view is left visible with "No Internet", so the user can tap it
        // to retry.
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "assigned_test_materiel");
            // The user id is read from stored preferences and sent as a form field.
            builder.add("user_id", PrefsHelper.getString(StudyMaterial.this, "user_id"));
            ServiceRequestTask task = new ServiceRequestTask(StudyMaterial.this, CommonUtil.getWebUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", builder, CommonUtil.RequestType.STUDY_MATERIAL, StudyMaterial.this);
            // The dialog is shown before execute, so it is already up when onResponse closes it.
            CommonUtil.showLoadingFull(progressDialog, StudyMaterial.this, task, "Please wait....", false, false);
            task.execute();
        } else {
            CommonUtil.showSnackbar(studyMaterialLayout, getString(R.string.error_connectivity_details));
            noRecordText.setVisibility(View.VISIBLE);
            noRecordText.setText("No Internet");
        }
    }
    @Override
    public void onClick(View view) {
        // Only the no-record text registers this listener in onCreate, so a tap on it is the retry
        // path.
        if(view.getId()==R.id.tv_noRecordfound){
            loadStudyMaterial();
        }
    }

    @SuppressLint({"SetTextI18n", "MissingInflatedId"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_material);
        progressDialog = new Dialog(this);
        studyMaterialLayout = findViewById(R.id.study_material);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rec_studyMaterial);
        noRecordText = findViewById(R.id.tv_noRecordfound);
        noRecordText.setOnClickListener(this);
        setSupportActionBar(toolbar);
        // Inflated with no parent and installed as the action bar's custom view. The screen title
        // is written into its name field below.
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar has just been called, so this check fails only if no action bar was
        // created.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Shows the up arrow, which onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(headerView);
        titleText = (TextView) headerView.findViewById(R.id.name);
        titleText.setText("Study Material");
        CommonUtil.applyFont(StudyMaterial.this,titleText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,0);
        // The layout manager is set before the first load, so the adapter set in onResponse can
        // lay out its rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadStudyMaterial();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A home press triggers back navigation and is then still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
