/*
 * Shows one test category as a cached, drill-down screen: its exam levels, the sub-categories of
 * the chosen level, and the topics or tests of the chosen sub-category, with free tests and a
 * scheduled-test label beside them. Each level is read first from TestDatabase. When a level has
 * no cached row, executeQuery fetches it behind a loading dialog, and onResponse stores the reply
 * and reads it back from the cache. A cached level is shown at once, and executeQueryBackground
 * refreshes the store silently before the lists are redrawn. The fields examLevelId, subId and
 * currentPage carry the current selection and the last request type between these calls (1 exam
 * levels, 3 sub-levels, 4 topics), and Retry repeats that type. Taps on items come in through
 * launch, which routes to a topic tab screen, a web page, the test screens, an analysis screen or
 * a PDF.
 */
package com.pelriTro.android.gtaMyTestPrep.new_category_design_1.main_classes;

import schedule.ScheduledTestDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.category.ui.CategoryAdapter;
import app.category.ui.PlanPricingAdapter;
import app.category.ui.SubCategoryAdapter;
import app.category.ui.TopicAdapter;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.testdata.TestDatabase;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.classes.SearchTests;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLinkNew;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestPlatform;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import prefs.GlobalState;
import prefs.PrefsHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import listeners.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.DownloadTask;

import responses.ExamLevelResponse;
import models.SubCategory;
import models.TestListModel;

public class New_Category_Detail extends AppCompatActivity implements ResponseListener, SubCategoryAdapter.OnSubCategoryActionListener, PlanPricingAdapter.OnPlanClickListener, TopicAdapter.TopicSelectListener, CategoryAdapter.TestLauncher, View.OnClickListener {

    //Exam Levels
    private Toolbar toolbar;
    /**
     * Header texts: the category name from the intent, and the rating that showRating fills or
     * hides.
     */
    private TextView categoryText, ratingText;
    /**
     * Both are wired to onClick in setupListeners. The search bar opens SearchTests and the home
     * icon returns to the dashboard.
     */
    private TextView homeIcon, searchBar;
    /**
     * Horizontal row of exam levels, filled by populateExamLevels. It is hidden when the cached
     * level list is empty or an exam level reply reports failure.
     */
    private RecyclerView mainCatRecycler;
    /**
     * Its items are exam levels, and a tap arrives at onSubCategoryClick with the exam level id.
     */
    private SubCategoryAdapter subCategoryAdapter;

    // Free Test Exam Level
    private RecyclerView planPricingRecycler;
    /**
     * Gets this activity as its click listener in onCreate. The pricing row is hidden whenever an
     * exam level reply reports failure.
     */
    PlanPricingAdapter planPricingAdapter;
    /**
     * Visible only while the current exam level has free tests. refreshAfterUpdate,
     * refreshOnResume, handleSubCatAction and onTopicSelected read this visibility as the sign
     * that free tests are shown.
     */
    private LinearLayout freeTestHeading;
    /**
     * Vertical list of free tests, filled through populateFreeTests.
     */
    private RecyclerView freeTestRecycler;
    /**
     * A separate CategoryAdapter from the topic list, but it also sends taps to launch.
     */
    private CategoryAdapter freeTestAdapter;

    //Sub Category
    private ConstraintLayout featuredTestHeading;
    /**
     * Horizontal row of the chosen exam level's sub-categories, driven by topicAdapter. It is
     * hidden together with featuredTestHeading when the level has none.
     */
    private RecyclerView featuredSubCatRecycler;

    //Topics
    private TopicAdapter topicAdapter;
    //Test List
    private RecyclerView featuredTopicRecycler;
    /**
     * Shows the topics or tests of the chosen sub-category from loadTopicsFromDb. launchItem also
     * uses it as the download listener and as the holder of selectedPosition for PDF items.
     */
    private CategoryAdapter featuredTopicAdapter;

    //Scheduled Test
    private TextView scheduleLabel;

    /**
     * Both come from the launching intent's cat_name and cat_id extras. categoryId keys every
     * cache read and write and is sent with every request.
     */
    private String categoryName;
    private String categoryId;
    /**
     * The single request in flight, whether foreground or background. Starting another request or
     * pausing the screen cancels it.
     */
    private ServiceRequestTask currentTask;
    /**
     * Rebuilt for each request with category_id and user_id. Types 3 and 4 add exam_level_id, and
     * type 4 also adds sub_id.
     */
    private FormBody.Builder requestParams;
    /**
     * Current exam level. It is set on a cached load, on taps and before fetches, and the fetches
     * and background refreshes read it.
     */
    private String examLevelId;
    /**
     * Current sub-category id: the level's first one after loadSubLevelFromDb, or the tapped one
     * after onTopicSelected.
     */
    private String subId;
    /**
     * Schedule JSON last read for the current exam level and sub-category, handed to
     * ScheduledTestDialog when the label is tapped. When no schedule row exists it keeps its old
     * value, but the label is then hidden.
     */
    private String scheduleJson;
    /**
     * Local cache keyed by user id, category id, exam level and sub id. It is created in onCreate
     * before the posted first load reads it.
     */
    private TestDatabase testDatabase;
    /**
     * One dialog reused for every foreground request. executeQuery shows it; it is closed at the
     * end of onResponse, when a request cannot start for lack of network, or when
     * executeQueryBackground cancels a running task.
     */
    private Dialog loadingDialog;
    /**
     * True until the first exam level load. Only that first cached load starts a silent exam level
     * refresh, and a cache miss clears it so the reload after the fetch does not start another
     * one.
     */
    private boolean isFirstLoad = true;
    /**
     * Request type of the last load, which onRetryClick reruns. For example, after a cached
     * sub-level load it is 3, so Retry fetches the sub-levels of examLevelId again.
     */
    private int currentPage = 1;
    /**
     * When true, the next onResume does no refresh. onCreate sets it so the first load is not
     * doubled, and launchItem sets it before opening the analysis screen.
     */
    private boolean skipResume = true;


    /**
     * Stores one exam level's sub-levels from a background reply. Each saved sub-category keeps
     * only sub_id, sub_cat_name, sub_cat_id and refer_id, and free_tests is stored raw beside the
     * array. A sub-category's topic_list and schduleHtml, when present, are saved as separate rows
     * under its sub_id. Empty subCatData stores an empty string, which loadSubLevelFromDb reads as
     * no sub-categories.
     */
    private void saveExamSubLevelOffline(String examLevelId, String subCatData, String free_tests) {
        Log.e("DevTag", "offline_EXAM_SUB_LEVEL_SERVICE_OFFLINE with  exam_level_id=" + examLevelId);

        try {
            String subCatJson = "";
            if (!subCatData.isEmpty()) {
                JSONArray subCat = new JSONArray(subCatData);
                JSONArray newSubCat = new JSONArray();

                for (int j = 0; j < subCat.length(); j++) {
                    JSONObject subCatItem = subCat.getJSONObject(j);
                    JSONObject newSubCatItem = new JSONObject();
                    newSubCatItem.put("sub_id", subCatItem.getString("sub_id"));
                    newSubCatItem.put("sub_cat_name", subCatItem.getString("sub_cat_name"));
                    newSubCatItem.put("sub_cat_id", subCatItem.getString("sub_cat_id"));
                    newSubCatItem.put("refer_id", subCatItem.getString("refer_id"));
                    newSubCat.put(newSubCatItem);

                    // A missing schduleHtml becomes empty text, which saveScheduleTopicOffline
                    // skips without writing a row.
                    String schduleHtml = "";
                    if (subCatItem.has("schduleHtml"))
                        schduleHtml = subCatItem.getString("schduleHtml");

                    // Topic and schedule rows are written only for sub-categories that bring a
                    // topic_list; the others write neither.
                    if(subCatItem.has("topic_list")) {
                        String topicList = subCatItem.getString("topic_list");
                        saveTopicOfflineForLevel(subCatItem.getString("display_type"), examLevelId, subCatItem.getString("sub_id"), topicList);

                        saveScheduleTopicOffline(examLevelId, subCatItem.getString("sub_id"), schduleHtml);
                    }
                }

                subCatJson = newSubCat.toString();

                // Written after the loop, so the topic and schedule rows are already saved when
                // the sub-level row that leads to them appears.
                testDatabase.saveExamSubLevel(PrefsHelper.getString(New_Category_Detail.this, "user_id"), categoryId, examLevelId, subCatJson, free_tests);

            } else{
                // Empty sub-category data still writes a row, so the next read finds the level
                // cached and shows no sub-categories.
                testDatabase.saveExamSubLevel(PrefsHelper.getString(New_Category_Detail.this, "user_id"), categoryId, examLevelId, subCatJson, free_tests);
            }
        } catch (Exception e) {
            // Catches JSON errors and any exception from the database calls alike. Rows already
            // written in the loop stay written.
            showError("Something went wrong.");
        }
    }

    /**
     * Shows the rating after an HTML-styled prefix rendered by Html.fromHtml. TextUtils.isEmpty
     * treats null and empty text alike, so both hide the view.
     */
    @SuppressLint("SetTextI18n")
    private void showRating(String rating) {
        if (!TextUtils.isEmpty(rating)) {
            ratingText.setVisibility(View.VISIBLE);
            ratingText.setText(Html.fromHtml("<span style=\"color:#ffc600\">&#x2605;</span> " + rating));
        } else {
            ratingText.setVisibility(View.GONE);
        }
    }


    /**
     * Reads the cached exam level row for this user and category. A miss starts the foreground
     * fetch, whose reply returns here through onResponse and saveExamLevelOnline. A hit rebuilds
     * an ExamLevelResponse, shows the rating, selects the first level and loads that level's
     * sub-levels.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void loadExamLevelsFromDb() {
        Log.e("DevTag", "notify_EXAM_LEVEL_SERVICE");
        Cursor cursor = testDatabase.getExamLevelCursor(PrefsHelper.getString(this, "user_id"), categoryId);

        // Clearing isFirstLoad here means the reload after this fetch shows the data without
        // starting a second, background fetch.
        if (cursor.getCount() == 0) {
            isFirstLoad = false;
            executeQuery(1);
        } else {
            try {
                // The json column holds what saveExamLevelOnline or saveExamLevelOffline wrote:
                // the trimmed exam_level array and a rating.
                JSONObject mainJsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex("json")));
                JSONArray objectArray = new JSONArray(mainJsonObject.getString("exam_level"));
                ArrayList<ExamLevelResponse.ExamLevelData> examLevelArrayList = new ArrayList<>();
                ExamLevelResponse examLevelResponse;
                for (int i = 0; i < objectArray.length(); i++) {
                    JSONObject jsonObject = objectArray.getJSONObject(i);
                    ExamLevelResponse.ExamLevelData examLevelData = new ExamLevelResponse.ExamLevelData();
                    examLevelData.setExamLevelId(jsonObject.getString("exam_level_id"));
                    examLevelData.setExamLevelName(jsonObject.getString("exam_level_name"));
                    examLevelData.setExamLevelNameHindi(jsonObject.getString("exam_level_name_hindi"));
                    examLevelArrayList.add(examLevelData);
                }

                examLevelResponse = new ExamLevelResponse();
                // A missing rating becomes empty, which showRating turns into a hidden view.
                examLevelResponse.setRating(mainJsonObject.has("rating") ? mainJsonObject.getString("rating") : "");
                examLevelResponse.setExamLevels(examLevelArrayList);

                showRating(examLevelResponse.getRating());
                if (examLevelResponse.getExamLevels().size() > 0) {
                    // The first level becomes the current one. A tapped level replaces it later
                    // through onSubCategoryClick.
                    examLevelId = examLevelResponse.getExamLevels().get(0).getExamLevelId();
                    Message message = new Message();
                    // Posted to the main looper, so the adapter update runs after this method
                    // returns. The sub-level load on the next line therefore runs before the exam
                    // level row is redrawn.
                    new Handler(Looper.getMainLooper(), msg -> populateExamLevels(examLevelResponse, msg)).sendMessage(message);
                    loadSubLevelFromDb(examLevelResponse.getExamLevels().get(0).getExamLevelId());
                    // A cached first load with no fetch already running still asks the server for
                    // fresh data, silently. The saved result is then shown by refreshAfterUpdate.
                    if (isFirstLoad && currentTask == null)
                        executeQueryBackground(1);
                } else {
                    mainCatRecycler.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                showError("Something went wrong.");
            }
        }
        // Closed after both the miss and the hit path, including after a caught JSON error.
        cursor.close();
    }

    /**
     * Shows the cached topics for one exam level and sub-category in the featured topic list. When
     * no row exists it fetches them in the foreground instead, and onResponse saves the reply and
     * calls this again with the reply's id. Either way, the schedule label is then refreshed for
     * the same pair.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void loadTopicsFromDb(String examLevelId, String subId) {
        Log.e("DevTag", "notify_EXAM_LEVEL_TOPIC_SERVICE with  exam_level_id=" + examLevelId + " sub_id=" + subId);
        Cursor cursor = testDatabase.getExamLevelTopicCursor(PrefsHelper.getString(this, "user_id"), categoryId, examLevelId, subId);
        if (cursor.getCount() == 0) {
            // executeQuery builds the type 4 request from the fields, so they are set before the
            // call.
            this.examLevelId = examLevelId;
            this.subId = subId;
            executeQuery(4);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex("json")));
                // The cached object always has display_type and topic_list, as written by
                // saveTopicOffline or saveTopicOfflineForLevel; topic_list may be an empty array.
                JSONArray dataList = jsonObject.getJSONArray("topic_list");
                String display_type = jsonObject.getString("display_type");
                ArrayList<TestListModel.TestItem> topicItems = new ArrayList<>();
                for (int k = 0; k < dataList.length(); k++) {
                    JSONObject object = dataList.getJSONObject(k);
                    TestListModel.TestItem testItem = new TestListModel.TestItem();
                    // Optional fields fall back to defaults: empty strings, zero counts and zero
                    // attempts. locked instead defaults to 1, so an item without it shows as
                    // locked and launchItem only shows a dialog for it.
                    testItem.setAttemptedTime(object.has("attempted_time") ? object.getString("attempted_time") : "");
                    testItem.setTestId(object.getString("test_id"));
                    testItem.setTestName(object.getString("test_name"));
                    testItem.setNumQuestions(object.optInt("num_ques"));
                    testItem.setTotalTime(object.optInt("total_time"));
                    testItem.setTopicId(object.optInt("topic_id"));
                    testItem.setAttempted(object.has("attempted") ? object.optInt("attempted") : 0);
                    testItem.setTopicName(object.getString("topic_name"));
                    testItem.setTestCount(object.has("test_count") ? object.optInt("test_count") : 0);
                    testItem.setVideoCount(object.has("video_count") ? object.optInt("video_count") : 0);
                    testItem.setPdfCount(object.has("pdf_count") ? object.optInt("pdf_count") : 0);
                    testItem.setTtakenId(object.getString("ttaken_id"));
                    testItem.setLocked(object.has("locked") ? object.optInt("locked") : 1);
                    testItem.setTestType(object.optInt("test_type"));
                    testItem.setDate(object.has("date") ? object.getString("date") : "");
                    testItem.setLang(object.optInt("lang"));
                    // display_type m, in either case, gives view type 1, and any other value gives
                    // view type 2. For example, m gives 1 and h gives 2.
                    testItem.setViewType(display_type.equalsIgnoreCase("m") ? 1 : 2);
                    testItem.setQuestionIds(object.getString("q_ids"));
                    testItem.setHandle(object.optInt("handle"));
                    testItem.setIsHeader(object.optInt("is_header"));
                    testItem.setMobileSiteUrl(object.has("mobile_site_url") ? object.getString("mobile_site_url") : "");
                    testItem.setLink(object.has("link") ? object.getString("link") : "");
                    testItem.setIsChallenge(object.has("is_challenge") ? object.optInt("is_challenge") : 0);
                    // section_count stays text because launchItem parses it later, so its default
                    // is the numeric text 0.
                    testItem.setSectionCount(object.has("section_count") ? object.getString("section_count") : "0");
                    testItem.setErrorMessage(object.has("error_msg") ? object.getString("error_msg") : "");
                    topicItems.add(testItem);
                }
                TestListModel testListModel = new TestListModel(topicItems, jsonObject.getString("display_type"));
                // setData receives the ids of the list being shown along with the items.
                featuredTopicAdapter.setData(testListModel, categoryId, categoryName, false, testDatabase, examLevelId, subId);
                // Old rows are removed before the full notify, so the list redraws entirely from
                // the new data.
                featuredTopicRecycler.removeAllViews();
                featuredTopicAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                showError("Something went wrong.");
            }
        }
        cursor.close();
        // Runs on both paths, so the schedule label follows the pair even while its topics are
        // still being fetched.
        loadScheduleFromDb(examLevelId, subId);
    }

    /**
     * Shows the sub-categories cached for one exam level and selects the first one, which loads
     * its topics, its schedule and the level's free tests. A missing row starts a foreground type
     * 3 fetch. A row whose json is an empty string or an empty array hides the sub-category
     * heading and row.
     */
    @SuppressLint({"Range", "NotifyDataSetChanged"})
    private void loadSubLevelFromDb(String examLevelId) {
        Log.e("DevTag", "notify_EXAM_SUB_LEVEL_SERVICE with  exam_level_id=" + examLevelId);
        Cursor cursor = testDatabase.getExamSubLevelCursor(PrefsHelper.getString(this, "user_id"), categoryId, examLevelId);
        if (cursor.getCount() == 0) {
            this.examLevelId = examLevelId;
            executeQuery(3);

        } else {
            try {
                String json = cursor.getString(cursor.getColumnIndex("json"));
                if (!json.isEmpty()) {
                    JSONArray dataList = new JSONArray(json);
                    ArrayList<SubCategory> subCategories = new ArrayList<>();
                    for (int k = 0; k < dataList.length(); k++) {
                        JSONObject object = dataList.getJSONObject(k);
                        SubCategory subCategory = new SubCategory();
                        subCategory.setSubId(object.getString("sub_id"));
                        subCategory.setSubCatName(object.getString("sub_cat_name"));
                        subCategory.setSubCatId(object.getString("sub_cat_id"));
                        subCategory.setReferId(object.getString("refer_id"));
                        subCategories.add(subCategory);
                    }
                    if (subCategories.size() > 0) {
                        this.examLevelId = examLevelId;
                        this.subId = subCategories.get(0).getSubId();

                        // Marks sub-levels as the request Retry repeats for this level.
                        currentPage = 3;
                        Message message = new Message();
                        // Posted to the main looper; the topic and free test loads below run
                        // first, within this call.
                        new Handler(Looper.getMainLooper(), msg -> populateFeaturedSubCats(subCategories, examLevelId, msg)).sendMessage(message);
                        loadTopicsFromDb(examLevelId, subCategories.get(0).getSubId());
                        // The free_tests column holds the raw free test JSON saved with the
                        // sub-levels. Empty text there hides the free test heading.
                        loadFreeTestsFromDb(examLevelId, cursor.getString(cursor.getColumnIndex("free_tests")));
                    } else {
                        featuredTestHeading.setVisibility(View.GONE);
                        featuredSubCatRecycler.setVisibility(View.GONE);
                    }
                } else {
                    featuredTestHeading.setVisibility(View.GONE);
                    featuredSubCatRecycler.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showError("Something went wrong.");
            }
        }
        cursor.close();
    }
    /**
     * Parses a level's raw free test JSON and shows it. The free test heading is hidden when the
     * text is empty, success is not 1, or the list is empty. Unlike the topic parser, most fields
     * use getInt and getString, so a free test missing one of them throws; the error is logged and
     * shows the Retry dialog.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void loadFreeTestsFromDb(String examLevelId, String freeTests) {
        Log.e("DevTag", "notify_" + "FREE_TEST" + " with  exam_level_id=" + examLevelId);
        if (!freeTests.isEmpty()) {
            try {
                JSONObject freeTestsJson = new JSONObject(freeTests);
                if (freeTestsJson.getInt("success") == 1) {
                    JSONArray testList = freeTestsJson.getJSONArray("test_list");
                    ArrayList<TestListModel.TestItem> freeTestItems = new ArrayList<>();
                    for (int l = 0; l < testList.length(); l++) {
                        JSONObject test = testList.getJSONObject(l);
                        TestListModel.TestItem testItem = new TestListModel.TestItem();
                        testItem.setTestId(test.getString("test_id"));
                        testItem.setTestName(test.getString("test_name"));
                        testItem.setTopicName(test.getString("topic_name"));
                        testItem.setNumQuestions(test.getInt("num_ques"));
                        testItem.setTotalTime(test.getInt("total_time"));
                        testItem.setDate(test.getString("date"));
                        testItem.setTtakenId(test.getString("ttaken_id"));
                        testItem.setTestType(test.getInt("test_type"));
                        testItem.setLang(test.getInt("lang"));
                        testItem.setQuestionIds(test.getString("q_ids"));
                        testItem.setOfflineOnline(test.getInt("offline_online"));
                        testItem.setHandle(test.getInt("handle"));
                        testItem.setIsHeader(test.getInt("is_header"));
                        testItem.setMobileSiteUrl(test.getString("mobile_site_url"));
                        // Free tests are always unlocked, use view type 1 and have no link,
                        // whatever the reply holds.
                        testItem.setLocked(0);
                        testItem.setViewType(1);
                        testItem.setLink("");
                        testItem.setErrorMessage(test.has("error_msg") ? test.getString("error_msg") : "");
                        testItem.setIsChallenge(test.has("is_challenge") ? test.getInt("is_challenge") : 0);
                        testItem.setSectionCount(test.has("section_count") ? test.getString("section_count") : "0");
                        freeTestItems.add(testItem);
                    }
                    // The model is marked with display type h, while each item carries view type 1
                    // itself.
                    TestListModel testListModel = new TestListModel(freeTestItems, "h");
                    if (freeTestItems.size() > 0) {
                        Message message = new Message();
                        // Posted to the main looper; populateFreeTests then shows the heading and
                        // fills the adapter after this call.
                        new Handler(Looper.getMainLooper(), msg -> populateFreeTests(testListModel, examLevelId, msg)).sendMessage(message);
                    } else {
                        freeTestHeading.setVisibility(View.GONE);
                    }
                } else {
                    freeTestHeading.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "FreeTest", "e=" + e.getMessage());
                showError("Something went wrong.");
            }
        } else {
            freeTestHeading.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the toolbar as the action bar with an up arrow, which onOptionsItemSelected turns into
     * a back press. It needs bindViews and readIntentExtras to have run first.
     */
    private void setupToolbar() {
        setSupportActionBar(this.toolbar);
        this.toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        this.categoryText.setText(this.categoryName);
    }

    private void setupFeaturedLabel() {
        // The featured_test string resource is rendered as HTML.
        this.scheduleLabel.setText(Html.fromHtml(getString(R.string.featured_test)));
    }

    /**
     * Cancels any running request, foreground or background, when the screen is paused.
     * refreshOnResume may start a fresh background refresh when the screen returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (currentTask != null)
            currentTask.cancel(true);

    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as visible for other parts of the app. onDestroy clears the flag, and
        // so does launch when the chosen test was already taken.
        PrefsHelper.putBoolean(getApplicationContext(), "show_online_test", true);
        // Every resume after the first posts refreshOnResume to the main looper. The first resume
        // after onCreate only clears skipResume, because onCreate already posted the first load.
        if(skipResume == false) {
            Log.e(" DevTag", "onResume type = " + currentPage + " exam_level_id = " + examLevelId + " sub_id = " + subId);
            Message message = new Message();
            new Handler(Looper.getMainLooper(), msg -> refreshOnResume(msg)).sendMessage(message);
        }else{
            skipResume = false;
        }
    }

    //Setup Click Listeners
    private void setupListeners() {
        // All three views share onClick, which tells them apart by view id.
        this.searchBar.setOnClickListener(this);
        this.homeIcon.setOnClickListener(this);
        this.scheduleLabel.setOnClickListener(this);
    }

    /**
     * Every error goes through this one dialog. Retry reruns currentPage when the network is up,
     * and Cancel leaves the screen.
     */
    private void showError(String msg) {
        CommonUtil.showCustomDialog(this,"", msg, this::onRetryClick, this::onCancelClick, 2, "Retry", "Cancel", 0);
    }

    /**
     * Routes the three header clicks. Search opens SearchTests for this category with an empty
     * key, and home reopens B2bDashboard. The schedule label opens ScheduledTestDialog with
     * scheduleJson, which is visible only while loadScheduleFromDb last found a row.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search_bar:
                startActivity(new Intent(this, SearchTests.class).putExtra("ischallenge", false).putExtra("key", "").putExtra("main_cat_id", categoryId));
                overridePendingTransition(R.anim.slide_up_short, R.anim.stay_short);
                break;
            case R.id.tv_home_ic:
                Intent intent = new Intent(this, B2bDashboard.class);
                // CLEAR_TOP finishes the activities above an existing dashboard in the task,
                // including this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.schdule_test_label:
                new ScheduledTestDialog(scheduleJson).show(getSupportFragmentManager(), "Scheduled Test");
                break;
        }
    }

    /**
     * Redraws the current selection from the cache once a background reply is saved. It reloads
     * the topics for examLevelId and subId and, only while free tests are showing, the level's
     * free tests.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshAfterUpdate() {
        Log.e("DevTag", "update_EXAM_LEVEL_SERVICE");
        loadTopicsFromDb(examLevelId, subId);
        if (freeTestHeading.getVisibility() == View.VISIBLE) {
            Log.e("DevTag", "notify_" + "FREE_TEST" + " with  exam_level_id=" + examLevelId);
            // Reads the stored free_tests column rather than the reply, so it shows what the last
            // save wrote for examLevelId.
            Cursor cursor = testDatabase.getExamSubLevelCursor(PrefsHelper.getString(this, "user_id"), categoryId, examLevelId);
            String free_tests = cursor.getString(cursor.getColumnIndex("free_tests"));
            loadFreeTestsFromDb(examLevelId, free_tests);
            cursor.close();
        }
    }


    /**
     * Read once in onCreate, before setupToolbar shows the name and before the posted first load
     * uses the id.
     */
    private void readIntentExtras() {
        categoryName = getIntent().getStringExtra("cat_name");
        categoryId = getIntent().getStringExtra("cat_id");
    }

    /**
     * Without a network, the dialog stays open and a toast repeats the message, so Retry can be
     * pressed again. With a network, it dismisses the shared CommonUtil.alertDialog and reruns the
     * last request type as a foreground fetch.
     */
    private void onRetryClick(View view) {
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            CommonUtil.alertDialog.dismiss();
            executeQuery(currentPage);
        } else {
            CommonUtil.showToast(this, GlobalState.networkUnavailableMessage);
        }
    }

    /**
     * Dismisses the error dialog and leaves the screen through the normal back handling.
     */
    private void onCancelClick(View view) {
        CommonUtil.alertDialog.dismiss();
        onBackPressed();
    }

    // Loads the requested data with a loading dialog; the response comes back to this activity
    private void executeQuery(int type) {
        Log.e("DevTag", "executeQuery");
        // Shown before the network check; the offline branch closes it again.
        CommonUtil.showLoadingSimple(loadingDialog, this, "Loading...", false);
        // Only one request runs at a time, so a new foreground fetch replaces any background
        // refresh.
        if (currentTask != null)
            currentTask.cancel(true);
        // Recorded before the network check, so Retry after an offline failure asks for the same
        // type.
        currentPage = type;
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add("category_id", categoryId);
            requestParams.add("user_id", PrefsHelper.getString(this, "user_id"));
            switch (type) {
                case 1:
                    // Types 1 and 3 call the same get_exams_level action. Type 3 differs only by
                    // its exam_level_id parameter and its reply type, which onResponse uses to
                    // choose the handler.
                    currentTask = new ServiceRequestTask(this, CommonUtil.getServicesUrl(this) + "/api/api_init.php?api=category_&action=get_exams_level", requestParams, CommonUtil.RequestType.EXAM_LEVEL_SERVICE, this);
                    break;
                case 3:
                    requestParams.add("exam_level_id", examLevelId);
                    currentTask = new ServiceRequestTask(this, CommonUtil.getServicesUrl(this) + "/api/api_init.php?api=category_&action=get_exams_level", requestParams, CommonUtil.RequestType.EXAM_SUB_LEVEL_SERVICE, this);
                    break;
                case 4:
                    requestParams.add("exam_level_id", examLevelId);
                    requestParams.add("sub_id", "" + subId);
                    currentTask = new ServiceRequestTask(this, CommonUtil.getServicesUrl(this) + "/api/api_init.php?api=category_&action=get_exams_level_topic", requestParams, CommonUtil.RequestType.EXAM_LEVEL_TOPIC_SERVICE, this);
                    break;
            }
            // The reply arrives in this activity's onResponse.
            currentTask.execute();
        } else {
            CommonUtil.closeDialog(loadingDialog);
            showError(GlobalState.networkUnavailableMessage);
        }
    }

    // Refreshes the stored data silently and updates the lists from the database afterwards
    private void executeQueryBackground(int type) {
        // Cancelling a running foreground fetch could leave its loading dialog open, so the dialog
        // is closed here as well.
        if (currentTask != null) {
            currentTask.cancel(true);
            CommonUtil.closeDialog(loadingDialog);
        }
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add("category_id", categoryId);
            requestParams.add("user_id", PrefsHelper.getString(this, "user_id"));

            CommonUtil.RequestType requestType = null;
            String url = "";
            switch (type) {
                case 1:
                    requestType = CommonUtil.RequestType.EXAM_LEVEL_SERVICE;
                    url = "/api/api_init.php?api=category_&action=get_exams_level";
                    break;
                case 3:
                    requestType = CommonUtil.RequestType.EXAM_SUB_LEVEL_SERVICE;
                    url = "/api/api_init.php?api=category_&action=get_exams_level";
                    requestParams.add("exam_level_id", examLevelId);
                    break;
                case 4:
                    requestType = CommonUtil.RequestType.EXAM_LEVEL_TOPIC_SERVICE;
                    url = "/api/api_init.php?api=category_&action=get_exams_level_topic";
                    requestParams.add("exam_level_id", examLevelId);
                    requestParams.add("sub_id", "" + subId);
                    break;
            }
            Log.e("DevTag", "executeQueryBackground " + "type = " + type + " exam_level_id = " + examLevelId + " sub_id = " + subId + " service_type= " + requestType);
            // Replies go to this anonymous listener, not onResponse. They are saved through the
            // background savers, handed to getTtakenAndPrune and redrawn from the cache, and the
            // loading dialog is not touched.
            currentTask = new ServiceRequestTask(this, CommonUtil.getServicesUrl(this) + url, requestParams, requestType, new ResponseListener() {
                @Override
                public void onResponse(String response, CommonUtil.RequestType serviceType, boolean succeeded) {
                    try {
                        switch (serviceType) {
                            case EXAM_LEVEL_SERVICE:
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("success") == 1) {
                                    saveExamLevelOffline(response);
                                    // Called after each successful background save with the full
                                    // reply text, before any redraw.
                                    testDatabase.getTtakenAndPrune(PrefsHelper.getString(getApplicationContext(), "user_id"), categoryId, response);
                                    // Redraws only topics and free tests; the exam level and
                                    // sub-category rows keep what they showed.
                                    refreshAfterUpdate();
                                } else {
                                    mainCatRecycler.setVisibility(View.GONE);
                                    planPricingRecycler.setVisibility(View.GONE);
                                    showError(jsonObject.getString("message"));
                                }
                                break;
                            case EXAM_SUB_LEVEL_SERVICE:
                                if (!response.isEmpty()) {
                                    JSONObject newjsonObject = new JSONObject(response);
                                    if (newjsonObject.getInt("success") == 1) {
                                        // Saved under the reply's own exam_level_id; the redraws
                                        // below use the examLevelId and subId fields.
                                        saveExamSubLevelOffline(newjsonObject.getString("exam_level_id"),
                                                newjsonObject.has("sub_cat") ? newjsonObject.getString("sub_cat") : "",
                                                newjsonObject.has("free_tests") ? newjsonObject.getString("free_tests") : "");
                                        testDatabase.getTtakenAndPrune(PrefsHelper.getString(getApplicationContext(), "user_id"), categoryId, response);
                                        loadTopicsFromDb(examLevelId, subId);
                                        // Free tests come straight from the reply's free_tests
                                        // text here, and refreshAfterUpdate then redraws the
                                        // current pair from the cache.
                                        if (newjsonObject.has("free_tests")) {
                                            loadFreeTestsFromDb(examLevelId, newjsonObject.getString("free_tests"));
                                        }
                                        refreshAfterUpdate();
                                    } else {
                                        showError(newjsonObject.getString("message"));
                                    }
                                }
                                break;
                            case EXAM_LEVEL_TOPIC_SERVICE:
                                if (!response.isEmpty()) {
                                    JSONObject newjsonObject = new JSONObject(response);
                                    if (newjsonObject.getInt("success") == 1) {
                                        // Saved under the reply's id as the sub id but redrawn for
                                        // the subId field; the two match when the reply answers a
                                        // request built from that field.
                                        saveTopicOfflineForLevel(newjsonObject.getString("display_type"), examLevelId,
                                                newjsonObject.getString("id"), newjsonObject.getString("topic_list"));
                                        testDatabase.getTtakenAndPrune(PrefsHelper.getString(getApplicationContext(), "user_id"), categoryId, response);
                                        loadTopicsFromDb(examLevelId, subId);
                                    } else {
                                        showError(newjsonObject.getString("message"));
                                    }
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        showError("Something went wrong.");
                    }
                }
            });
            currentTask.execute();
        } else {
            CommonUtil.closeDialog(loadingDialog);
            showError(GlobalState.networkUnavailableMessage);
        }
    }

    /**
     * Handles foreground replies from executeQuery. A successful reply is saved through
     * saveExamLevelOnline, saveSubLevelOffline or saveTopicOffline and then redrawn by reading the
     * cache back. A success value other than 1 shows the server's message, and an empty sub-level
     * or topic reply is ignored.
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType serviceType, boolean succeeded) {
        try {
            switch (serviceType) {
                case EXAM_LEVEL_SERVICE:
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 1) {
                        // saveExamLevelOnline checks success again, stores the sub-levels of each
                        // level that brings sub_cat, and then reloads the exam levels from the
                        // cache.
                        saveExamLevelOnline(response);
                    } else {
                        mainCatRecycler.setVisibility(View.GONE);
                        planPricingRecycler.setVisibility(View.GONE);
                        showError(jsonObject.getString("message"));
                    }
                    break;
                case EXAM_SUB_LEVEL_SERVICE:
                    if (!response.isEmpty()) {
                        JSONObject newjsonObject = new JSONObject(response);
                        if (newjsonObject.getInt("success") == 1) {
                            saveSubLevelOffline(newjsonObject.getString("exam_level_id"),
                                    newjsonObject.has("sub_cat") ? newjsonObject.getString("sub_cat") : "",
                                    newjsonObject.has("free_tests") ? newjsonObject.getString("free_tests") : "");
                            // Reloads by the examLevelId field, which was set before this level
                            // was requested.
                            loadSubLevelFromDb(examLevelId);
                        } else {
                            showError(newjsonObject.getString("message"));
                        }
                    }
                    break;
                case EXAM_LEVEL_TOPIC_SERVICE:
                    if (!response.isEmpty()) {
                        JSONObject newjsonObject = new JSONObject(response);
                        if (newjsonObject.getInt("success") == 1) {
                            saveTopicOffline(newjsonObject.getString("display_type"), examLevelId,
                                    newjsonObject.getString("id"), newjsonObject.getString("topic_list"));
                            // Reads back with the reply's id, the sub id the topics were saved
                            // under, so the read matches the save.
                            loadTopicsFromDb(examLevelId, newjsonObject.getString("id"));
                        } else {
                            showError(newjsonObject.getString("message"));
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            showError("Something went wrong.");
        }
        // Outside the try, so the dialog closes after JSON errors too.
        CommonUtil.closeDialog(loadingDialog);
    }

    /**
     * Shows the schedule label only when a schedule row exists for this exam level and sub id, and
     * keeps that row's json for the dialog. Without a row, the label is hidden.
     */
    @SuppressLint("Range")
    private void loadScheduleFromDb(String examLevelId, String subId) {
        Log.e("DevTag", "notify_SCHDULE_TOPIC with  exam_level_id=" + examLevelId + " sub_id=" + subId);
        Cursor cursor = testDatabase.getScheduleTopicCursor(PrefsHelper.getString(this, "user_id"), categoryId, examLevelId, subId);

        if (cursor.getCount() == 0) {
            scheduleLabel.setVisibility(View.GONE);
        } else {
            scheduleJson = cursor.getString(cursor.getColumnIndex("json"));
            scheduleLabel.setVisibility(View.VISIBLE);
        }
        cursor.close();
    }

    /**
     * Runs after returning to this screen. It redraws topics and free tests from the cache, starts
     * a background sub-level refresh when both ids are known, and redraws again. The background
     * reply later redraws through refreshAfterUpdate, and returning true marks the message
     * handled.
     */
    @SuppressLint("NotifyDataSetChanged")
    private boolean refreshOnResume(Message message) {
        loadTopicsFromDb(examLevelId, subId);
        if (freeTestHeading.getVisibility() == View.VISIBLE) {
            Log.e("DevTag", "notify_" + "FREE_TEST" + " with  exam_level_id=" + examLevelId);
            Cursor cursor = testDatabase.getExamSubLevelCursor(PrefsHelper.getString(this, "user_id"), categoryId, examLevelId);
            String free_tests = cursor.getString(cursor.getColumnIndex("free_tests"));
            loadFreeTestsFromDb(examLevelId, free_tests);
            cursor.close();
        }
        // Skipped while no level or no sub-category has been selected, for example when the level
        // had no sub-categories.
        if (examLevelId != null && subId != null) {
            executeQueryBackground(3);
        }
        loadTopicsFromDb(examLevelId, subId);
        if (freeTestHeading.getVisibility() == View.VISIBLE) {
            Log.e("DevTag", "notify_" + "FREE_TEST" + " with  exam_level_id=" + examLevelId);
            Cursor cursor = testDatabase.getExamSubLevelCursor(PrefsHelper.getString(this, "user_id"), categoryId, examLevelId);
            String free_tests = cursor.getString(cursor.getColumnIndex("free_tests"));
            loadFreeTestsFromDb(examLevelId, free_tests);
            cursor.close();
        }
        return true;
    }

    /**
     * Shows the cached topics of the tapped sub-category, then refreshes silently, but only when
     * the level's sub-level row exists. With free tests showing, it refreshes the whole sub-level
     * (type 3), which also brings the free tests; otherwise it refreshes only this sub-category's
     * topics (type 4).
     */
    private boolean handleSubCatAction(String exam_level_id, SubCategory subCategory, Message msg) {
        loadTopicsFromDb(exam_level_id, subCategory.getSubId());
        Cursor cursor = testDatabase.getExamSubLevelCursor(PrefsHelper.getString(this, "user_id"), categoryId, exam_level_id);

        if (cursor.getCount() != 0) {
            executeQueryBackground(freeTestHeading.getVisibility() == View.VISIBLE ? 3 : 4);
        }
        cursor.close();
        return true;
    }

    /**
     * Handler callback for the first load that onCreate posts.
     */
    private boolean loadExamLevelsHandler(Message msg) {
        loadExamLevelsFromDb();
        return true;
    }

    /**
     * Clears the show_online_test flag that onResume sets.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrefsHelper.putBoolean(getApplicationContext(), "show_online_test", false);
    }

    /**
     * Sets up the window, views, adapters and listeners, then posts the first exam level load to
     * the main looper so it runs after onCreate returns. bindViews must come before anything
     * touches a view, readIntentExtras before setupToolbar, and testDatabase and loadingDialog
     * before the posted load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the first onResume skip its refresh, because the load posted at the end of this
        // method covers it.
        skipResume = true;
        setContentView(R.layout.new_activity_category_detail);
        Window window = New_Category_Detail.this.getWindow();
        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent status flag cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.new_dashbord_blue));
        testDatabase = new TestDatabase(this);
        loadingDialog = new Dialog(this);
        bindViews();
        readIntentExtras();
        setupToolbar();
        setupFeaturedLabel();
        // Row of exam levels; taps come back through onSubCategoryClick.
        subCategoryAdapter = new SubCategoryAdapter();
        mainCatRecycler.setAdapter(subCategoryAdapter);
        mainCatRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mainCatRecycler.setHasFixedSize(true);

        subCategoryAdapter.setListener(this);

        planPricingAdapter = new PlanPricingAdapter();
        planPricingRecycler.setAdapter(planPricingAdapter);
        planPricingRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        planPricingAdapter.setListener(this);

        // Row of sub-categories; taps come back through onTopicSelected with the exam level id.
        topicAdapter = new TopicAdapter();
        featuredSubCatRecycler.setAdapter(topicAdapter);
        featuredSubCatRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        topicAdapter.setOnTopicSelectListener(this);

        // Topics and free tests use separate CategoryAdapter instances, and both launch items
        // through this activity.
        featuredTopicAdapter = new CategoryAdapter();
        featuredTopicRecycler.setAdapter(featuredTopicAdapter);
        featuredTopicRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        featuredTopicAdapter.setLauncher(this);

        freeTestAdapter = new CategoryAdapter();
        freeTestRecycler.setAdapter(freeTestAdapter);
        freeTestRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        freeTestAdapter.setLauncher(this);

        setupListeners();
        Message msg = new Message();
        new Handler(Looper.getMainLooper(), this::loadExamLevelsHandler).sendMessage(msg);
    }

    /**
     * The up arrow acts as back, and every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean status = false;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                status = true;
                onBackPressed();
                break;
        }
        return status || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Stores a sub-category's schedule from a background save. Text that is empty or exactly []
     * writes no row.
     */
    private void saveScheduleTopicOffline(String examLevelId, String id, String schduleHtml) {
        Log.e("DevTag", "offline_SCHDULE_TOPIC_SERVICE_OFFLINE with  exam_level_id=" + examLevelId + " sub_id=" + id);
        if (!schduleHtml.isEmpty()) {
            if (!schduleHtml.equals("[]")) {
                testDatabase.saveScheduleTopic(PrefsHelper.getString(this, "user_id"), categoryId, examLevelId, id, schduleHtml);

            }
        }
    }

    /**
     * Same rule as saveScheduleTopicOffline, used by the foreground sub-level save: empty text or
     * [] writes nothing.
     */
    private void saveScheduleTopic(String examLevelId, String id, String schduleHtml) {
        Log.e("DevTag", "offline_SCHDULE_TOPIC_SERVICE with  exam_level_id=" + examLevelId + " sub_id=" + id);
        if (!schduleHtml.isEmpty()) {
            if (!schduleHtml.equals("[]")) {
                testDatabase.saveScheduleTopic(PrefsHelper.getString(this, "user_id"), categoryId, examLevelId, id, schduleHtml);

            }
        }
    }


    /**
     * An exam level was tapped. Its id is recorded at once, and the sub-level switch is posted so
     * the adapter's click handling finishes first.
     */
    @Override
    public void onSubCategoryClick(View v, int position, String id) {
        Log.e("DevTag", "examLevelItemClicked");
        examLevelId = id;
        Message message = new Message();
        new Handler(Looper.getMainLooper(), msg -> onExamLevelSelected(id, msg)).sendMessage(message);
    }

    /**
     * Shows the level's sub-categories from the cache, or fetches them in the foreground when none
     * are cached. Only a cached level gets the background refresh, so the refresh never cancels
     * the foreground fetch just started for an uncached level.
     */
    private boolean onExamLevelSelected(String id, Message msg) {
        loadSubLevelFromDb(id);
        Cursor cursor = testDatabase.getExamSubLevelCursor(PrefsHelper.getString(this, "user_id"), categoryId, id);
        if (cursor.getCount() != 0)
            executeQueryBackground(3);
        cursor.close();

        return true;
    }

    /**
     * A sub-category was tapped, and id is its exam level. currentPage is set to the type
     * handleSubCatAction refreshes, so Retry after a failed refresh repeats type 3 when free tests
     * show and type 4 otherwise.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onTopicSelected(View v, int position, SubCategory item, String id) {
        Log.e("DevTag", "onSubCatAction");
        this.examLevelId = id;
        this.subId = item.getSubId();
        this.currentPage = freeTestHeading.getVisibility() == View.VISIBLE ? 3 : 4;
        Message message = new Message();
        new Handler(Looper.getMainLooper(), msg -> handleSubCatAction(id, item, msg)).sendMessage(message);
    }

    @Override
    public void onItemClick(View v, int position) {

    }

    /**
     * Handler callback that fills and shows the exam level row; returning true marks the message
     * handled.
     */
    private boolean populateExamLevels(ExamLevelResponse examLevelResponse, Message msg) {
        subCategoryAdapter.setItems(examLevelResponse.getExamLevels());
        mainCatRecycler.setVisibility(View.VISIBLE);
        mainCatRecycler.removeAllViews();
        subCategoryAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Handler callback that shows the sub-category heading and row for the given level.
     */
    private boolean populateFeaturedSubCats(ArrayList<SubCategory> subCategories, String examLevelId, Message msg) {
        featuredTestHeading.setVisibility(View.VISIBLE);
        featuredSubCatRecycler.setVisibility(View.VISIBLE);
        featuredSubCatRecycler.removeAllViews();
        topicAdapter.setTopics(subCategories, examLevelId);
        topicAdapter.notifyDataSetChanged();
        return true;
    }
    /**
     * Handler callback that shows the free test heading and list, passing the subId field as it
     * stands when the callback runs.
     */
    private boolean populateFreeTests(TestListModel testListModel, String examLevelId, Message msg) {
        freeTestHeading.setVisibility(View.VISIBLE);
        freeTestRecycler.removeAllViews();
        freeTestAdapter.setData(testListModel, categoryId, categoryName, true, testDatabase, examLevelId, subId);
        freeTestAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Must run before any method touches a view; every id belongs to the
     * new_activity_category_detail layout.
     */
    private void bindViews() {
        this.toolbar = findViewById(R.id.toolbar);
        this.categoryText = findViewById(R.id.tv_category_text);
        this.ratingText = findViewById(R.id.tv_rating);
        this.homeIcon = findViewById(R.id.tv_home_ic);
        this.searchBar = findViewById(R.id.tv_search_bar);

        this.mainCatRecycler = findViewById(R.id.main_cat_recycler_view);

        this.planPricingRecycler = findViewById(R.id.plan_pricing_recycler_view);

        this.freeTestHeading = findViewById(R.id.v_free_test_heading);
        this.freeTestRecycler = findViewById(R.id.free_test_recycler_view);

        this.featuredTestHeading = findViewById(R.id.v_featured_test_heading);
        this.featuredSubCatRecycler = findViewById(R.id.featured_test_sub_cat_recycler_view);

        this.featuredTopicRecycler = findViewById(R.id.v_topic_list_recycler_view);

        this.scheduleLabel = findViewById(R.id.schdule_test_label);
    }

    /**
     * Stores the topic list wrapped together with its display_type, the shape loadTopicsFromDb
     * reads back. An empty list is stored with an empty topic_list array.
     */
    private void saveTopicOffline(String display_type, String examLevelId, String id, String topicList) {
        Log.e("DevTag", "offline_EXAM_LEVEL_TOPIC_SERVICE_OFFLINE with  exam_level_id=" + examLevelId + " sub_id=" + id);
        try {
            // A non-empty topicList must be JSON array text; anything else throws and shows the
            // Retry dialog.
            if (topicList.length() > 0) {
                JSONObject finalTopicObject = new JSONObject();
                finalTopicObject.put("display_type", display_type);
                finalTopicObject.put("topic_list", new JSONArray(topicList));
                testDatabase.saveExamLevelTopic(PrefsHelper.getString(this, "user_id"), categoryId, examLevelId, id, finalTopicObject.toString());
            } else {
                testDatabase.saveExamLevelTopic(PrefsHelper.getString(this, "user_id"), categoryId, examLevelId, id, new JSONObject().put("display_type", display_type).put("topic_list", new JSONArray()).toString());
            }
        } catch (Exception e) {
            showError("Something went wrong.");
        }
    }

    /**
     * Writes the same row shape as saveTopicOffline: display_type plus topic_list, with an empty
     * array for empty input. It is used by the background sub-level save for each sub-category
     * that carries a topic list, and by background topic replies.
     */
    private void saveTopicOfflineForLevel(String display_type, String examLevelId, String id, String topicList) {
        Log.e("DevTag", "offline_EXAM_LEVEL_TOPIC_SERVICE_OFFLINE with  exam_level_id=" + examLevelId + " sub_id=" + id);
        try {
            if (topicList.length() > 0) {
                JSONObject finalTopicObject = new JSONObject();
                finalTopicObject.put("display_type", display_type);
                finalTopicObject.put("topic_list", new JSONArray(topicList));
                testDatabase.saveExamLevelTopic(PrefsHelper.getString(this, "user_id"), categoryId, examLevelId, id, finalTopicObject.toString());
            } else {
                testDatabase.saveExamLevelTopic(PrefsHelper.getString(this, "user_id"), categoryId, examLevelId, id, new JSONObject().put("display_type", display_type).put("topic_list", new JSONArray()).toString());
            }
        } catch (Exception e) {
            showError("Something went wrong.");
        }
    }

    /**
     * Foreground counterpart of saveExamSubLevelOffline with the same row shape: the trimmed
     * sub-category array plus raw free_tests. Each carried topic list and schedule is stored under
     * its sub_id through saveTopicOffline and saveScheduleTopic. It is called from onResponse and,
     * for each level with sub_cat, from saveExamLevelOnline.
     */
    private void saveSubLevelOffline(String examLevelId, String subCatData, String free_tests) {
        Log.e("DevTag", "offline_EXAM_SUB_LEVEL_SERVICE with  exam_level_id=" + examLevelId);
        try {
            String subCatJson = "";
            if (!subCatData.isEmpty()) {
                JSONArray subCat = new JSONArray(subCatData);
                JSONArray newSubCat = new JSONArray();
                for (int j = 0; j < subCat.length(); j++) {
                    JSONObject subCatItem = subCat.getJSONObject(j);
                    JSONObject newSubCatItem = new JSONObject();
                    newSubCatItem.put("sub_id", subCatItem.getString("sub_id"));
                    newSubCatItem.put("sub_cat_name", subCatItem.getString("sub_cat_name"));
                    newSubCatItem.put("sub_cat_id", subCatItem.getString("sub_cat_id"));
                    newSubCatItem.put("refer_id", subCatItem.getString("refer_id"));
                    newSubCat.put(newSubCatItem);
                    String schduleHtml = "";
                    if (subCatItem.has("schduleHtml"))
                        schduleHtml = subCatItem.getString("schduleHtml");

                    if(subCatItem.has("topic_list")) {
                        String topicList = subCatItem.getString("topic_list");
                        saveTopicOffline(subCatItem.getString("display_type"), examLevelId, subCatItem.getString("sub_id"), topicList);
                        saveScheduleTopic(examLevelId, subCatItem.getString("sub_id"), schduleHtml);
                    }
                }
                subCatJson = newSubCat.toString();
                testDatabase.saveExamSubLevel(PrefsHelper.getString(this, "user_id"), categoryId, examLevelId, subCatJson, free_tests);


            } else {
                // Empty subCatData still writes a row with an empty json string, which reads back
                // as a level without sub-categories.
                testDatabase.saveExamSubLevel(PrefsHelper.getString(this, "user_id"), categoryId, examLevelId, subCatJson, free_tests);

            }
        } catch (Exception e) {
            showError("Something went wrong.");
        }
    }


    /**
     * Stores a foreground exam level reply. Each level is trimmed to its id and its two names, and
     * a level that carries sub_cat has its sub-levels saved first through saveSubLevelOffline. The
     * trimmed array and the rating go into one row, which loadExamLevelsFromDb then draws from.
     */
    private void saveExamLevelOnline(String response) {
        Log.e("DevTag", "offline_EXAM_LEVEL_SERVICE");
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("success") == 1) {
                // exam_level is read as text and parsed again, which works whether the reply holds
                // an array or its string form.
                JSONArray objectArray = new JSONArray(jsonObject.getString("exam_level"));
                JSONObject mainJsonObject;
                JSONArray newObjArray = new JSONArray();
                for (int i = 0; i < objectArray.length(); i++) {
                    JSONObject object = objectArray.getJSONObject(i);
                    mainJsonObject = new JSONObject();
                    mainJsonObject.put("exam_level_id", object.getString("exam_level_id"));
                    mainJsonObject.put("exam_level_name", object.getString("exam_level_name"));
                    mainJsonObject.put("exam_level_name_hindi", object.getString("exam_level_name_hindi"));
                    newObjArray.put(mainJsonObject);
                    String subCat = "";
                    String free_tests = "";
                    if (object.has("sub_cat")) {
                        subCat = object.getString("sub_cat");
                    }
                    if (object.has("free_tests")) {
                        free_tests = object.getString("free_tests");
                    }
                    // A level with missing or empty sub_cat gets no sub-level row written here.
                    if (!subCat.isEmpty()) {
                        saveSubLevelOffline(object.getString("exam_level_id"), subCat, free_tests);
                    }
                }
                JSONObject newJsonObject = new JSONObject();
                newJsonObject.put("exam_level", newObjArray);
                newJsonObject.put("rating", jsonObject.has("rating") ? jsonObject.getString("rating") : "");
                testDatabase.saveExamLevel(PrefsHelper.getString(this, "user_id"), categoryId, newJsonObject.toString());
                // Reloads from the cache. isFirstLoad is already false, so no background refresh
                // follows.
                loadExamLevelsFromDb();
            } else {
                mainCatRecycler.setVisibility(View.GONE);
                planPricingRecycler.setVisibility(View.GONE);
                showError(jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            showError("Something went wrong.");
        }
    }

    /**
     * Background counterpart of saveExamLevelOnline, with the same trimming and storage but with
     * sub-levels saved through saveExamSubLevelOffline. It does not redraw; the caller redraws
     * with refreshAfterUpdate.
     */
    private void saveExamLevelOffline(String response) {
        Log.e("DevTag", "offline_EXAM_LEVEL_SERVICE_OFFLINE");
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("success") == 1) {
                JSONArray objectArray = new JSONArray(jsonObject.getString("exam_level"));
                JSONObject mainJsonObject;
                JSONArray newObjArray = new JSONArray();
                for (int i = 0; i < objectArray.length(); i++) {
                    JSONObject object = objectArray.getJSONObject(i);
                    mainJsonObject = new JSONObject();
                    mainJsonObject.put("exam_level_id", object.getString("exam_level_id"));
                    mainJsonObject.put("exam_level_name", object.getString("exam_level_name"));
                    mainJsonObject.put("exam_level_name_hindi", object.getString("exam_level_name_hindi"));
                    newObjArray.put(mainJsonObject);
                    String subCat = "";
                    String free_tests = "";
                    if (object.has("sub_cat")) {
                        subCat = object.getString("sub_cat");
                    }
                    if (object.has("free_tests")) {
                        free_tests = object.getString("free_tests");
                    }
                    if (!subCat.isEmpty()) {
                        saveExamSubLevelOffline(object.getString("exam_level_id"), subCat, free_tests);
                    }
                }
                JSONObject newJsonObject = new JSONObject();
                newJsonObject.put("exam_level", newObjArray);
                newJsonObject.put("rating", jsonObject.has("rating") ? jsonObject.getString("rating") : "");
                testDatabase.saveExamLevel(PrefsHelper.getString(this, "user_id"), categoryId, newJsonObject.toString());
            } else {
                mainCatRecycler.setVisibility(View.GONE);
                planPricingRecycler.setVisibility(View.GONE);
                showError(jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            showError("Something went wrong.");
        }
    }

    /**
     * Entry point for taps on topic and free test items. Unless the tap comes from study, an item
     * with more than one test, or with PDF or video content, opens New_CategoryTestTab for its
     * topic; everything else goes to launchItem. exam_level_id must be integer text, because it is
     * passed on as an int.
     */
    @Override
    public void launch(ArrayList<TestListModel.TestItem> testListData, String categoryName, String cat_id, String exam_level_id, String sub_id, int position, int view_type, boolean isFromStudy) {
        TestListModel.TestItem testItem = testListData.get(position);
        // A ttaken id other than 0 counts as taken, as does any local ttaken row for this user,
        // category and test. A taken test clears the flag that onResume set.
        if (!testItem.getTtakenId().equals("0") || testDatabase.getTtakenCount(PrefsHelper.getString(getApplicationContext(), "user_id"), cat_id, testItem.getTestId()) > 0) {
            PrefsHelper.putBoolean(getApplicationContext(), "show_online_test", false);
        }
        if (!isFromStudy && (testItem.getTestCount() > 1 || testItem.getPdfCount() > 0 || testItem.getVideoCount() > 0 && (position > 0 || featuredTopicAdapter != null))) {
            Intent intent = new Intent(this, New_CategoryTestTab.class);
            intent.putExtra("category_id", cat_id);
            intent.putExtra("category_name", categoryName);
            intent.putExtra("exam_level_id", Integer.parseInt(exam_level_id));
            intent.putExtra("sub_cat_id", sub_id);
            intent.putExtra("topic_name", testListData.get(position).getTopicName());
            intent.putExtra("topic_id", testListData.get(position).getTopicId());
            intent.putExtra("total_test", testListData.get(position).getTestCount());
            intent.putExtra("total_pdf", testListData.get(position).getPdfCount());
            intent.putExtra("total_video", testListData.get(position).getVideoCount());
            intent.putExtra("type", view_type);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up_short, R.anim.stay_short);
        } else {
            launchItem(testListData, categoryName, cat_id, exam_level_id, sub_id, position, view_type, isFromStudy);
        }
    }

    /**
     * Opens a single item. Locked items, and items whose offline_online is 1, only show a dialog
     * with the item's error message, or the unlock_test string when that message is empty. Test
     * type 4 opens a web page, a resumed test, the test info screen or the analysis screen, type 5
     * opens or downloads a PDF, and other types do nothing.
     */
    void launchItem(ArrayList<TestListModel.TestItem> testListData, String categoryName, String categoryId, String examLevelId, String subId, int position, int viewType, boolean isFromStudy) {
        TestListModel.TestItem testItem = testListData.get(position);
        if (testItem.getLocked() == 1 || testItem.getOfflineOnline() == 1) {
            CommonUtil.showSimpleDialog(this, "", testItem.getErrorMessage().isEmpty() ? getResources().getString(R.string.unlock_test) : testItem.getErrorMessage());
        } else {
            switch (testItem.getTestType()) {
                case 4:
                    // With handle 0, the test opens in WebLinkNew at mobile_site_url with auto
                    // login.
                    if (testItem.getHandle() == 0) {
                        Log.e("DEVTAGTTAKEN", testItem.getTtakenId());
                        Intent intent = new Intent(getApplicationContext(), WebLinkNew.class);
                        intent.putExtra("is_header", testItem.getIsHeader());
                        intent.putExtra("link", testItem.getMobileSiteUrl());
                        intent.putExtra("header_text", testItem.getTestName());
                        intent.putExtra("get_auto_login", 1);
                        intent.putExtra(GlobalState.newCategoryDetail, true);
                        intent.putExtra("module", false);
                        startActivity(intent);
                    } else {
                        // Not taken: the same check as in launch, on the item's ttaken id and the
                        // local ttaken rows.
                        if (testItem.getTtakenId().equalsIgnoreCase("0") && testDatabase.getTtakenCount(PrefsHelper.getString(getApplicationContext(), "user_id"), categoryId, testItem.getTestId()) <= 0) {
                            Intent intent;
                            // A resume_test row for this test and user resumes the test in
                            // TestPlatform with its ttaken id from ttaken_table. The ids are
                            // quoted with sqlEscapeString before going into the where clauses.
                            if (testDatabase.getRowCount("resume_test", "test_id = " + DatabaseUtils.sqlEscapeString(testItem.getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(getApplicationContext(), "user_id"))) > 0) {
                                String langSelected = testDatabase.getColumnValue("resume_test", "language", "test_id like " + DatabaseUtils.sqlEscapeString(testItem.getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(getApplicationContext(), "user_id")));

                                intent = new Intent(getApplicationContext(), TestPlatform.class);
                                intent.putExtra("ttakenId", testDatabase.getColumnValue("ttaken_table", "ttakenId", "test_id = " + DatabaseUtils.sqlEscapeString(testItem.getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(getApplicationContext(), "user_id"))));
                                intent.putExtra("btn", "Resume");
                                intent.putExtra("testattempted", "");
                                // languageFlag is true only when the stored language is english,
                                // in any letter case.
                                intent.putExtra("languageFlag", "english".equalsIgnoreCase(langSelected));
                                intent.putExtra("test_id", testItem.getTestId());
                                intent.putExtra("boolFlag", true);
                                intent.putExtra("no_entry_in_database", false);
                                intent.putExtra("test_name", testItem.getTestName());
                                intent.putExtra("isMock", testItem.getIsChallenge());
                                intent.putExtra("lang", testItem.getLang());
                                intent.putExtra("module", false);
                                intent.putExtra("main_cat_id", categoryId);
                                intent.putExtra("main_cat_name", categoryName);
                                intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                            } else {
                                // With nothing to resume, the test info screen opens first.
                                intent = new Intent(getApplicationContext(), TestInfo.class);
                                intent.putExtra("test_id", testItem.getTestId());
                                intent.putExtra("lang", testItem.getLang());
                                intent.putExtra("isMock", testItem.getIsChallenge());
                                intent.putExtra("module", false);
                                intent.putExtra("main_cat_id", categoryId);
                                intent.putExtra("no_entry_in_database", true);
                                intent.putExtra("main_cat_name", categoryName);
                            }
                            startActivity(intent);

                        } else {
                            // Coming back from the analysis screen then skips the onResume refresh
                            // once.
                            this.skipResume = true;
                            Intent intent;
                            // Uses the item's ttaken id, and falls back to the locally stored one
                            // when the item's id is empty or 0.
                            String ttakenId = (testItem.getTtakenId().isEmpty() || testItem.getTtakenId().equals("0")) ? testDatabase.getTtakenValue(PrefsHelper.getString(getApplicationContext(), "user_id"), categoryId, testItem.getTestId()) : testItem.getTtakenId();

                            intent = new Intent(getApplicationContext(), GeneralAnalysis.class);
                            intent.putExtra("ttakenId", ttakenId);
                            intent.putExtra("test_id", testItem.getTestId());
                            intent.putExtra("lang", testItem.getLang());
                            intent.putExtra("isMock", testItem.getIsChallenge());
                            intent.putExtra("test_name", testItem.getTestName());
                            intent.putExtra("main_cat_id", categoryId);
                            // Sectional analysis is offered when section_count parses above 1. For
                            // example, 3 gives true and the loaders' default 0 gives false.
                            intent.putExtra("show_sectional_analysis", Integer.parseInt(testListData.get(position).getSectionCount()) > 1);
                            intent.putExtra("no_entry_in_database", true);
                            intent.putExtra("main_cat_name", categoryName);
                            startActivity(intent);
                        }
                    }
                    break;
                case 5:
                    // The file name is the part of the link after its last slash. For example, a
                    // link ending in /notes.pdf gives notes.pdf, and a link without a slash is
                    // used whole.
                    String linkUrl = testItem.getLink();
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "link", "link = " + linkUrl + " filename= " + linkUrl.substring(linkUrl.lastIndexOf("/") + 1));
                    if (!linkUrl.equals("")) {
                        String fileName = linkUrl.substring(linkUrl.lastIndexOf("/") + 1);
                        // The path is the external files folder, user_id and the file name. It must
                        // match the path DownloadTask saves to for the cached copy to be found.
                        File f = new File(CommonUtil.getExternalDirPath(getApplicationContext()) + PrefsHelper.getString(getApplicationContext(), "user_id") + "/" + fileName);
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "file= ", "exists= " + f.exists() + " path= " + PrefsHelper.getString(getApplicationContext(), "user_id") + "/" + fileName);
                        // A local copy opens directly; otherwise the file downloads when online.
                        if (f.exists()) {
                            CommonUtil.openPdfFile(this, CommonUtil.getExternalDirPath(getApplicationContext()) + PrefsHelper.getString(getApplicationContext(), "user_id") + "/" + fileName);
                        } else {
                            if (ConnectivityHelper.getInstance(getApplicationContext()).isNetworkAvailable()) {
                                // The topic adapter records which row is downloading and is set as
                                // the task's listener.
                                this.featuredTopicAdapter.selectedPosition = position;
                                DownloadTask task = new DownloadTask(this);
                                task.setListener(this.featuredTopicAdapter);
                                task.execute(testItem.getLink(), fileName);
                            } else {
                                CommonUtil.showToast(getApplicationContext(), "Check your internet connection");
                            }
                        }
                    } else {
                        // An empty link only shows a toast.
                        CommonUtil.showToast(getApplicationContext(), "No record found.");
                    }
                    break;
            }
        }
    }
}
