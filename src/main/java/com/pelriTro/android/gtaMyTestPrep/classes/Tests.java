/*
 * Lists the tests for the category, exam level and sub-category passed in the intent. Each
 * onResume clears the list and calls loadTests, which posts the intent values and the stored user
 * id to the test_list service. The reply reaches onResponse, which closes the loader and hands the
 * result to parseTestList. parseTestList turns each JSON test into an ExamConfig and adds it to
 * the adapter, marking a test as taken when the server says it was attempted or a copy is stored
 * in the local database. The items live in a static list on TestListAdapter2, so the clearing and
 * emptiness checks here act on state shared with that class.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import adapter3.TestListAdapter2;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import app.testdata.TestDatabase;

import okhttp3.FormBody;

import listeners.ResponseListener;

import model.ExamConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.GlobalState;
import prefs.PrefsHelper;

public class Tests extends AppCompatActivity
        implements ResponseListener, View.OnClickListener {

    RecyclerView recyclerView;
    TestListAdapter2 adapter;
    /**
     * Scratch fields reused on each pass of the loop in parseTestList; afterwards they hold the
     * last test parsed.
     */
    JSONArray testList;
    JSONObject currentTest;
    public RelativeLayout testsPage;
    ProgressBar loadMoreBar;
    TextView noTestsText;
    ImageView noNetworkView;

    /**
     * The local database that parseTestList queries for stored copies of tests.
     */
    TestDatabase localDatabase;
    private  Dialog progressDialog;
    ExamConfig currentItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets a shared loading flag each time this screen is created.
        GlobalState.isLoading = false;
        setContentView(R.layout.tests_under_subtopics);
        progressDialog = new Dialog(this);

        testsPage =  findViewById(R.id.tests_page);
        Toolbar toolbar =  findViewById(R.id.actionbar_header);
        setSupportActionBar(toolbar);
        // Without an action bar, onCreate stops here, before the database, views and adapter are
        // set up.
        if(getSupportActionBar() == null) return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        localDatabase = CommonUtil.getDatabase(this);
        loadMoreBar =  findViewById(R.id.load_more_data);
        loadMoreBar.setVisibility(View.GONE);
        noNetworkView =  findViewById(R.id.no_network);
        noNetworkView.setOnClickListener(this);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable arrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        if (arrow != null) {
            arrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(arrow);
        }

        recyclerView = findViewById(R.id.testlists);
        noTestsText = findViewById(R.id.no_tests);
        setTitle(getIntent().getStringExtra("test_name"));
        adapter = new TestListAdapter2(this);
        // The adapter starts empty; only parseTestList fills it, after onResume loads the tests.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadTests() {

        FormBody.Builder paramsBuilder = new FormBody.Builder();
        paramsBuilder.add("user_id", PrefsHelper.getString(this, "user_id"));
        paramsBuilder.add("category_id",  getIntent().getStringExtra("category_id"));
        paramsBuilder.add("exam_level_id", getIntent().getStringExtra("exam_level_id"));
        paramsBuilder.add("sub_cat_id", getIntent().getStringExtra("sub_cat_id"));
        // The boolean extra is sent as the text "true" or "false", defaulting to false.
        paramsBuilder.add("ischallenge", getIntent().getBooleanExtra("ischallenge", false) + "");
        paramsBuilder.add("prod_id", getIntent().getStringExtra("product_id"));

        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            ServiceRequestTask requestTask = new ServiceRequestTask(this, CommonUtil.getServicesUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/test_list", paramsBuilder,CommonUtil.RequestType.TEST_LIST, this);
            noNetworkView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            CommonUtil.showLoadingFull(progressDialog, this, requestTask, "Loading..", false, false);
            requestTask.execute();
        } else {
            // When offline with items already listed, only a snackbar appears and the list stays;
            // with an empty list, the retry image replaces both the list and the no-tests text.
            if(TestListAdapter2.items.size() > 0) {
                CommonUtil.showNoInternetSnackbar(testsPage);
            } else {
                noNetworkView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                noTestsText.setVisibility(View.GONE);
            }
        }
    }

    private void parseTestList(String result, CommonUtil.RequestType requestType) {
        try {
            JSONObject output = new JSONObject(result);
            int success = output.getInt("success");
            // A success value of 0 means there are no tests, so the server's message is shown as
            // HTML in place of the list.
            if (success == 0) {
                noTestsText.setText(Html.fromHtml(output.getString("message")));
                recyclerView.setVisibility(View.GONE);
                noTestsText.setVisibility(View.VISIBLE);
            } else {
                testList = output.getJSONArray("test_list");
                recyclerView.setVisibility(View.VISIBLE);
                noTestsText.setVisibility(View.GONE);

                // Clears the shared static list before rebuilding it, so entries from an earlier
                // load never mix with this reply.
                TestListAdapter2.items.clear();
                for (int i = 0; i < testList.length(); i++) {
                    currentItem = new ExamConfig();
                    currentTest = testList.getJSONObject(i);
                    // test_taken_id and challenge_id are set only when present, while test_type,
                    // is_header and analysis_link fall back to empty text or 0. Every other key is
                    // required, and a missing one throws JSONException, leaving the tests added so
                    // far in the adapter.
                    if (currentTest.has("test_taken_id")) {
                        currentItem.setLanguage(currentTest.getString("test_taken_id"));
                    }
                    // Setter names don't follow the JSON keys (for example, unlocked goes to
                    // setWeight and lang goes to setRetakeLimit), so trace a value by its key here
                    // rather than by the setter name.
                    currentItem.setId(currentTest.getString("id"));
                    currentItem.setFooter(currentTest.has("test_type") ? currentTest.getString("test_type") : "");
                    currentItem.setNotes(currentTest.getString("q_ids"));
                    currentItem.setSubtitle(currentTest.getString("name"));
                    currentItem.setWeight(currentTest.getInt("unlocked"));
                    currentItem.setMaxScore(currentTest.getInt("total_time"));
                    currentItem.setPassScore(currentTest.getInt("isMock"));
                    currentItem.setRetakeLimit(currentTest.getInt("lang"));
                    currentItem.setAuthor(currentTest.getString("date"));
                    currentItem.setRank(currentTest.getInt("section_cnt"));
                    currentItem.setQuestionCount(currentTest.getInt("play_as_challange"));
                    currentItem.setShowAnswers(false);
                    currentItem.setShuffle(false);
                    currentItem.setImageUrl(currentTest.getString("offline_online"));
                    // An offline_online value of "1" gives no icon URL and the label Take Test;
                    // any other value stores the test's link and the label Download.
                    if (currentTest.getString("offline_online").equals("1")) {
                        currentItem.setIconUrl("");
                        currentItem.setSlug("Take Test");
                    } else {
                        currentItem.setIconUrl(currentTest.getString("link"));
                        currentItem.setSlug("Download");
                    }
                    currentItem.setDurationMinutes(0);
                    if (currentTest.has("challenge_id")) {
                        currentItem.setSummary(currentTest.getString("challenge_id"));
                    }
                    currentItem.setDifficulty(currentTest.getInt("attempted"));
                    currentItem.setMinScore(currentTest.getInt("num_ques"));
                    currentItem.setTimeLimit(currentTest.getInt("handle"));
                    currentItem.setVersion(currentTest.has("is_header") ? currentTest.getInt("is_header") : 0);
                    currentItem.setInstructions(currentTest.has("analysis_link") ? currentTest.getString("analysis_link") : "");
                    // If attempted is 1, published is set true and allowSkip false. Otherwise
                    // published starts false and becomes true when the test_json table holds at
                    // least one row for this test id and user, with both values escaped by
                    // sqlEscapeString. In that case allowSkip is left unset; with no stored row,
                    // allowSkip is set false. Example: attempted 0 with one stored row gives
                    // published true.
                    if (currentTest.getInt("attempted") == 1) {
                        currentItem.setPublished(true);
                        currentItem.setAllowSkip(false);
                    } else {
                        currentItem.setPublished(false);
                        // A locally stored copy of the test counts as taken
                        if (localDatabase.countRows("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(currentTest.getString("id")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(PrefsHelper.getString(this, "user_id")))) > 0) {
                            currentItem.setPublished(true);
                        } else {
                            currentItem.setAllowSkip(false);
                        }
                    }
                    adapter.addItem(currentItem);

                }

            }

        } catch (JSONException jsonExc) {
            // JSON errors go to the shared request error handler; any other exception is only
            // printed.
            jsonExc.printStackTrace();
            CommonUtil.handleRequestError(this, requestType, result, jsonExc);
        }catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onResponse(String result, CommonUtil.RequestType type, boolean succeeded) {
        // The loader is closed first, for every response type.
        CommonUtil.closeDialog(progressDialog);
        if(type == CommonUtil.RequestType.TEST_LIST) {
            // An empty result shows a generic message in place of the list instead of being
            // parsed.
            if(result.isEmpty()) {
                noTestsText.setVisibility(View.VISIBLE);
                noTestsText.setText("Something went wrong. Please try later");
                recyclerView.setVisibility(View.GONE);
            } else {
                parseTestList(result, type);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the adapter is in editing mode, back only clears the selection and the screen
        // stays open; the slide transition runs in both cases.
        if(adapter != null && adapter.isEditing) {
            adapter.clearSelection();
        } else {
            super.onBackPressed();
        }

        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // Only taps on the retry image are handled; they rerun loadTests, which checks the network
        // again.
        if (v.getId() == noNetworkView.getId()) {
            loadTests();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // Up takes the same path as the back key, including the editing-mode check; home opens
            // the dashboard with NEW_TASK and CLEAR_TOP.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                intent = new Intent(this, B2bDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCYClassrooms.getInstance().logItemEvent("Exam Level Subcats Fragment");
        if (adapter!= null){
            TestListAdapter2.items.clear();
        }
        loadTests();
    }
}
