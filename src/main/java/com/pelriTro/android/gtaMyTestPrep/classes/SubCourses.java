/*
 * Shows the sub-courses of one course as swipeable tabs, with one SubCourseFragment per
 * sub-course. onCreate reads course_id and course_name from the launching intent, puts the name in
 * the toolbar and calls loadSubCourses, which posts a get_sub_course request. onResponse parses
 * the "data" array into CodePair entries in subCourses and then builds the pager and tabs through
 * setupPager, which loads the first page straight away. After that, each tab selection reaches
 * onPageSelected, which loads that page by sub-course id. When offline with nothing loaded, a
 * tappable no-network image offers a retry.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.google.android.material.tabs.TabLayout;

import okhttp3.FormBody;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import app.testhistory.SubCourseFragment;

import listeners.ResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.CodePair;

import adapter3.FragmentTabAdapter;

public class SubCourses extends AppCompatActivity implements ResponseListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    Toolbar toolbar;
    TextView subcourses_no_itm_txt;
    TextView titleText;
    String courseId;
    String courseName;
    ImageView noNetworkImage;
    RelativeLayout parentLayout;
    private Dialog progressDialog;
    CodePair currentSubCourse;
    /**
     * Page index i and list index i refer to the same sub-course, because setupPager adds one
     * fragment per entry in list order.
     */
    List<CodePair> subCourses = new ArrayList<CodePair>();
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Stays null until the first non-empty response reaches setupPager. onPageSelected wraps its
     * use in a try/catch.
     */
    private FragmentTabAdapter pagerAdapter;
    ServiceRequestTask fetchTask;

    /**
     * The parameter shadows the viewPager field, and onResponse passes that field in.
     */
    private void setupPager(ViewPager viewPager) {
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        for (int i = 0; i < subCourses.size(); i++) {
            SubCourseFragment tabFragment = new SubCourseFragment();
            // The tab title is the sub-course name, because the name is stored in code.
            pagerAdapter.addFragment(tabFragment, subCourses.get(i).getCode());
        }

        // A single tab gets fixed mode and the header colour for its indicator.
        if (pagerAdapter.getCount() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(SubCourses.this, R.color.header_color));
        }
        viewPager.setAdapter(pagerAdapter);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "SubCourses", "inside setuppager");
        // Only the first page is loaded here; other pages load from onPageSelected when chosen. With no sub
        // courses no tab is created and nothing is loaded.
        if(pagerAdapter.getCount()>0) {
            SubCourseFragment frag = (SubCourseFragment) pagerAdapter.getItem(0);
            frag.executeQuery("load", subCourses.get(0).getLabel());
        }
    }
    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {
        if (requestType == CommonUtil.RequestType.GET_SUBCOURSE) {
            // The dialog is closed only for GET_SUBCOURSE replies.
            CommonUtil.closeDialog(progressDialog);
            // An empty body shows a retry message in place of the pager.
            if (response.isEmpty()) {
                subcourses_no_itm_txt.setText("Something went wrong. Please try later");
                subcourses_no_itm_txt.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
            } else {
                JSONObject responseObject = null;
                try {
                    responseObject = new JSONObject(response);
                    int success = responseObject.getInt("success");
                    // Only 0 is treated as failure. Any other value is treated as success, and the
                    // "data" array is read.
                    if (success == 0) {
                        subcourses_no_itm_txt.setText(responseObject.getString("message"));
                        subcourses_no_itm_txt.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                    } else {
                        JSONArray jsonArray = responseObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            currentSubCourse = new CodePair();
                            // Name goes into code and id into label; setupPager and onPageSelected rely on
                            // this pairing.
                            currentSubCourse.setCode(json.getString("sub_course_name"));
                            currentSubCourse.setLabel(json.getString("sub_course_id"));
                            subCourses.add(currentSubCourse);
                        }
                        subcourses_no_itm_txt.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.handleError(this, requestType, response + " course_id=" + courseId + ", action=get_sub_course", e);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs for every non-empty reply, even after success 0 or a parse error, so
                // the tabs reflect whatever subCourses holds at that moment.
                try {
                    setupPager(viewPager);
                    // Called after the adapter is set, so the TabLayout builds its tabs from that
                    // adapter.
                    tabLayout.setupWithViewPager(viewPager);
                } catch (Exception e) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "sub_courses=", e.toString());
                }
            }
        }
    }

    public void loadSubCourses() {
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "get_sub_course");
            // courseId comes from the intent extras read in onCreate.
            builder.add("course_id", courseId);
            fetchTask = new ServiceRequestTask(this, CommonUtil.getWebUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", builder, CommonUtil.RequestType.GET_SUBCOURSE, this);
            // Both empty-state views are hidden before the request starts, so only the loading
            // dialog is visible while it runs.
            CommonUtil.showLoadingSimple(progressDialog, this, "Loading Courses...", false);
            subcourses_no_itm_txt.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            fetchTask.execute();
        } else {
            // When offline with nothing loaded, the no-network image is shown as the retry target.
            // If tabs already exist, only a snackbar appears and the tabs stay.
            if (subCourses.size() == 0) {
                subcourses_no_itm_txt.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.VISIBLE);
            } else {
                CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
            }
        }
    }

    /**
     * Required by ViewPager.OnPageChangeListener and not used here.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Required by the listener interface and not used here.
     */
    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * i is the selected page index, so the label passed on is that page's sub_course_id. Failures
     * are only logged.
     */
    @Override
    public void onPageSelected(int i) {
        try {
            if (subCourses.size() != 0) {
                SubCourseFragment frag = (SubCourseFragment) pagerAdapter.getItem(i);
                frag.executeQuery("load", subCourses.get(i).getLabel());
            }
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "thinfo exception=", "onPageSelected");
        }
    }

    @Override
    public void onClick(View view) {
        // The no-network image is the only view that registers this listener.
        if (view.getId() == noNetworkImage.getId()) {
            loadSubCourses();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        progressDialog = new Dialog(this);
        //setting content view
        setContentView(R.layout.sub_courses);

        //getting parameters from intent
        courseId = getIntent().getExtras().get("course_id").toString();
        courseName = getIntent().getExtras().get("course_name").toString();

        toolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        // Home and up are enabled, and a home press is turned into a back press in
        // onOptionsItemSelected.
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(headerView);
        titleText = (TextView) headerView.findViewById(R.id.name);
        titleText.setText(courseName);

        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        subcourses_no_itm_txt = (TextView) findViewById(R.id.subcourses_no_itm_txt);
        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.courses_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.courses_viewpager);
        // The listener is registered before the load, so tab selections made after the pager is
        // built reach onPageSelected.
        viewPager.addOnPageChangeListener(SubCourses.this);

        loadSubCourses();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A home press triggers back navigation and is then still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
