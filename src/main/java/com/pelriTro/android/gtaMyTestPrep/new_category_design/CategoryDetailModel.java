/*
 * Loads one category's exam levels, pricing plans, free tests, featured sub-categories and topics
 * from the server and shows each in its own list, hiding any section that has no data. Every
 * network call goes through loadData, which records the request type and starts a
 * ServiceRequestTask. The task reports back to onResponse, which switches on the request type and
 * hands the JSON to the parse methods. The first response embeds JSON strings for each exam level,
 * so showing a level, and then its first sub-category, needs no further request. Taps on a level
 * or sub-category refetch that slice, and topic taps open CategoryTestTab.
 */
package com.pelriTro.android.gtaMyTestPrep.new_category_design;

import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel.ERROR;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.classes.SearchTests;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLinkNew;
import com.pelriTro.android.gtaMyTestPrep.customViews.VelocitySnapHelper;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import prefs.GlobalState;
import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Progress;

import app.base.BaseActivity;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import app.category.BannerAdapter;
import app.category.CategoryAdapter;
import app.category.PlanPricingAdapter;
import app.category.SubCategoryAdapter;
import adapters.TopicGroupAdapter;

import data.Banner;
import data.PlanPricing;
import data.SubCategory;
import models.TestItem;
import models.TopicGroup;

import com.google.gson.Gson;

import listeners.ResponseListener;

/**
 * Implements the listener interfaces of its own adapters and of the search view. Each adapter is
 * handed this activity as its listener right after it is created, so item taps arrive directly in
 * the matching methods below.
 */
public class CategoryDetailModel extends BaseActivity implements SearchView.OnQueryTextListener, ResponseListener, BannerAdapter.OnBannerClickListener, SubCategoryAdapter.OnSubCategoryClickListener, TopicGroupAdapter.OnTopicActionListener, PlanPricingAdapter.OnPlanClickListener, View.OnClickListener, CategoryAdapter.ItemActionListener {


    /**
     * Both are read in onResume. When attemptLayer is true there, it is reset and rateLayer
     * decides what reloads: 4 refetches the selected sub-category's topics, and any other value
     * refetches the selected exam level. This class itself only ever sets attemptLayer to false.
     */
    public int rateLayer=0;
    public boolean attemptLayer=false;
    /**
     * A single Dialog instance is shared by every request. Loads 1, 3 and 4 show it through
     * CommonUtil.showProgressDialog, and their response branches close it through
     * CommonUtil.closeDialog. The banner request neither shows nor closes it.
     */
    private Dialog loadingDialog;
    private final String logTag = getClass().getSimpleName();
    private final int latestLayer = 2;
    private View featuredTestHeading, freeTestHeading;
    private TextView categoryTitle;
    /**
     * Rebuilt on every loadData call. It is kept as a field so the banner error branch can pass
     * the parameters of the request to CommonUtil.reportApiError.
     */
    private FormBody.Builder requestBuilder;
    /**
     * displayType chooses the row layout in parseTopics: "m" in any case gives view type 1,
     * anything else gives 2. subCatId is forwarded to CategoryTestTab. Both follow the currently
     * selected sub-category.
     */
    private String categoryId, categoryName, displayType, subCatId;
    /**
     * Holds the last type passed to loadData and starts at 1. The Retry button in showError
     * replays whatever value this holds.
     */
    private int requestType = 1;
    /**
     * Only the most recently started task is kept here, so onDestroy can cancel only that one.
     */
    private ServiceRequestTask currentTask;
    private ArrayList<Banner> bannerList;
    private TextView ratingText, featuredTestLabel;
    //views
    private ImageButton nextButton, previousButton;
    /**
     * Kept as a field so the next and previous banner buttons query the same manager instance that
     * drives the banner recycler.
     */
    private LinearLayoutManager bannerLayoutManager;
    private NestedScrollView scrollView;
    private View bannerContainer, examLevelContainer, subCategoryContainer, topicContainer, freeTestContainer, planPricingContainer;
    private RecyclerView bannerRecycler, examLevelRecycler, subCategoryRecycler, topicRecycler, planPricingRecycler, freeTestRecycler;
    /**
     * examLevelAdapter shows examLevels, and subCategoryAdapter, a TopicGroupAdapter, shows
     * subCategories. topicAdapter and freeTestAdapter are CategoryAdapter instances for topics and
     * free tests. Those two are created once and refreshed with updateItems, while the exam-level,
     * sub-category and plan adapters are rebuilt on every parse.
     */
    private SubCategoryAdapter examLevelAdapter;
    private TopicGroupAdapter subCategoryAdapter;
    private CategoryAdapter topicAdapter;
    private CategoryAdapter freeTestAdapter;
    private PlanPricingAdapter planPricingAdapter;
    //data
    private List<SubCategory> examLevels;
    private List<PlanPricing> pricingPlans;
    private List<TestItem> topics;
    private List<TopicGroup> subCategories;
    /**
     * examLevelId is sent with loads 3 and 4, and subId with load 4. The selected indices start at
     * 0 and are used in onResume to re-highlight and reload the same item.
     */
    private int examLevelId, selectedExamLevelIndex;
    private int selectedTopicIndex;
    private int subId;

    /**
     * Opens SearchTests scoped to this category, with an empty key and challenge mode off.
     * initViews attaches it to the search bar inside the exam-level section.
     */
    View.OnClickListener onTestSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(CategoryDetailModel.this, SearchTests.class);
            intent.putExtra("ischallenge", false);
            intent.putExtra("key", "");
            intent.putExtra("main_cat_id", categoryId);
            intent.putExtra("main_cat_name", categoryName);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up_short, R.anim.stay_short);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 1: exam levels (initial load), 2: banners, 3: exam sub level, 4: exam level topics
    private void loadData(int requestType) {
        // The type is stored before the network check, so Retry in the offline dialog replays it.
        // Every request sends category_id, and every branch of the switch also adds the user_id
        // saved in preferences. With no network nothing is sent, and showError offers Retry and
        // Cancel instead.
        this.requestType = requestType;
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            requestBuilder = new FormBody.Builder();
            requestBuilder.add("category_id", categoryId);
            switch (requestType) {
                // The topic request also sends exam_level_id and sub_id. Both must already hold
                // the current selection; for example, onTopicAction sets subId before calling this
                // with 4.
                case 4:
                    requestBuilder.add("user_id", PrefsHelper.getString(this, "user_id"));
                    requestBuilder.add("exam_level_id", examLevelId + "");
                    requestBuilder.add("sub_id", subId + "");
                    currentTask = new ServiceRequestTask(this, CommonUtil.getBaseUrl(this) + "/api/api_init.php?api=category_&action=get_exams_level_topic", requestBuilder, CommonUtil.RequestType.EXAM_LEVEL_TOPIC_SERVICE, this);
                    CommonUtil.showLoadingWithTask(loadingDialog, this, "Loading...", currentTask, false);
                    break;
                case 3:
                    requestBuilder.add("user_id", PrefsHelper.getString(this, "user_id"));
                    requestBuilder.add("exam_level_id", examLevelId + "");
                    // Uses the same action as the initial load but adds exam_level_id. It tags the
                    // reply EXAM_SUB_LEVEL_SERVICE, so onResponse refreshes only the selected
                    // level instead of rebuilding the whole screen.
                    currentTask = new ServiceRequestTask(this, CommonUtil.getBaseUrl(this) + "/api/api_init.php?api=category_&action=get_exams_level", requestBuilder, CommonUtil.RequestType.EXAM_SUB_LEVEL_SERVICE, this);
                    CommonUtil.showLoadingWithTask(loadingDialog, this, "Loading...", currentTask, false);
                    break;
                case 2:
                    requestBuilder.add("user_id", PrefsHelper.getString(this, "user_id"));
                    // The banner request shows no progress dialog, and its response branch closes
                    // none.
                    currentTask = new ServiceRequestTask(this, CommonUtil.getBaseUrl(this) + "/api/api_init.php?api=category&action=banner", requestBuilder, CommonUtil.RequestType.BANNER_SERVICE, this);
                    break;
                // There is no break here, so type 1 runs on into default and builds the same
                // exam-level request as any unknown type.
                case 1:
                    CommonUtil.showLoadingWithTask(loadingDialog, this, "Loading...", currentTask, false);
                default:
                    requestBuilder.add("user_id", PrefsHelper.getString(this, "user_id"));
                    currentTask = new ServiceRequestTask(this, CommonUtil.getBaseUrl(this) + "/api/api_init.php?api=category_&action=get_exams_level", requestBuilder, CommonUtil.RequestType.EXAM_LEVEL_SERVICE, this);
                    CommonUtil.showLoadingWithTask(loadingDialog, this, "Please wait...", currentTask, false);
            }
            // The result arrives later through onResponse, carrying the RequestType given to the
            // task above.
            currentTask.execute();
        } else {
            CommonUtil.log(ERROR, "executeQuery", "no network");
            showError(GlobalState.networkUnavailableMessage);
        }
    }

    /**
     * Parses a free-test JSON string, which here is the free_tests text cached on an exam level
     * and routed in through onResponse. It needs success equal to 1 and a test_list array. Any
     * required field that is missing throws, is caught below, and appears as a generic error
     * dialog.
     */
    private void parseFreeTests(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("success") == 1) {
                JSONArray testList = jsonObject.getJSONArray("test_list");
                List<TestItem> freeTestList = new ArrayList<>();
                for (int i = 0; i < testList.length(); i++) {
                    JSONObject test = testList.getJSONObject(i);
                    TestItem testItem = new TestItem();
                    testItem.setTestId(test.getString("test_id"));
                    // Only upcoming, availabledate, is_challenge and section_count are optional
                    // and get defaults. Every other getter throws JSONException when its key is
                    // missing, which abandons the whole list.
                    testItem.setUpcoming(test.has("upcoming") ? test.getInt("upcoming") : 0);
                    testItem.setAvailableDate(test.has("availabledate") ? test.getString("availabledate") : "");
                    testItem.setTestName(test.getString("test_name"));
                    testItem.setTopicName(test.getString("topic_name"));
                    testItem.setNumQues(test.getInt("num_ques"));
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
                    // Free tests are always stored unlocked, with view type 1 and an empty link,
                    // whatever the server sends for those fields.
                    testItem.setLocked(0);
                    testItem.setViewType(1);
                    testItem.setLink("");
                    testItem.setIsChallenge(test.has("is_challenge") ? test.getInt("is_challenge") : 0);
                    testItem.setSectionCount(test.has("section_count") ? test.getString("section_count") : "0");

                    freeTestList.add(testItem);
                }

                if (freeTestList.size() > 0) {
                    freeTestHeading.setVisibility(View.VISIBLE);
                    freeTestContainer.setVisibility(View.VISIBLE);
                    // The adapter and its vertical layout manager are created on the first
                    // non-empty list only. Later lists reuse them: the recycler's child views are
                    // cleared and the new list goes to updateItems.
                    if (freeTestAdapter == null) {
                        freeTestAdapter = new CategoryAdapter(this, freeTestList, categoryId, categoryName, true);
                        freeTestRecycler.setAdapter(freeTestAdapter);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                        freeTestRecycler.setLayoutManager(layoutManager);
                    } else {
                        freeTestRecycler.removeAllViews();
                        freeTestAdapter.updateItems(freeTestList);
                    }
                } else {
                    // An empty list hides the heading and container, and so does success not equal
                    // to 1 in the branch below.
                    freeTestHeading.setVisibility(View.GONE);
                    freeTestContainer.setVisibility(View.GONE);

                }
            } else {
                freeTestHeading.setVisibility(View.GONE);
                freeTestContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            CommonUtil.log(ERROR, "FreeTest", "e=" + e.getMessage());
            showError("Something went wrong.");
        }
    }


    /**
     * exam_level arrives as a JSON array encoded inside a string, so it is read with getString and
     * parsed again. Each level becomes a SubCategory, and its sub_cat and free_tests strings are
     * cached for selectExamLevel to parse later.
     */
    private void parseExamLevels(JSONObject jsonObject) {
        try {
            JSONArray exams = new JSONArray(jsonObject.getString("exam_level"));
            examLevels = new ArrayList<>();
            for (int i = 0; i < exams.length(); i++) {
                JSONObject exam = exams.getJSONObject(i);
                SubCategory subCategory = new SubCategory();
                subCategory.setExamLevelId(exam.getInt("exam_level_id"));
                subCategory.setExamLevelName(exam.getString("exam_level_name"));
                subCategory.setExamLevelNameHindi(exam.getString("exam_level_name_hindi"));
                subCategory.setSubCat(exam.has("sub_cat") ? exam.getString("sub_cat") : "");
                subCategory.setFreeTests(exam.has("free_tests") ? exam.getString("free_tests") : "");
                examLevels.add(subCategory);
            }
            if (examLevels.size() > 0) {
                // The level selector row appears only when there is a choice. With exactly one
                // level it stays hidden, yet that level is still selected below and its content is
                // shown.
                examLevelRecycler.setVisibility(examLevels.size() > 1 ? View.VISIBLE : View.GONE);
                examLevelAdapter = new SubCategoryAdapter(this, examLevels);
                examLevelRecycler.setAdapter(examLevelAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                examLevelRecycler.setLayoutManager(layoutManager);
                examLevelAdapter.setOnSubCategoryClickListener(this);
                // The first level is always selected after a full load.
                selectExamLevel(0);
            } else {
                examLevelRecycler.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            showError("Something went wrong.");
            examLevelRecycler.setVisibility(View.GONE);
            CommonUtil.log(ERROR, logTag, "setSubCat e=" + e.toString());
        }
    }

    /**
     * Shows the level at position using only its cached JSON. It updates examLevelId, feeds the
     * level's free_tests string to onResponse as a FREE_TEST_SERVICE reply, and then parses the
     * level's sub-categories. position must be a valid index into examLevels.
     */
    private void selectExamLevel(int position) {
        CommonUtil.log(ERROR, "asd", "asd0=" + position);
        examLevelId = examLevels.get(position).getExamLevelId();
        // An empty free_tests string skips the free-test parse, so that section keeps whatever the
        // previous level showed.
        if (!TextUtils.isEmpty(examLevels.get(position).getFreeTests())) {
            onResponse(examLevels.get(position).getFreeTests(), CommonUtil.RequestType.FREE_TEST_SERVICE, true);
        }
        CommonUtil.log(ERROR, "asd", "asd1=" + position);
        parseSubCategories(examLevels.get(position).getSubCat());
    }

    /**
     * Parses a sub-category JSON array string into TopicGroup items, rebuilds the sub-category
     * adapter, and selects the first entry. An empty array hides the featured section and returns
     * before the topic list is touched.
     */
    private void parseSubCategories(String subCatData) {
        try {
            JSONArray subCats = new JSONArray(subCatData);
            subCategories = new ArrayList<>();
            for (int j = 0; j < subCats.length(); j++) {
                JSONObject subcat = subCats.getJSONObject(j);
                TopicGroup subCategory = new TopicGroup();
                subCategory.setSubId(subcat.getInt("sub_id"));
                subCategory.setSubCatName(subcat.getString("sub_cat_name"));
                subCategory.setSubCatId(subcat.getString("sub_cat_id"));
                subCategory.setReferId(subcat.getInt("refer_id"));
                subCategory.setDisplayType(subcat.getString("display_type"));
                // topic_list stays a raw JSON string, so parseTopics decodes only the topics of
                // the sub-category actually selected.
                subCategory.setTopicList(subcat.has("topic_list") ? subcat.getString("topic_list") : "");
                subCategory.setScheduleHtml(subcat.has("schduleHtml") ? subcat.getString("schduleHtml") : "");
                subCategory.setSchedule(subcat.has("schdule") ? subcat.getString("schdule") : "");
                Log.e("debugTag,", subcat.has("schduleHtml") ? subcat.getString("schduleHtml") : subcat.toString());
                subCategories.add(subCategory);

            }
            if (subCategories.size() > 0) {
                featuredTestHeading.setVisibility(View.VISIBLE);
                subCategoryContainer.setVisibility(View.VISIBLE);
                subCategoryAdapter = new TopicGroupAdapter(getSupportFragmentManager(), this, subCategories, featuredTestLabel);
                subCategoryRecycler.setAdapter(subCategoryAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                subCategoryRecycler.setLayoutManager(layoutManager);
                subCategoryAdapter.setOnTopicActionListener(this);
            } else {
                featuredTestHeading.setVisibility(View.GONE);
                subCategoryContainer.setVisibility(View.GONE);
                return;
            }
            // The first entry becomes the current selection. Its display type, ids and embedded
            // topic list drive the topic section, matching the highlight set on the adapter.
            selectedTopicIndex = 0;
            displayType = subCategories.get(0).getDisplayType();
            subCatId = subCategories.get(0).getSubCatId();
            subId = subCategories.get(0).getSubId();
            subCategoryAdapter.setSelectedPosition(0);
            parseTopics(subCategories.get(0).getTopicList());
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Something went wrong.");
            CommonUtil.log(ERROR, logTag, "setExamLevel e=" + e.toString());
        }
    }

    /**
     * Turns a topics JSON array string into TestItem rows for the vertical topic list. displayType
     * must be set beforehand, because each row's view type comes from it.
     */
    private void parseTopics(String topicList) {
        try {
            JSONArray cats = new JSONArray(topicList);
            topics = new ArrayList<>();
            for (int j = 0; j < cats.length(); j++) {
                JSONObject cat = cats.getJSONObject(j);
                TestItem topic = new TestItem();
                topic.setAttemptedTime(cat.has("attempted_time") ? cat.getString("attempted_time") : "");
                topic.setUpcoming(cat.has("upcoming") ? cat.getInt("upcoming") : 0);
                topic.setAvailableDate(cat.has("availabledate") ? cat.getString("availabledate") : "");
                topic.setTestId(cat.getString("test_id"));
                topic.setTestName(cat.getString("test_name"));
                topic.setNumQues(cat.getInt("num_ques"));
                topic.setTotalTime(cat.getInt("total_time"));
                topic.setTopicId(cat.getInt("topic_id"));
                topic.setAttempted(cat.has("attempted") ? cat.getInt("attempted") : 0);
                topic.setTopicName(cat.getString("topic_name"));
                topic.setTestCount(cat.has("test_count") ? cat.getInt("test_count") : 0);
                topic.setVideoCount(cat.has("video_count") ? cat.getInt("video_count") : 0);
                topic.setPdfCount(cat.has("pdf_count") ? cat.getInt("pdf_count") : 0);
                topic.setTtakenId(cat.getString("ttaken_id"));
                // A missing locked key counts as locked (1). The free-test parse does the opposite
                // and always unlocks.
                topic.setLocked(cat.has("locked") ? cat.getInt("locked") : 1);
                topic.setViewType(displayType.equalsIgnoreCase("m") ? 1 : 2);
                topic.setTestType(cat.getInt("test_type"));
                topic.setDate(cat.has("date") ? cat.getString("date") : "");
                topic.setLang(cat.getInt("lang"));
                topic.setQuestionIds(cat.getString("q_ids"));
                topic.setHandle(cat.getInt("handle"));
                topic.setIsHeader(cat.getInt("is_header"));
                topic.setMobileSiteUrl(cat.has("mobile_site_url") ? cat.getString("mobile_site_url") : "");
                topic.setLink(cat.has("link") ? cat.getString("link") : "");
                topic.setIsChallenge(cat.has("is_challenge") ? cat.getInt("is_challenge") : 0);
                topic.setSectionCount(cat.has("section_count") ? cat.getString("section_count") : "0");

                topics.add(topic);
            }
            CommonUtil.log(ERROR, logTag, "topicList s=" + topics.size());
            if (topics.size() > 0) {
                topicContainer.setVisibility(View.VISIBLE);
                // Follows the same reuse rule as the free-test list: the adapter and listener are
                // set up once, and later the child views are cleared and the items updated.
                if (topicAdapter != null) {
                    topicRecycler.removeAllViews();
                    topicAdapter.updateItems(topics);
                } else {
                    topicAdapter = new CategoryAdapter(this, topics, categoryId, categoryName, false);
                    topicRecycler.setAdapter(topicAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    topicRecycler.setLayoutManager(layoutManager);
                    topicAdapter.setListener(this);
                }
            } else {
                topicContainer.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Something went wrong.");
            CommonUtil.log(ERROR, logTag, "setSubTopic e=" + e.toString());
        }

    }

    /**
     * Builds PlanPricing items from the plans array. The container is shown before parsing and
     * hidden again only if a JSONException is thrown.
     */
    private void parsePlans(JSONArray plans) {
        try {
            planPricingContainer.setVisibility(View.VISIBLE);
            pricingPlans = new ArrayList<>();
            for (int i = 0; i < plans.length(); i++) {
                JSONObject jsonObject = plans.getJSONObject(i);
                PlanPricing plan = new PlanPricing();
                plan.setName(jsonObject.getString("name"));
                JSONArray array = jsonObject.getJSONArray("desc");
                // Each desc entry is turned into text with String.valueOf, so number or boolean
                // entries become their string forms.
                String descArr[] = new String[array.length()];
                for (int j = 0; j < array.length(); j++) {
                    descArr[j] = String.valueOf(array.get(j));
                }
                plan.setDescriptions(descArr);
                // Pricing arrives as HTML and is stored as the plain text that Html.fromHtml
                // produces. Android 7.0 (API 24) and later use the overload that takes flags, and
                // older versions use the single-argument form.
                plan.setPricing(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? String.valueOf(Html.fromHtml(jsonObject.getString("pricing"), Html.FROM_HTML_MODE_LEGACY)) : String.valueOf(Html.fromHtml(jsonObject.getString("pricing"))));
                pricingPlans.add(plan);
            }
            CommonUtil.log(ERROR, logTag, "planPriceList s=" + pricingPlans.size());
            if (pricingPlans.size() > 0) {
                planPricingAdapter = new PlanPricingAdapter(this, pricingPlans);
                planPricingRecycler.setAdapter(planPricingAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                planPricingRecycler.setLayoutManager(layoutManager);
                planPricingAdapter.setOnPlanClickListener(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError("Something went wrong.");
            planPricingContainer.setVisibility(View.GONE);
            CommonUtil.log(ERROR, logTag, "setSubTopic e=" + e.toString());
        }
    }

    /**
     * Shows a two-button alert. Retry dismisses it and replays the stored request type only when
     * the network is available; otherwise the dialog stays up and a toast-style offline message
     * appears. Cancel dismisses it and behaves like back. Both buttons dismiss
     * CommonUtil.alertDialog, the dialog this call just opened.
     */
    private void showError(String error) {
        CommonUtil.showCustomDialog(this, "", error, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectivityHelper.getInstance(CategoryDetailModel.this).isNetworkAvailable()) {
                    CommonUtil.alertDialog.dismiss();
                    loadData(requestType);
                } else {
                    CommonUtil.showToast(CategoryDetailModel.this, GlobalState.networkUnavailableMessage);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.alertDialog.dismiss();
                onBackPressed();
            }
        }, 2, "Retry", "Cancel", 0);
    }

    /**
     * Receives every ServiceRequestTask result, plus the cached free-test JSON from
     * selectExamLevel. The requestType parameter hides the field, so the switch uses this reply's
     * own tag, not the last loadData type. The success flag is never read; each branch decides
     * from the JSON success key.
     */
    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean success) {
        switch (requestType) {
            case FREE_TEST_SERVICE:
                parseFreeTests(result);
                break;
            case BANNER_SERVICE:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("success") == 1) {
                        // The container appears as soon as success is 1, even when data turns out
                        // empty. The recycler itself appears only when at least one banner was
                        // parsed.
                        bannerContainer.setVisibility(View.VISIBLE);
                        JSONArray banners = jsonObject.getJSONArray("data");
                        bannerList = new ArrayList<>();
                        for (int i = 0; i < banners.length(); i++) {
                            JSONObject bannerJson = banners.getJSONObject(i);
                            Banner banner = new Banner();
                            // Every banner key is optional, with 0 or empty-string defaults, so an
                            // incomplete item still yields a Banner.
                            banner.setBannerType(bannerJson.has("banner_type") ? bannerJson.getInt("banner_type") : 0);
                            banner.setImage(bannerJson.has("image") ? bannerJson.getString("image") : "");
                            banner.setGroupId(bannerJson.has("group_id") ? bannerJson.getString("group_id") : "");
                            banner.setMonths(bannerJson.has("months") ? bannerJson.getString("months") : "");
                            banner.setPrice(bannerJson.has("price") ? bannerJson.getString("price") : "");
                            banner.setProductId(bannerJson.has("product_id") ? bannerJson.getString("product_id") : "");
                            banner.setPackDate(bannerJson.has("pack_date") ? bannerJson.getString("pack_date") : "");
                            banner.setName(bannerJson.has("name") ? bannerJson.getString("name") : "");
                            banner.setDesc(bannerJson.has("desc") ? bannerJson.getString("desc") : "");
                            banner.setLink(bannerJson.has("link") ? bannerJson.getString("link") : "");
                            banner.setTitle(bannerJson.has("title") ? bannerJson.getString("title") : "");
                            bannerList.add(banner);
                        }
                        if (bannerList.size() > 0) {
                            bannerRecycler.setVisibility(View.VISIBLE);
                            BannerAdapter adapter = new BannerAdapter(this, bannerList);
                            bannerRecycler.setAdapter(adapter);
                            // A new snap helper and layout manager are attached on every
                            // successful banner response.
                            VelocitySnapHelper snapHelper = new VelocitySnapHelper();
                            snapHelper.attachToRecyclerView(bannerRecycler);
                            bannerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                            bannerRecycler.setLayoutManager(bannerLayoutManager);
                            adapter.setOnBannerClickListener(this);
                            // If findLastVisibleItemPosition() equals the adapter's getItemCount(),
                            // the list scrolls to getItemCount() - 1; otherwise it scrolls to
                            // findLastVisibleItemPosition() + 1. For example, with the last visible
                            // position at 2 and an item count of 5 it scrolls to 3.
                            nextButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (bannerRecycler.getAdapter() != null && bannerRecycler.getLayoutManager() != null) {
                                        if (bannerLayoutManager.findLastVisibleItemPosition() == bannerRecycler.getAdapter().getItemCount()) {
                                            bannerRecycler.getLayoutManager().smoothScrollToPosition(bannerRecycler, null, bannerRecycler.getAdapter().getItemCount() - 1);
                                        } else {
                                            bannerRecycler.getLayoutManager().smoothScrollToPosition(bannerRecycler, null, bannerLayoutManager.findLastVisibleItemPosition() + 1);
                                        }
                                    }
                                }
                            });
                            previousButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (bannerRecycler.getAdapter() != null && bannerRecycler.getLayoutManager() != null) {
                                        // A findFirstVisibleItemPosition() of 1 scrolls to 0, and
                                        // one whose value - 1 is below zero does nothing. Any other
                                        // value scrolls to that value - 1; for example, 3 scrolls
                                        // to 2.
                                        if (bannerLayoutManager.findFirstVisibleItemPosition() == 1) {
                                            bannerRecycler.getLayoutManager().smoothScrollToPosition(bannerRecycler, null, 0);
                                        } else if (bannerLayoutManager.findFirstVisibleItemPosition() - 1 < 0) {
                                            return;
                                        } else {
                                            bannerRecycler.getLayoutManager().smoothScrollToPosition(bannerRecycler, null, bannerLayoutManager.findFirstVisibleItemPosition() - 1);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        bannerContainer.setVisibility(View.GONE);
                        showError(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    // On top of the error dialog, a failed banner parse is reported with the
                    // request parameters and the raw response.
                    showError("Something went wrong.");
                    bannerContainer.setVisibility(View.GONE);
                    CommonUtil.reportCrash(this, CommonUtil.RequestType.BANNER_SERVICE, requestBuilder, result, e);
                    e.printStackTrace();
                }
                break;
            case EXAM_LEVEL_SERVICE:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("success") == 1) {
                        // The scroll view holding all sections appears only after a successful
                        // initial load. Any failure in this branch hides it again.
                        scrollView.setVisibility(View.VISIBLE);
                        examLevelContainer.setVisibility(View.VISIBLE);
                        String rating = jsonObject.has("rating") ? jsonObject.getString("rating") : "";
                        categoryTitle.setText(categoryName);
                        showRating(rating);
                        CommonUtil.setFont(this, categoryTitle, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
                        // plans is required. If it is missing, getJSONArray throws here, the catch
                        // hides the whole scroll view, and exam levels are never parsed.
                        parsePlans(jsonObject.getJSONArray("plans"));
                        parseExamLevels(jsonObject);
                        // The loading dialog closes only after both parses. By then
                        // selectExamLevel(0) has already filled free tests, sub-categories and
                        // topics. The banners are asked for next.
                        CommonUtil.closeDialog(loadingDialog);
                        loadData(2);
                    } else {
                        CommonUtil.closeDialog(loadingDialog);
                        scrollView.setVisibility(View.GONE);
                        showError(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    CommonUtil.closeDialog(loadingDialog);
                    showError("Something went wrong.");
                    scrollView.setVisibility(View.GONE);
                    CommonUtil.log(ERROR, logTag, "EXAM_LEVEL_SERVICE e=" + e.toString());
                }
                break;
            case EXAM_SUB_LEVEL_SERVICE:
                // The dialog is closed before the empty check, so an empty result ends silently
                // without an error.
                CommonUtil.closeDialog(loadingDialog);
                if (!result.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 1) {
                            // Replaces the selected level's cached JSON, then reuses
                            // selectExamLevel so fresh data takes the same parse path as the first
                            // load. Both keys are required here, although the initial parse treats
                            // them as optional.
                            examLevels.get(selectedExamLevelIndex).setSubCat(jsonObject.getString("sub_cat"));
                            examLevels.get(selectedExamLevelIndex).setFreeTests(jsonObject.getString("free_tests"));
                            selectExamLevel(selectedExamLevelIndex);
                        } else {
                            showError(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        showError("Something went wrong.");
                        CommonUtil.log(ERROR, logTag, "EXAM_LEVEL_SERVICE e=" + e.toString());
                    }
                }
                break;
            case EXAM_LEVEL_TOPIC_SERVICE:
                CommonUtil.closeDialog(loadingDialog);
                if (!result.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 1) {
                            // The reply's display_type replaces the sub-category's value before
                            // parsing, because parseTopics reads this field for every row.
                            displayType = jsonObject.getString("display_type");
                            parseTopics(jsonObject.getString("topic_list"));
                        } else {
                            showError(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        showError("Something went wrong.");
                        CommonUtil.log(ERROR, logTag, "EXAM_LEVEL_TOPIC_SERVICE e=" + e.toString());
                    }
                }
                break;
        }
    }

    /**
     * Reads cat_name and cat_id from the launching intent and binds the section views. Several
     * sections contain a child with the id recycler_view, and both headings use tv_heading, so
     * each lookup runs on its container instead of the whole activity. The scroll view and the
     * exam-level section start hidden.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        CommonUtil.log(ERROR, "Model", "CategoryDetailModel activity created");
        loadingDialog = new Dialog(this);
        categoryName = getIntent().getStringExtra("cat_name");
        categoryId = getIntent().getStringExtra("cat_id");
        CommonUtil.log(ERROR, "Model", "CategoryDetailModel categoryName=" + categoryName + " categoryId=" + categoryId);
        scrollView = findViewById(R.id.scroll_view);
        scrollView.setVisibility(View.GONE);
        examLevelContainer = findViewById(R.id.v_exam_level);
        examLevelContainer.setVisibility(View.GONE);
        TextView search = examLevelContainer.findViewById(R.id.tv_search_bar);
        examLevelRecycler = examLevelContainer.findViewById(R.id.recycler_view);
        search.setOnClickListener(onTestSearchClick);
        planPricingContainer = findViewById(R.id.v_plan_pricing);
        planPricingRecycler = planPricingContainer.findViewById(R.id.recycler_view);

        freeTestHeading = findViewById(R.id.v_free_test_heading);
        TextView freeTestHeadingTxt = freeTestHeading.findViewById(R.id.tv_heading);
        freeTestHeadingTxt.setText("Free Tests");
        CommonUtil.setFont(this, freeTestHeadingTxt, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        freeTestContainer = findViewById(R.id.v_free_test);
        freeTestRecycler = freeTestContainer.findViewById(R.id.recycler_view);
        featuredTestHeading = findViewById(R.id.v_featured_test_heading);
        TextView featuredTestHeadingTxt = featuredTestHeading.findViewById(R.id.tv_heading);
        featuredTestHeadingTxt.setText("Featured Tests");
        CommonUtil.setFont(this, featuredTestHeadingTxt, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);

        featuredTestLabel = findViewById(R.id.featured_test_label);
        // The label is an HTML string resource, rendered with Html.fromHtml so its markup shows as
        // styling.
        featuredTestLabel.setText(Html.fromHtml(getString(R.string.featured_test)));

        subCategoryContainer = findViewById(R.id.v_sub_cat_list);
        subCategoryRecycler = subCategoryContainer.findViewById(R.id.recycler_view);
        subCategoryRecycler.setBackground(ContextCompat.getDrawable(this, R.drawable.category_topic_bg_shape));
        topicContainer = findViewById(R.id.v_topic_list);
        topicRecycler = topicContainer.findViewById(R.id.recycler_view);
        bannerContainer = findViewById(R.id.v_banner);
        bannerRecycler = bannerContainer.findViewById(R.id.recycler_view);
        nextButton = bannerContainer.findViewById(R.id.ib_next);
        previousButton = bannerContainer.findViewById(R.id.ib_previous);

    }

    /**
     * Opens CategoryTestTab for the topic at position. It passes the current category, exam level
     * and sub-category, the topic's name, id and counts, and actionType as the type extra. An
     * out-of-range position, or a call before topics exist, does nothing.
     */
    @Override
    public void onActionClick(int position, int actionType) {
        CommonUtil.log(ERROR, "Click", "OnTestListItemClicked" + examLevelId);
        if (position >= 0 && topics != null && topics.size() > position && topicAdapter != null) {
            Intent intent = new Intent(this, CategoryTestTab.class);
            intent.putExtra("category_id", categoryId);
            intent.putExtra("category_name", categoryName);
            intent.putExtra("exam_level_id", examLevelId);
            intent.putExtra("sub_cat_id", subCatId);
            intent.putExtra("topic_name", topics.get(position).getTopicName());
            intent.putExtra("topic_id", topics.get(position).getTopicId());
            intent.putExtra("total_test", topics.get(position).getTestCount());
            intent.putExtra("total_pdf", topics.get(position).getPdfCount());
            intent.putExtra("total_video", topics.get(position).getVideoCount());
            intent.putExtra("type", actionType);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up_short, R.anim.stay_short);
        }
    }

    /**
     * Renders a one-character symbol in a fixed colour, then a space, then the rating text, with
     * both parts sized by the text_14 dimension. An empty or null rating hides the view.
     */
    private void showRating(String rating) {
        if (!TextUtils.isEmpty(rating)) {
            ratingText.setVisibility(View.VISIBLE);
            SpannableString starSpan = new SpannableString("\u2605");
            Resources resources = getResources();
            starSpan.setSpan(new AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.text_14)), 0, starSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            starSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ffc600")), 0, starSpan.length(), 0);
            SpannableString ratingSpan = new SpannableString(rating);
            ratingSpan.setSpan(new AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.text_14)), 0, ratingSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ratingText.setText(new SpannableStringBuilder(starSpan).append(" ").append(ratingSpan));
        } else {
            ratingText.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.category_detail;
    }

    /**
     * Binds the toolbar, title, home link and rating view, then starts the initial exam-level
     * load. loadData sends categoryId, which initViews reads from the intent. categoryTitle and
     * ratingText, bound here, are later written by the EXAM_LEVEL_SERVICE response.
     */
    @Override
    protected void initData() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        categoryTitle = findViewById(R.id.tv_category_text);
        TextView homeText = findViewById(R.id.tv_home_ic);
        ratingText = findViewById(R.id.tv_rating);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        homeText.setOnClickListener(this);
        CommonUtil.setFont(this, homeText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CATEGORY_FONT, 0);
        CommonUtil.setFont(this, ratingText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        loadData(1);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Plan taps are only logged; nothing else happens.
     */
    @Override
    public void onPlanClick(View action, int actionType) {
        CommonUtil.log(ERROR, "Click", "onPlanPricingAction");
    }

    /**
     * Only the home text is handled. It opens B2bDashboard with NEW_TASK and CLEAR_TASK, which
     * together clear the existing task so the dashboard starts it afresh.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_home_ic) {
            Intent returnHomeIntent = new Intent(this, B2bDashboard.class);
            returnHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(returnHomeIntent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the task held in currentTask, the latest one started.
        if (currentTask != null) {
            currentTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts like back, and the call then still reaches super.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * attemptLayer is reset first, so each set flag triggers one reload. A rateLayer of 4
     * re-highlights the stored sub-category and refetches its topics; anything else re-highlights
     * and refetches the stored exam level. Each path first checks that the stored index is still
     * inside the current list.
     */
    @Override
    public void onResume() {
        super.onResume();
        TCYClassrooms.getInstance().logItemEvent("CategoryDetailModel");

        CommonUtil.log(ERROR, "CTLA", "onResume " + attemptLayer);
        if (attemptLayer) {
            attemptLayer = false;
            if (rateLayer == 4) {
                if (selectedTopicIndex >= 0 && subCategories != null && subCategories.size() > selectedTopicIndex && subCategoryAdapter != null) {
                    subCategoryAdapter.setSelectedPosition(selectedTopicIndex);
                    loadData(4);
                }
            } else {
                if (selectedExamLevelIndex >= 0 && examLevels != null && examLevels.size() > selectedExamLevelIndex && examLevelAdapter != null) {
                    examLevelAdapter.setSelectedPosition(selectedExamLevelIndex);
                    loadData(3);
                }
            }

        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Highlights the tapped level and saves its index in selectedExamLevelIndex before
     * loadData(3). The EXAM_SUB_LEVEL_SERVICE reply writes into that index of examLevels, so the
     * order matters.
     */
    @Override
    public void onSubCategoryClick(View action, int position) {
        CommonUtil.log(ERROR, "Click", "examLevelItemClicked");
        if (position >= 0 && examLevels != null && examLevels.size() > position && examLevelAdapter != null) {
            CommonUtil.log(ERROR, "after Click", "examLevelItemClicked");
            SubCategory subCategory = examLevels.get(position);
            examLevelAdapter.setSelectedPosition(position);
            CommonUtil.log(ERROR, "after Click", "free tests=" + subCategory.getFreeTests());
            selectedExamLevelIndex = position;
            examLevelId = subCategory.getExamLevelId();
            loadData(3);
        }
    }

    /**
     * Records the tapped sub-category as current (index, ids and display type), highlights it, and
     * fetches its topics. subId must be set before the request is built, and displayType before
     * the reply is parsed.
     */
    @Override
    public void onTopicAction(View action, int position) {
        CommonUtil.log(ERROR, "Click", "onTopicAction");
        if (position >= 0 && subCategories != null && subCategories.size() > position && subCategoryAdapter != null) {
            selectedTopicIndex = position;
            subCatId = subCategories.get(position).getSubCatId();
            subId = subCategories.get(position).getSubId();
            displayType = subCategories.get(position).getDisplayType();
            if (subCategoryAdapter != null) {
                subCategoryAdapter.setSelectedPosition(position);
            }

            loadData(4);
        }
    }

    /**
     * Type 1 saves a one-item pack list as JSON under selectedPacks, replacing any earlier value.
     * Its price must be an integer string, since Integer.parseInt throws on anything else,
     * including the empty default. Type 2 opens the banner link and title in WebLinkNew when
     * online, or shows an offline dialog. Other types do nothing.
     */
    @Override
    public void onBannerClick(View action, int position) {
        Banner banner = bannerList.get(position);

        switch (banner.getBannerType()) {
            case 1:
                List<Progress> progressList = new ArrayList<>();
                Progress progress = new Progress();
                progress.setName(banner.getName());
                progress.setPackDate(banner.getPackDate());
                progress.setPrice(Integer.parseInt(banner.getPrice()));
                progress.setProductId(banner.getProductId());
                progress.setDesc(banner.getDesc());
                progress.setMonths(banner.getMonths());
                progressList.add(progress);
                PrefsHelper.putString(CategoryDetailModel.this, "selectedPacks", new Gson().toJson(progressList));
                break;
            case 2:
                if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                    Intent linkIntent = new Intent(this, WebLinkNew.class);
                    linkIntent.putExtra("link", banner.getLink());
                    linkIntent.putExtra("header_text", banner.getTitle());
                    startActivity(linkIntent);
                } else {
                    CommonUtil.showSimpleDialog(this, "", GlobalState.networkUnavailableMessage);
                }
                break;
        }
    }
}
