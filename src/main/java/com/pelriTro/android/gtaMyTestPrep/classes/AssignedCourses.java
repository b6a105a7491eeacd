/*
 * Shows the signed-in user's assigned courses in a list and opens SubCourses for a chosen course.
 * onCreate sets up the toolbar with a custom header view, binds the views and then calls
 * loadCourses, which posts a get_course form with the stored user_id and runs the request only
 * when a network is available. The reply arrives in onResponse, which turns each entry of the JSON
 * data array into a ScoreEntry, appends it to the shared courses list and binds that list to a
 * CourseListAdapter. While the list is empty and the device is offline, a no-network icon is
 * shown, and tapping it calls loadCourses again.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import adapter3.CourseListAdapter;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import listeners.ResponseListener;

import model.ScoreEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.PrefsHelper;

/**
 * Acts as its own response, item-click and click listener, so request results, list taps and the
 * retry icon all land on methods of this instance.
 */
public class AssignedCourses extends AppCompatActivity implements ResponseListener, CourseListAdapter.OnItemClickListener, View.OnClickListener {

    TextView titleView, emptyText;
    ServiceRequestTask courseRequest;
    RecyclerView recyclerView;
    CourseListAdapter adapter;
    ScoreEntry course;
    Toolbar toolbar;
    ImageView noNetworkIcon;
    RelativeLayout parentLayout;
    private Dialog progressDialog;
    /**
     * Shared by onResponse, which appends to it, and onItemClick, which reads it by adapter
     * position; its size decides whether an offline failure shows the full-screen icon or only a
     * snackbar.
     */
    List<ScoreEntry> courses = new ArrayList<>();
    /**
     * Holds the last "success" value from a course reply; 0 means the server sent a message in
     * place of data.
     */
    int successCode;

    @Override
    public void onResponse(String response, CommonUtil.RequestType reqType, boolean succeeded) {
        CommonUtil.closeDialog(progressDialog);
        // A failure while the device still reports itself online falls through to the empty-body
        // and parse checks below.
        if (!succeeded && !CommonUtil.isOnline(this)) {
            if (courses.size() == 0) {
                emptyText.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.VISIBLE);
            } else {
                CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
            }
        } else if (response.isEmpty()) {
            emptyText.setText("Something went wrong. Please try later");
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (reqType == CommonUtil.RequestType.COURSES) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                successCode = jsonObject.getInt("success");
                // For example {"success":0,"message":"..."} hides the RecyclerView and shows that
                // message in the empty text.
                if (successCode == 0) {
                    emptyText.setText(jsonObject.getString("message"));
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject courseObject = array.getJSONObject(i);
                        // Each entry stores course_id through setName, course_name through setDate
                        // and the integer status through setPoints; onItemClick reads those three
                        // back through getName, getDate and getPoints.
                        course = new ScoreEntry();
                        course.setName(courseObject.getString("course_id"));
                        course.setOwner(courseObject.getString("client_id"));
                        course.setComment(courseObject.getString("cat_id"));
                        course.setDate(courseObject.getString("course_name"));
                        course.setTag(courseObject.getString("allow_type"));
                        course.setStatus(courseObject.getString("date"));
                        course.setPoints(courseObject.getInt("status"));
                        courses.add(course);
                    }
                    // Failures while binding the list are only logged
                    try {
                        // A layout manager and a fresh adapter over the whole list are set on each
                        // successful reply, and the empty text is hidden only once binding has
                        // gone through.
                        recyclerView.setLayoutManager(new LinearLayoutManager(this));
                        adapter = new CourseListAdapter(this, courses);
                        recyclerView.setAdapter(adapter);
                        adapter.setOnItemClickListener(this);
                        emptyText.setVisibility(View.GONE);
                    } catch (Exception e) {
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "AssignedCourse=", e.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtil.reportError(this, reqType, response, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the request even when offline but executes it only when ConnectivityHelper reports a
     * network; the icon and empty text are hidden as the request starts, so a retry clears the
     * offline state.
     */
    public void loadCourses() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "get_course");
        params.add("userid", PrefsHelper.getString(this, "user_id"));

        courseRequest = new ServiceRequestTask(this, CommonUtil.getWebUrl(this) +
                "/app/classroom_b2b_services/mob_services_11.php", params, CommonUtil.RequestType.COURSES, this);
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            CommonUtil.showLoadingFull(progressDialog, this, courseRequest, "Loading Courses...", false, false);
            courseRequest.execute();
            noNetworkIcon.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        } else {
            // Mirrors the offline branch of onResponse: an empty list gets the tappable no-network
            // icon, while a filled one keeps its items and gets a snackbar.
            if (courses.size() == 0) {
                emptyText.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.VISIBLE);
            } else {
                CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "course", "" + courses.get(position).getPoints());
        // Only courses whose status was 0 open SubCourses, passing course_id and course_name back
        // out of the name and date fields; a tap on any other status has no effect.
        if (courses.get(position).getPoints() == 0) {
            Intent intent = new Intent(this, SubCourses.class);
            intent.putExtra("course_id", courses.get(position).getName());
            intent.putExtra("course_name", courses.get(position).getDate());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // The no-network icon is the only view registered with this listener in onCreate; tapping
        // it retries the load.
        if (view.getId() == noNetworkIcon.getId())
            loadCourses();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.courses_main);
        progressDialog = new Dialog(this);
        toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        // Inflated without a parent because it becomes the action bar's custom view; its name
        // TextView carries the screen title, since the default title is turned off.
        @SuppressLint("InflateParams") ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarLayout);
        parentLayout = findViewById(R.id.parent);
        titleView = actionBarLayout.findViewById(R.id.name);
        titleView.setText("Assigned Courses");
        emptyText = findViewById(R.id.courses_no_itm_txt);
        noNetworkIcon = findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);
        recyclerView = findViewById(R.id.courses_recyclerview);
        // Called last, after every view that the request and response paths touch has been bound.
        loadCourses();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as Back, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
