/*
 * Fetches the signed-in user's online sessions from the server and shows them in two tabs,
 * upcoming and past. onCreate sets up the toolbar and views, then calls loadSessions, which sends
 * a request tagged ONLINE_SESSIONS with this activity as listener. The reply comes back through
 * onResponse, which fills the shared lists pastSessions and upcomingSessions and only then
 * calls setupViewPager. Tab changes arrive at onPageSelected, which hands the matching list to the
 * tab's fragment. The fragments exist only after setupViewPager has run.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.google.android.material.tabs.TabLayout;

import adapter3.FragmentTitleAdapter;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.testhistory.PastSessionFragment;
import app.testhistory.PastSessionFragment2;

import okhttp3.FormBody;

import model.QuizAttempt;

import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import listeners.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles online sessions for user
 */
public class OnlineSessiosActivity extends AppCompatActivity implements ResponseListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    RelativeLayout sessionParent;
    ImageView noNetworkImage;
    TextView noItemText;
    private Dialog loadingDialog;
    ViewPager viewPager;
    TabLayout tabLayout;
    FragmentTitleAdapter pagerAdapter;
    PastSessionFragment pastSessionsFragment;
    PastSessionFragment2 upcomingSessionsFragment;
    List<Object> pageItems;
    ServiceRequestTask sessionTask;
    /**
     * Holds the attempt being built inside the parse loops. Each entry gets a fresh object, so
     * items already added to a list are never overwritten.
     */
    QuizAttempt currentSession;
    String userId;
    /**
     * Filled by onResponse, read by setupViewPager and onPageSelected. Both lists are cleared before
     * each successful parse, so a repeated load replaces entries rather than appending to them.
     */
    public List<QuizAttempt> pastSessions =new ArrayList<QuizAttempt>();
    public List<QuizAttempt> upcomingSessions =new ArrayList<QuizAttempt>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_sessions);
        loadingDialog =new Dialog(this);
        sessionParent =(RelativeLayout) findViewById(R.id.session_parent);

        // App toolbar
        Toolbar toolbar =(Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        toolbar.setTitle("Online Sessions(s)");

        noItemText =(TextView) findViewById(R.id.no_item_text);

        noNetworkImage =(ImageView) findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);

        tabLayout =(TabLayout) findViewById(R.id.session_tab_layout);
        pageItems =new ArrayList<>();

        viewPager =(ViewPager) findViewById(R.id.session_viewpager);
        viewPager.addOnPageChangeListener(this);
        // Only two pages are ever added, so a limit of 3 keeps both fragments alive instead of
        // rebuilding them when the user swipes.
        viewPager.setOffscreenPageLimit(3);

        setTitle("Online Sessions(s)");
        // The pager is not built here. It is set up in onResponse once data has arrived, or
        // never if there is no network.
        loadSessions(this);
    }

    /**
     * Builds a new adapter with fresh fragments on every call, so each successful response
     * replaces the pages. Adding upcoming first puts it at index 0 and past at index 1, which is
     * the order onPageSelected relies on.
     */
    private void setupViewPager(ViewPager viewpager){

        pagerAdapter =new FragmentTitleAdapter(getSupportFragmentManager());

        pastSessionsFragment =new PastSessionFragment();
        upcomingSessionsFragment =new PastSessionFragment2();

        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        pagerAdapter.addFragment(upcomingSessionsFragment, "Upcoming Sessions");
        pagerAdapter.addFragment(pastSessionsFragment, "Past Sessions");

        viewpager.setAdapter(pagerAdapter);
        viewpager.setCurrentItem(0);

        // Show first tab content as the sessions are already loaded
        upcomingSessionsFragment.showSubCourses(this, upcomingSessions);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtil.closeDialog(loadingDialog);
    }

    /**
     * Handles server response and shows sessions for first tab
     * @param serverResponse    response from server
     * @param requestType   name of the request
     * @param succeeded  false when the request could not be completed
     */
    @Override
    public void onResponse(String serverResponse, CommonUtil.RequestType requestType, boolean succeeded) {

        // The loading dialog is closed first so it goes away on every path, including errors and
        // other request types.
        CommonUtil.closeDialog(loadingDialog);

        if(requestType == CommonUtil.RequestType.ONLINE_SESSIONS){

            // A reply is processed only if the request went through or the device is online now;
            // otherwise nothing on screen changes.
            if(succeeded || CommonUtil.isOnline(this)){

                // An empty body carries no data, so a generic message is shown instead of trying
                // to parse it.
                if(serverResponse.isEmpty()){

                    noItemText.setText("Something went wrong. Please try later");
                    noItemText.setVisibility(View.VISIBLE);
                }
                else{

                    JSONObject responseObject;
                    try{

                        responseObject =new JSONObject(serverResponse);

                        // getInt throws if success is missing or not numeric, which lands in the
                        // JSONException handler. Any value other than 1 just shows the no-item
                        // text.
                        if(responseObject.getInt("success") ==1){

                            // clear previous sessions data and display freshly fetched data
                            pastSessions.clear();
                            upcomingSessions.clear();

                            // Both arrays must be present under data. A missing key throws, and
                            // neither tab is built.
                            JSONObject sessionObject =responseObject.getJSONObject("data");
                            JSONArray pastSessionArray =sessionObject.getJSONArray("past_sessions");
                            JSONObject attemptObject;

                            if(pastSessionArray.length() !=0){

                                for(int i =0; i<pastSessionArray.length(); i++){

                                    // Each past entry maps its topic, date, time, link, password
                                    // and zoomrecLink strings and its activateFrom and activateTo
                                    // integers onto the attempt through the setters. Every key is
                                    // required, because getString and getInt throw when a key is
                                    // absent.
                                    attemptObject =pastSessionArray.getJSONObject(i);
                                    currentSession =new QuizAttempt();

                                    currentSession.setToken(attemptObject.getString("topic"));
                                    currentSession.setStartedAt(attemptObject.getString("date"));
                                    currentSession.setUserId(attemptObject.getString("time"));
                                    currentSession.setQuizTitle(attemptObject.getString("link"));
                                    currentSession.setAnswerSheet(attemptObject.getString("password"));
                                    currentSession.setFinishedAt(attemptObject.getString("zoomrecLink"));
                                    currentSession.setScore(attemptObject.getInt("activateFrom"));
                                    currentSession.setDurationSeconds(attemptObject.getInt("activateTo"));
                                    pastSessions.add(currentSession);
                                }
                            }

                            // Upcoming entries read the same keys as past ones, except password
                            // and zoomrecLink, which are not taken for them.
                            JSONArray upcomingSessionArray =sessionObject.getJSONArray("upcoming_sessions");

                            if(upcomingSessionArray.length() !=0){

                                for(int i =0; i<upcomingSessionArray.length(); i++){

                                    attemptObject =upcomingSessionArray.getJSONObject(i);
                                    currentSession =new QuizAttempt();

                                    currentSession.setToken(attemptObject.getString("topic"));
                                    currentSession.setStartedAt(attemptObject.getString("date"));
                                    currentSession.setUserId(attemptObject.getString("time"));
                                    currentSession.setQuizTitle(attemptObject.getString("link"));
                                    currentSession.setScore(attemptObject.getInt("activateFrom"));
                                    currentSession.setDurationSeconds(attemptObject.getInt("activateTo"));
                                    upcomingSessions.add(currentSession);
                                }
                            }

                            // When both arrays are empty, the no-item text is shown, but the pager
                            // is still built, so the tabs appear with empty lists. Example: 0 past
                            // and 2 upcoming leaves the text hidden, and the first tab shows both
                            // entries.
                            if(pastSessionArray.length()==0 && upcomingSessionArray.length()==0)
                                noItemText.setVisibility(View.VISIBLE);

                            setupViewPager(viewPager);
                            // Called after the adapter is set, so the tabs take their titles from
                            // it.
                            tabLayout.setupWithViewPager(viewPager);
                        }
                        else
                            noItemText.setVisibility(View.VISIBLE);
                    }
                    catch(JSONException jsonException){

                        jsonException.printStackTrace();
                        // Parse failures are reported together with the raw response. The lists
                        // may be partly refilled at this point, because they were cleared before
                        // the failing entry was reached.
                        CommonUtil.handleResponseError(this, requestType, serverResponse, jsonException);
                    }
                    catch(Exception e){

                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Loads sessions
     * @param context   context of the activity
     */
    public void loadSessions(Context context){

        // call service to load online sessions
        userId = PrefsHelper.getString(context, "user_id");
        // The user id is read from preferences before this check. Without a network, the
        // no-network image is shown and no request is made.
        if(ConnectivityHelper.getInstance(this).isNetworkAvailable()){

            FormBody.Builder requestParamsBuilder =new FormBody.Builder();
            requestParamsBuilder.add("action", "online_session");
            requestParamsBuilder.add("user_id", userId);

            // The task gets this activity as listener, so its result arrives in onResponse
            // with type ONLINE_SESSIONS, which that method checks before parsing.
            sessionTask =new ServiceRequestTask(context, CommonUtil.getWebUrl(context)+"/app/common_services/zoom_service.php", requestParamsBuilder, CommonUtil.RequestType.ONLINE_SESSIONS, this);
            // The dialog is shown with the task before execute, so it stays up while the request
            // runs. onResponse and onDestroy close it.
            CommonUtil.showLoadingFull(loadingDialog, context, sessionTask, "Loading ...", false, false);
            sessionTask.execute();
        }
        else{

            noNetworkImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The no-network image asks again
        noNetworkImage.setVisibility(View.GONE);
        loadSessions(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Handles showing content of every tab when it is selected
     * @param position  position of the tab which is selected
     */
    @Override
    public void onPageSelected(int position) {

        // Positions follow the adapter order set in setupViewPager: 0 is upcoming and 1 is past.
        // Upcoming uses showSubCourses and past uses showSessions.
        switch(position){

            case 0:
                upcomingSessionsFragment.showSubCourses(this, upcomingSessions);
                break;
            case 1:
                pastSessionsFragment.showSessions(this, pastSessions);
                break;
        }
    }
}
