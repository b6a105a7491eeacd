/*
 * Shows the signed-in user's attendance per course and their recent leave records, fetched again
 * every time the screen resumes. onResume calls loadAttendance, which either swaps the content for
 * a retry image when offline or starts a GET_COURSE_ATTENDANCE request whose reply comes back to
 * onResponse through ResponseListener. onResponse clears and refills the shared courses and leaves
 * lists, capped at four and two rows, hands them to their adapters and toggles the cards, message
 * text and "view more" link. Taps on the retry image, "view more" and apply go through onClick,
 * either to a reload or to another screen.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import adapter3.CourseWiseAdapter;
import adapter3.LeaveRecordRecyclerAdapter;
import listeners.ResponseListener;
import model.PriceItem;
import model.Question;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import prefs.GlobalState;
import prefs.PrefsHelper;
import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

// leave list
public class UserAttendance extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Loading dialog opened by loadAttendance and closed at the start of onResponse; it is created
     * once in onCreate, so both methods act on the same instance.
     */
    private Dialog progressDialog;
    Toolbar toolbar;
    RelativeLayout parentLayout;
    TextView noCoursesText;
    TextView viewMoreText;
    ScrollView scrollView;
    ListView courseAttendanceList;
    RecyclerView leaveList;
    Button applyButton;
    CardView section1Card;
    CardView section2Card;
    /**
     * Rows for CourseWiseAdapter: each PriceItem carries a course name as its label and that
     * course's attendance value as its price.
     */
    ArrayList<PriceItem> courses=new ArrayList<>();
    /**
     * Rows for LeaveRecordRecyclerAdapter, with Question fields used as holders for batch name, from and
     * to dates, status text, reason, numeric status and month.
     */
    ArrayList<Question> leaves=new ArrayList<>();
    /**
     * Shown in place of the scroll view when there is no network; tapping it calls loadAttendance
     * again.
     */
    ImageView noNetworkImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userattendance);
        progressDialog = new Dialog(this);
        toolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        // requireNonNull makes onCreate fail at once with a NullPointerException if no action bar
        // was installed from the toolbar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true); // show or hide the default home button
        parentLayout = (RelativeLayout)findViewById(R.id.parent);
        noCoursesText=(TextView)findViewById(R.id.courses_no_itm_txt);
        viewMoreText=(TextView)findViewById(R.id.view_more);
        viewMoreText.setOnClickListener(this);
        noNetworkImage = (ImageView)findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        section1Card = (CardView)findViewById(R.id.section1);
        section2Card = (CardView)findViewById(R.id.section2);
        // The back arrow is tinted white before it becomes the up indicator; requireNonNull fails
        // fast if the drawable lookup returns null.
        Drawable upArrow =ContextCompat.getDrawable(UserAttendance.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        Objects.requireNonNull(upArrow).setColorFilter(ContextCompat.getColor(UserAttendance.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        scrollView = (ScrollView)findViewById(R.id.scroll);
        courseAttendanceList = (ListView)findViewById(R.id.course_attendance_list);
        leaveList = (RecyclerView)findViewById(R.id.leave_list);
        leaveList.setLayoutManager(new LinearLayoutManager(this));
        applyButton = (Button)findViewById(R.id.apply);
        // No request is sent here; the first load happens in onResume, which always follows
        // onCreate.
        applyButton.setOnClickListener(this);
    }

    /**
     * Requests the leave record for the stored user_id. Offline, only the views are switched and
     * nothing is sent. Online, the retry image is hidden, the content is shown and the task runs;
     * its result arrives later in onResponse, not as a return value.
     */
    private void loadAttendance() {
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            FormBody.Builder requestParams = new FormBody.Builder();
            requestParams.add("user_id", PrefsHelper.getString(this, "user_id"));
            ServiceRequestTask task = new ServiceRequestTask(this, CommonUtil.getWebUrl(this)+"/app/k12/K12_TA.php/leave_record", requestParams, CommonUtil.RequestType.GET_COURSE_ATTENDANCE, this);
            // The loading dialog is given the task before execute is called, so it is already
            // showing when the request starts.
            CommonUtil.showLoadingFull(progressDialog, this, task, "Please wait...", false, false);
            noNetworkImage.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            task.execute();
        } else {
            noNetworkImage.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only GET_COURSE_ATTENDANCE replies and ignores any other id. Any JSON exception is
     * caught and printed, and the content is then hidden behind the generic error text.
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType id, boolean succeeded) {
        if(id==CommonUtil.RequestType.GET_COURSE_ATTENDANCE){
            try {
                CommonUtil.closeDialog(progressDialog);
                if(!response.isEmpty()) {
                    // Both lists are emptied before parsing, so the reload on each onResume
                    // doesn't append duplicate rows.
                    courses.clear();
                    leaves.clear();
                    JSONObject jobj = new JSONObject(response);
                    // A success value of 0 hides the content and shows the server's message,
                    // rendered as HTML.
                    if(jobj.getInt("success")==0){
                        noCoursesText.setVisibility(View.VISIBLE);
                        noCoursesText.setText(Html.fromHtml(jobj.getString("message")));
                        scrollView.setVisibility(View.GONE);
                    }else {
                        scrollView.setVisibility(View.VISIBLE);
                        noCoursesText.setVisibility(View.GONE);
                        JSONArray courseArray=jobj.getJSONArray("course_attendance_detail");
                        // Caps the course rows at four: with 7 entries courseRows stays 4, with 3
                        // entries it becomes 3. Entries past courseRows are never read.
                        int courseRows=4;
                        if(4>courseArray.length()){
                            courseRows=courseArray.length();
                        }
                        if(courseArray.length()!=0){
                            section1Card.setVisibility(View.VISIBLE);
                            for(int i=0;i<courseRows;i++){
                                JSONObject courseObj=courseArray.getJSONObject(i);
                                PriceItem priceItem = new PriceItem();
                                priceItem.setLabel(courseObj.getString("course_name"));
                                priceItem.setPrice(courseObj.getDouble("attendance"));
                                courses.add(priceItem);
                            }
                        }else {
                            // The adapter below is still set, with the now-empty list, so rows
                            // from an earlier load are replaced.
                            section1Card.setVisibility(View.GONE);
                        }
                        CourseWiseAdapter adapter = new CourseWiseAdapter(this, courses);
                        courseAttendanceList.setAdapter(adapter);
                        CommonUtil.setListViewHeight(courseAttendanceList);
                        JSONArray leaveArray=jobj.getJSONArray("details");
                        // Caps the leave rows at two. With 5 entries, 2 rows show and "view more"
                        // appears; with exactly 2, both show and the link is hidden.
                        int leaveRows=2;
                        if(2>leaveArray.length()){
                            leaveRows=leaveArray.length();
                        }
                        if(leaveArray.length()>2){
                            viewMoreText.setVisibility(View.VISIBLE);
                        }else {
                            viewMoreText.setVisibility(View.GONE);
                        }
                        if(leaveArray.length()!=0){
                            section2Card.setVisibility(View.VISIBLE);
                            for(int j=0;j<leaveRows;j++){
                                JSONObject leaveObj=leaveArray.getJSONObject(j);
                                Question question= new Question();
                                question.setOptionE(leaveObj.getString("batch_name"));
                                question.setPrompt(leaveObj.getString("fromdate"));
                                question.setExplanation(leaveObj.getString("todate"));
                                question.setOptionC(leaveObj.getString("status"));
                                question.setOptionD(leaveObj.getString("reason"));
                                // getInt and getString throw if a key is missing, which ends
                                // parsing for all remaining entries through the catch below.
                                question.setPoints(leaveObj.getInt("status_val"));
                                question.setCorrectOption(leaveObj.getString("month"));
                                leaves.add(question);
                            }
                        }else {
                            section2Card.setVisibility(View.GONE);
                        }
                        LeaveRecordRecyclerAdapter leaveRecordAdapter = new LeaveRecordRecyclerAdapter(this, leaves);
                        leaveList.setAdapter(leaveRecordAdapter);
                    }
                }else {
                    // An empty reply hides the content and shows a generic error text in its
                    // place.
                    scrollView.setVisibility(View.GONE);
                    noCoursesText.setVisibility(View.VISIBLE);
                    noCoursesText.setText("Something went wrong. Please try later");
                }
            }catch (Exception e){
                e.printStackTrace();
                scrollView.setVisibility(View.GONE);
                noCoursesText.setVisibility(View.VISIBLE);
                noCoursesText.setText("Something went wrong. Please try later");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_more:
                // "View more" opens LeaveStatus and needs no network check here.
                startActivity(new Intent(this, LeaveStatus.class));
                break;
            case R.id.no_network:
                loadAttendance();
                break;
            case R.id.apply:
                // Uses CommonUtil.isOnline rather than ConnectivityHelper; when offline it shows a
                // snackbar anchored on the scroll view instead of opening TutorApplyLeave.
                if(CommonUtil.isOnline(this)) {
                    startActivity(new Intent(this, TutorApplyLeave.class));
                }else
                {
                    CommonUtil.showSnackbar(scrollView, GlobalState.networkUnavailableMessage);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button closes the screen, but the item is still passed on to super, whose
                // result is returned.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtil.hideKeyboard(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means the lists are refreshed whenever the user comes back from
        // LeaveStatus or TutorApplyLeave.
        loadAttendance();
        CommonUtil.hideKeyboard(this);
    }
}
