/*
 * Shows a student's batches in a spinner and, once a batch is picked, lists that batch's faculty
 * as clickable rows that open the feedback screen. onCreate seeds the spinner with a placeholder
 * whose id is "0" and then calls loadBatches. Replies to both requests come back through
 * onResponse, which routes them by request type to showBatches or showFaculty. Picking a spinner
 * item whose id is not "0" calls loadFaculty, and that reply rebuilds facultyList. Each row
 * carries its faculty id as a view tag, which openFeedback reads and passes on to FacultyFeedback.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import adapter3.BatchNameAdapter;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import okhttp3.FormBody;

import listeners.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.PrefsHelper;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Objects;

public class FacultyActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, AdapterView.OnItemSelectedListener {
    Toolbar toolbar;
    TextView headerText,name,sname,batch;
    Spinner batchses;
    BatchNameAdapter batchAdapter;
    LinearLayout facultyList;
    ServiceRequestTask batchTask,facultyTask;
    private Dialog mProgressDialog;
    /**
     * Batch ids indexed by spinner position; index 0 holds "0" for the placeholder, which
     * onItemSelected uses to skip loading.
     */
    ArrayList<String> batchid;
    ArrayList<String> batchname;
    /**
     * Recreated on each successful faculty reply, so they hold only the rows of the last batch
     * shown.
     */
    ArrayList<String> facName;
    ArrayList<String> fac_id;
    /**
     * After showFaculty these hold the last row's name and id; each row keeps its own id in its
     * tag.
     */
    String selectedFac;
    String selectedFacId;


    /**
     * Click listener for an OK button
     * @param view clicked.
     */
    private void dismissDialogAndFinish(View view){
        // An empty reply leaves nothing to show, so the shared dialog from CommonUtil is closed
        // and the screen ends.
        CommonUtil.alertDialog.dismiss();
        finish();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.	staff_member);
        // progress dialog for requests
        mProgressDialog = new Dialog(this);
        toolbar = findViewById(R.id.faculty_header); // get the reference of Toolbar
        setSupportActionBar(toolbar); // Setting/replace toolbar as the ActionBar

        // Inflated with no parent; its R.id.name view becomes the "Feedback" title set below.
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setCustomView(viewGroup);
        headerText = viewGroup.findViewById(R.id.name);
        headerText.setText("Feedback");
        headerText.setVisibility(View.VISIBLE);

        name = findViewById(R.id.name);
        sname = findViewById(R.id.sname);
        batch = findViewById(R.id.batch);
        batchses = findViewById(R.id.batchspinner);
        facultyList = findViewById(R.id.faculty_list);


        // The student's name is read from the preference key "name".
        sname.setText(PrefsHelper.getString(FacultyActivity.this,"name"));

        CommonUtil.applyFont(this,headerText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,0);
        CommonUtil.applyFont(this,name, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,0);
        CommonUtil.applyFont(this,sname, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,0);

        // Index 0 of the adapter and of both lists is a placeholder, so positions line up once
        // batches are appended. Setting the adapter selects position 0, which onItemSelected
        // ignores because its id is "0".
        batchses.setOnItemSelectedListener(this); // attach listener
        batchAdapter = new BatchNameAdapter(this);
        batchname = new ArrayList<>();
        batchname.add("Please Select");
        batchid = new ArrayList<>();
        batchid.add("0");
        batchAdapter.add("Select Batch");
        batchses.setAdapter(batchAdapter); //set adapter
        // The spinner only gets real entries when this request's reply reaches showBatches.
        loadBatches(); // load all batches


    }

    /**
     * This function is used loaded Faculty info
     * After loaded batches user selects one of them
     */

    public void loadFaculty(String id){
        // Posts action "student_faculty" with the user id and the chosen batch id; the reply
        // returns through onResponse tagged FACULTY_LIST.
        FormBody.Builder param = new FormBody.Builder();
        param.add("action", "student_faculty");
        param.add("user_id", PrefsHelper.getString(FacultyActivity.this, "user_id"));
        param.add("batch_id", id);
        facultyTask = new ServiceRequestTask(FacultyActivity.this, CommonUtil.getWebUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", param, CommonUtil.RequestType.FACULTY_LIST, this);
        // The task is built first because showLoadingFull also receives it. When offline, only a
        // toast is shown and the current list stays as it is.
        if(ConnectivityHelper.getInstance(FacultyActivity.this).isNetworkAvailable()) {
            CommonUtil.showLoadingFull(mProgressDialog, FacultyActivity.this, facultyTask, "Please wait...",false, false);
            facultyTask.execute();
        }
        else{
            CommonUtil.showToast(FacultyActivity.this,getString(R.string.error_connectivity_details));
        }
    }


    /**
     * This function is used to get all batches of a student in downloaded from service
     * then store in an array Adapter with its id
     */

    public void loadBatches(){
        // Posts action "student_batch" with the stored user id; the reply returns through
        // onResponse tagged STUDENT_BATCH.
        FormBody.Builder param = new FormBody.Builder();
        param.add("action", "student_batch");
        param.add("user_id", PrefsHelper.getString(FacultyActivity.this, "user_id"));
        batchTask = new ServiceRequestTask(FacultyActivity.this, CommonUtil.getWebUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", param, CommonUtil.RequestType.STUDENT_BATCH, this);
        if(ConnectivityHelper.getInstance(FacultyActivity.this).isNetworkAvailable()) {
            CommonUtil.showLoadingFull(mProgressDialog, FacultyActivity.this, batchTask, "Please wait...",false, false);
            batchTask.execute();
        }
        else {
            CommonUtil.showToast(FacultyActivity.this,getString(R.string.error_connectivity_details));
        }

    }

    /**
     * Passes each response to the handler of its request type.
     * @param response of the service request.
     * @param type of service request.
     */

    @Override
    public void onResponse(String response, CommonUtil.RequestType type, boolean succeeded) {
        // The loading dialog is closed for every reply before it is handled.
        CommonUtil.closeDialog(mProgressDialog); // stop dialog
        if (response.isEmpty())
        {
            // on empty response give error message
            CommonUtil.showDialog(FacultyActivity.this,"Error","Something went wrong. Please try later",view -> dismissDialogAndFinish(view),1);

        } else {
            // Request types other than these two are ignored.
            switch (type) {
                case STUDENT_BATCH:
                    showBatches(response, type);
                    break;

                case FACULTY_LIST:
                    showFaculty(response);
                    break;
            }
        }
    }

    //This function is used to show the clickable list of faculty
    @SuppressLint("InflateParams")
    public void showFaculty(String facresponse){
        try{
            // Expects {"success", "message", "faculty":[{"id","name"}]}. With success 0, the
            // message is shown and the existing rows are kept. Any error is only printed, and rows
            // added before the error remain.
            JSONObject facobj = new JSONObject(facresponse);
            int success = facobj.getInt("success");
            if(success==0){
                CommonUtil.showSimpleDialog(FacultyActivity.this,"",facobj.getString("message"));
            }else {
                // Earlier rows are removed first, then every row in the reply is appended to facultyList.
                facultyList.removeAllViews();
                JSONArray listname = facobj.getJSONArray("faculty");
                facName = new ArrayList<>();
                fac_id = new ArrayList<>();
                for (int i = 0; i < listname.length(); i++) {
                    // Inflated with no parent; it is attached by addView below.
                    View faclist = getLayoutInflater().inflate(R.layout.staffname,null);
                    TextView fullname = faclist.findViewById(R.id.fac_name);
                    JSONObject nameobj = listname.getJSONObject(i);
                    selectedFacId = nameobj.getString("id");
                    selectedFac = nameobj.getString("name");
                    fullname.setText(selectedFac);
                    facName.add(selectedFac);
                    fac_id.add(selectedFacId);
                    fullname.setTag(selectedFacId);
                    CommonUtil.applyFont(this,fullname, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,0);
                    // A 1-pixel black divider goes before each row, so the list starts with a
                    // divider.
                    View border = new View(FacultyActivity.this);
                    border.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    border.setBackgroundColor( ContextCompat.getColor(this,R.color.black));
                    // openFeedback receives faclist itself, casts it to TextView and reads its
                    // tag. This works only when the root of staffname is the fac_name view that
                    // got the tag.
                    faclist.setOnClickListener(view -> openFeedback(view));
                    facultyList.addView(border);
                    facultyList.addView(faclist);
                }

            }


        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    //This function is used to show the spinner list of batches
    public void showBatches(String batchesresponse, CommonUtil.RequestType type){
        {
            try {
                // Expects {"success", "message", "batch":[{"id","name"}]}; with success 0, only
                // the message is shown.
                JSONObject nameResp = new JSONObject(batchesresponse);
                int success = nameResp.getInt("success");
                if (success == 0) {
                    CommonUtil.showSimpleDialog(FacultyActivity.this, "", nameResp.getString("message"));

                } else {
                    JSONArray batchArray = nameResp.getJSONArray("batch");
                    for (int i = 0; i < batchArray.length(); i++) {
                        JSONObject batchObject = batchArray.getJSONObject(i);
                        String id = batchObject.getString("id");
                        String batchName = batchObject.getString("name");
                        // Inserting at i+1 keeps each entry after the placeholder, and the adapter
                        // appends in the same order. Example: batches A (id 7) and B (id 9) give
                        // batchid ["0","7","9"] and adapter ["Select Batch","A","B"], so position
                        // 2 loads id "9".
                        batchname.add(i + 1, batchName);
                        batchid.add(i + 1, id);
                        batchAdapter.add(batchName);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtil.handleError(this, type, batchesresponse, e);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * This function is used to open the Faculty feedback page on clicking a faculty name
     */
    private void openFeedback(View view){
        // The row's text and its tag become the "nameselected" and "facid" extras that
        // FacultyFeedback reads.
        String nameselected = ((TextView)view).getText().toString();
        String fac_id =(String) ((view.getTag()));
        Intent intent = new Intent(FacultyActivity.this, FacultyFeedback.class);
        intent.putExtra("nameselected",nameselected );
        intent.putExtra("facid",fac_id );
        startActivity(intent);

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        batchses.setSelection(position);
        // The id is looked up by position; "0" marks the placeholder, so no request is sent for
        // it.
        if(!(batchid.get(position)).equalsIgnoreCase("0"))
            loadFaculty(batchid.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Clearing the selection falls back to the placeholder at position 0.
        batchses.setSelection(0);
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow behaves like the back button, and the item is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

}
