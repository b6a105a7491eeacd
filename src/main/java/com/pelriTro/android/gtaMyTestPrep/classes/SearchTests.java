/*
 * An Android screen that searches tests by keyword on the exam-prep server and shows the matches
 * in a paged RecyclerView that can be re-sorted. onResume registers the network receiver and calls
 * sortTests with the stored index, which sets filter and listOrder and calls loadTests for page 1.
 * loadTests posts the form through ServiceRequestTask, whose reply comes back to onResponse as a
 * SEARCH_TEST request. onResponse appends the rows to testList and rebuilds the adapter. The
 * scroll listener requests later pages, gated by canLoadMore, currentPage and totalPages, while
 * submitting a query, the sort dialog and Try Again empty testList and start again from page 1.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import prefs.GlobalState;
import prefs.PrefsHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Objects;

import listeners.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.TestItem;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import app.testdata.TestDatabase;

import adapter3.SearchTestAdapter;

/**
 * Acts as its own listener for the search server's replies, the toolbar SearchView, and clicks on
 * Try Again and the sort dialog's rows.
 */
public class SearchTests extends AppCompatActivity implements ResponseListener, SearchView.OnQueryTextListener, View.OnClickListener {

    /**
     * Static, so code outside this instance can reach the root layout, as the snackbar calls here
     * do; onDestroy clears it so a finished screen is not kept alive through it.
     */
    public static RelativeLayout searchPage;

    RecyclerView resultList;
    ProgressBar progressBar;
    TextView noSearchItem;
    /**
     * currentPage starts at 1 and is overwritten by the current_page of each parsed reply;
     * totalPages comes only from the server and stops the scroll listener at the last page.
     */
    int currentPage = 1, totalPages;
    /**
     * Accumulates rows across pages; every path that starts again from page 1 (submit, reload,
     * sort) clears it first so old rows are not mixed with the new results.
     */
    ArrayList<TestItem> testList = new ArrayList<TestItem>();
    SearchTestAdapter adapter;
    LinearLayoutManager layoutManager;
    View footerView;
    String keyword, mainCatId, mainCatName;
    String categoryId;
    /**
     * Scratch values refreshed by the scroll listener on every downward scroll.
     */
    int visibleItemCount = 0, totalItemCount = 0, firstVisibleItem = 0;
    /**
     * Gate that lets only one next-page request start at a time; see the scroll listener for when
     * it is cleared and re-armed.
     */
    boolean canLoadMore = true;
    ServiceRequestTask searchTask;
    private FormBody.Builder requestParams;
    String userId;
    Toolbar toolbar;
    TestDatabase dbHelper;

    RelativeLayout nameLayer, latestLayer, attemptLayer, rateLayer;
    ImageView nameTick, attemptTick, latestTick, rateTick;
    TextView nameText, ratingText, attemptsText, latestText;

    AlertDialog sortDialog;

    /**
     * Stays 0 until a sort is chosen, so the first onResume sorts by rating, descending.
     */
    int sortIndex = 0;
    /**
     * Set only by sortTests, then sent as the filter and list_order form fields and used to mark
     * the current choice in the sort dialog.
     */
    String filter, listOrder;


    View networkLayer;
    ImageView networkImage, noNetworkImage;
    TextView tryAgainText, networkTitle, networkMessage, titleText, placeholderText, noItemText;
    private Menu menu;
    SearchView searchView;

    /**
     * A single dialog, created once in onCreate and reused by every loadTests call and closed by
     * onResponse and the network receiver.
     */
    private Dialog loadingDialog;

    /**
     * Passed to the SearchView as its search-click listener and does nothing, so opening the
     * search field has no extra effect.
     */
    private static void onSearchClicked(View view) {
    }

    /**
     * Returning false lets the SearchView handle its close button in its default way.
     */
    private static boolean onSearchClosed() {
        return false;
    }

    /**
     * Binds the views and reads the intent extras; no request is sent here, the first load comes
     * from onResume through sortTests.
     */
    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtil.log(CommonUtil.LogLevel.e, "ST", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tests);

        // Built once so every later show and close call acts on the same dialog.
        loadingDialog = new Dialog(this);

        toolbar = findViewById(R.id.search_toolbar);
        setSupportActionBar(toolbar);

        dbHelper = CommonUtil.getDatabase(this);

        searchPage = findViewById(R.id.search_test_page);
        resultList = findViewById(R.id.search_list);
        progressBar = findViewById(R.id.search_progress);
        noSearchItem = findViewById(R.id.no_search_item);
        // Inflated with no parent, hence the suppressed lint warning; onResponse only hides it.
        footerView = getLayoutInflater().inflate(R.layout.load_more_footer, null);

        placeholderText = findViewById(R.id.search_item_placeholder);
        noItemText = findViewById(R.id.no_item_text);
        // The keyword given by the caller decides whether a search can run at once, since
        // loadTests returns early while this field is empty.
        keyword = getIntent().getStringExtra("key");
        mainCatId = getIntent().getStringExtra("main_cat_id");
        mainCatName = getIntent().getStringExtra("main_cat_name");

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search");
        titleText = findViewById(R.id.titleName);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        // With no keyword the placeholder prompt is shown instead of a title, and onResume's
        // sortTests then sends no request.
        if (TextUtils.isEmpty(keyword)) {
            placeholderText.setVisibility(View.VISIBLE);
            titleText.setText("");
        } else {
            placeholderText.setVisibility(View.GONE);
            titleText.setText("Search for : " + keyword);
        }

        noNetworkImage = findViewById(R.id.no_network);
        networkLayer = findViewById(R.id.network_layer);
        networkImage = networkLayer.findViewById(R.id.image);
        tryAgainText = networkLayer.findViewById(R.id.try_again);
        CommonUtil.setFont(this, tryAgainText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        networkTitle = networkLayer.findViewById(R.id.title);
        networkMessage = networkLayer.findViewById(R.id.message);

        tryAgainText.setOnClickListener(this);

        // Created here but attached to the list only in onResponse, once the first page of rows
        // exists.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Builds the toolbar search field and styles its inner views by their support-library ids.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CommonUtil.log(CommonUtil.LogLevel.e, "ST", "onCreateOptionsMenu");
        this.menu = menu;
        getMenuInflater().inflate(R.menu.search_test_menus, menu);
        // Sorting only makes sense for an existing search, so the sort item is hidden while
        // keyword is empty.
        menu.findItem(R.id.action_sortby).setVisible(!TextUtils.isEmpty(keyword));
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        EditText searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(ContextCompat.getColor(this, R.color.white));
        searchText.setHintTextColor(Color.parseColor("#dddddd"));
        searchText.setHint("Search..");
        // Sets TextView's private cursor-drawable field by reflection so the cursor uses the app
        // drawable; if the field cannot be reached the exception is printed and the default cursor
        // stays.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchText, R.drawable.search_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.search_edittext);
        ((ImageView) searchView.findViewById(R.id.search_button)).setImageResource(R.drawable.searchicon);
        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.search_close_icon);
        ((ImageView) searchView.findViewById(R.id.search_mag_icon)).setImageResource(R.drawable.searchicon);
        // Iconified by default but opened straight away and focused, so the screen comes up ready
        // for typing.
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        // A very large maximum width lets the expanded field take the whole toolbar.
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(SearchTests::onSearchClosed);
        searchView.setOnSearchClickListener(SearchTests::onSearchClicked);
        return true;
    }

    /**
     * Runs when the user submits a query; this is the only place the typed text triggers a search,
     * as onQueryTextChange ignores typing.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.e("Morvendddd", "sdfsd" + query);
        // Assigned before the blank check, so a blank submission also replaces the stored keyword.
        keyword = query;
        // Whitespace-only input counts as empty: "   " trims to length 0 and only shows the
        // write-keyword dialog.
        if (query.trim().length() == 0) {
            CommonUtil.showSimpleDialog(this, "", getString(R.string.write_keyword));
        } else {
            // The typed text is cleared and the field collapsed, while the keyword lives on in the
            // field and the title.
            searchView.setQuery("", false);
            searchView.setIconified(true);
            if (menu != null) {
                menu.findItem(R.id.action_sortby).setVisible(!TextUtils.isEmpty(keyword));
            }
            placeholderText.setVisibility(View.GONE);
            titleText.setText("Search for : " + keyword.trim());
            // A new query starts from page 1 with the current filter and order, on an emptied
            // list.
            testList.clear();
            loadTests(1, filter, listOrder, keyword.trim());
        }
        return true;
    }

    /**
     * Builds the search form for page pg and sends it if the device is online; otherwise it shows
     * a snackbar or the full no-network layer, depending on whether rows are already listed.
     */
    public void loadTests(int pg, String filter, String listOrder, String keyword) {
        // The check reads the field this.keyword, not the keyword parameter, so an empty stored
        // keyword blocks every load.
        if (TextUtils.isEmpty(this.keyword)) return;
        userId = PrefsHelper.getString(this, "user_id");
        requestParams = new FormBody.Builder();
        if ((userId != "") || (userId != null) || (userId.length() > 0)) {
            requestParams.add("user_id", userId);
        }
        requestParams.add("filter", filter);
        requestParams.add("list_order", listOrder);
        requestParams.add("keyword", keyword);
        // When categoryId has no value yet it is taken from the saved main_cat_id preference and
        // kept in the field for later pages.
        if (categoryId == "" || categoryId == null) {
            categoryId = PrefsHelper.getString(this, "main_cat_id");
        }
        requestParams.add("cid", categoryId);
        requestParams.add("pg", "" + pg);

        // Sends "true" only when the intent extras hold ischallenge set to true; a missing extra
        // or a false value sends "false".
        requestParams.add("ischallenge", (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("ischallenge") && getIntent().getExtras().getBoolean("ischallenge")) + "");
        try {
            // A fresh connectivity check decides which branch runs; the request's reply arrives
            // later in onResponse through this activity as listener.
            if (ConnectivityHelper.getInstance(this).refreshConnectivity(this)) {
                searchTask = new ServiceRequestTask(this, CommonUtil.getServicesUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/search_test", requestParams, CommonUtil.RequestType.SEARCH_TEST, this);
                searchTask.execute();
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                // Visibility follows the currentPage field, not pg: while it is 1 the list is
                // hidden behind the loading dialog, otherwise the rows already shown stay visible.
                if (currentPage == 1) {
                    resultList.setVisibility(View.GONE);
                    CommonUtil.showLoadingSimple(loadingDialog, this, null, false);
                } else {
                    resultList.setVisibility(View.VISIBLE);
                    CommonUtil.showLoadingSimple(loadingDialog, this, null, false);
                }
            } else if (testList.size() > 0) {
                CommonUtil.showNoInternetSnackbar(searchPage);
                // Only a scroll asks for a page while rows are listed: that page is taken back.
                currentPage = pg - 1;
                canLoadMore = true;
            } else {
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                networkTitle.setText("No internet connection!");
                networkMessage.setText(GlobalState.networkUnavailableMessage);
                tryAgainText.setText("Try Again");
                resultList.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true with no other action means typing alone never searches.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }

    /**
     * Reply handler for loadTests. An empty body shows the error layer, a success of 0 shows the
     * server's message, and anything else is parsed as a page of tests.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean status) {
        // A reply that arrives after the screen started finishing is dropped before any view is
        // touched.
        if (isFinishing()) {
            return;
        }
        CommonUtil.closeDialog(loadingDialog);
        // An empty body is treated as a failed request, whatever the request type.
        if (response.isEmpty()) {
            resultList.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.something_wrong);
            tryAgainText.setText("Retry");
            networkMessage.setText("Please try again.");
            networkTitle.setText("Something went wrong.");
        } else if (requestType == CommonUtil.RequestType.SEARCH_TEST) {
            titleText.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject object = new JSONObject(response);
                // The server's message may hold HTML, so it is rendered through Html.fromHtml and
                // turned into plain text by the "" concatenation.
                if (object.getInt("success") == 0) {
                    resultList.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    noItemText.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        noItemText.setText("" + Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        noItemText.setText("" + Html.fromHtml(object.getString("message")));
                    }
                    return;
                } else {
                    // Both page counters come as strings and are parsed; a non-numeric value is
                    // caught by the generic handler and ends in the error text.
                    currentPage = Integer.parseInt(object.getString("current_page"));
                    totalPages = Integer.parseInt(object.getString("totalPages"));
                    JSONArray testsArray = object.getJSONArray("test_list");
                    resultList.setVisibility(View.VISIBLE);
                    // Each item becomes a TestItem; fields read with has() are optional, and every
                    // other missing key throws a JSONException and shows the error text.
                    for (int i = 0; i < testsArray.length(); i++) {
                        TestItem testItem = new TestItem();
                        JSONObject testObject = testsArray.getJSONObject(i);
                        testItem.setRating(testObject.getString("rating"));
                        testItem.setTestName(testObject.getString("testName"));
                        testItem.setTestId(testObject.getString("testId"));
                        testItem.setComments(testObject.getString("comments"));
                        testItem.setTotalQuestions(testObject.getString("totalQues") + " ques");
                        // The server sends totalTime in seconds. It is multiplied by 1000 for
                        // formatDuration, so "90" becomes 90000. A non-numeric value throws and ends
                        // in the generic error text below.
                        testItem.setTotalTime(CommonUtil.formatDuration(Long.parseLong(testObject.getString("totalTime")) * 1000));
                        testItem.setTotalAttempts(testObject.getString("totalAttempts"));
                        testItem.setIsAttempt(testObject.getInt("is_attempt"));
                        testItem.setTimeTaken(testObject.getString("ttaken"));
                        testItem.setHandle(testObject.getInt("handle"));
                        testItem.setAnalysisLink(testObject.has("analysis_link") ? testObject.getString("analysis_link") : "");
                        testItem.setIsHeader(testObject.has("is_header") ? testObject.getInt("is_header") : 0);
                        testItem.setLockType(testObject.getString("lock_type"));
                        testItem.setDate(testObject.getString("date"));
                        testItem.setPlayAsChallenge(testObject.getInt("play_as_challange"));
                        testItem.setSectionCount(testObject.getInt("section_cnt"));

                        if (testObject.has("challenge_id"))
                            testItem.setChallengeId(testObject.getString("challenge_id"));

                        testItem.setButtonText("Take Test");
                        // A test the server marks attempted is never resumable. Otherwise the
                        // local test_json table is checked for rows with this test and user, and
                        // any saved row marks it attempted.
                        if (testObject.getInt("is_attempt") == 1) {
                            testItem.setAttempted(true);
                            testItem.setResumable(false);
                        } else {
                            testItem.setAttempted(false);
                            // Both values go through sqlEscapeString, which wraps them as quoted
                            // SQL literals before they are placed in the where clause.
                            int totalPending = dbHelper.countRows("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(testObject.getString("testId")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(PrefsHelper.getString(this, "user_id"))));
                            if (totalPending > 0) {
                                testItem.setAttempted(true);
                            } else {
                                testItem.setResumable(false);
                            }
                        }
                        testList.add(testItem);
                    }
                    // A new adapter is built over the whole accumulated list on each page, so
                    // earlier pages' rows stay in place.
                    adapter = new SearchTestAdapter(SearchTests.this, testList, mainCatId, mainCatName);
                    resultList.setAdapter(adapter);
                    resultList.setLayoutManager(layoutManager);
                    resultList.addOnScrollListener(scrollListener);
                    resultList.setVisibility(View.VISIBLE);
                    // Paging is re-armed here, after a page has been parsed and shown. A failed or
                    // empty-result response leaves it false, as it hides the list.
                    canLoadMore = true;
                    // Scrolls to the first row of the page just loaded, taking 20 rows per page:
                    // page 1 gives 0, page 3 gives 3*20-20 = 40.
                    resultList.scrollToPosition(currentPage * 20 - 20);
                    noSearchItem.setVisibility(View.GONE);
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtil.handleRequestError(this, requestType, requestParams, response, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception, since both the success and the no-result branches
            // return first.
            resultList.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        }
    }

    /**
     * Loads the next page when the user scrolls down to the end of the list.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls count, so scrolling up or layout passes with dy of 0 never
            // request a page.
            if (dy > 0) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // request the next page once the end of the list is reached
                if (canLoadMore && ((visibleItemCount + firstVisibleItem) >= (totalItemCount))) {
                    // This is cleared before the request starts so that the scroll events that
                    // keep arriving while the page loads cannot start the same page again. It is
                    // set back to true after a SEARCH_TEST response has been parsed, or when
                    // loadTests cannot send the page.
                    canLoadMore = false;
                    CommonUtil.log(CommonUtil.LogLevel.e, "...", "Last Item Wow !");
                    // At the last page nothing is requested and canLoadMore stays false, so
                    // further scrolling asks for nothing more. The field keyword is passed here
                    // untrimmed.
                    if (currentPage != totalPages) {
                        currentPage = currentPage + 1;
                        loadTests(currentPage, filter, listOrder, keyword);
                    }
                }
            }
        }
    };

    /**
     * Used by Try Again: empties the list and requests page 1 with the current filter and order.
     */
    public void reloadTests() {
        testList.clear();
        loadTests(1, filter, listOrder, keyword);
    }

    /**
     * Maps a sort index to the filter and order sent to the server: 0 rating desc, 1 attempts
     * desc, 2 latest desc, 3 name asc. The index is stored in the field, so onResume repeats the
     * same sort.
     */
    public void sortTests(int sortIndex) {
        testList.clear();
        switch (sortIndex) {
            case 0: {
                this.sortIndex = 0;
                filter = "rating";
                listOrder = "desc";
            }
            break;

            case 1: {
                this.sortIndex = 1;
                filter = "attempts";
                listOrder = "desc";
            }
            break;

            case 2: {
                this.sortIndex = 2;
                filter = "latest";
                listOrder = "desc";
            }
            break;

            case 3: {
                this.sortIndex = 3;
                filter = "name";
                listOrder = "asc";
            }
            break;

            // Any other index falls back to rating, descending, and stores 0.
            default: {
                this.sortIndex = 0;
                filter = "rating";
                listOrder = "desc";
            }
            break;
        }
        // The running request is asked to cancel before the new page-1 request starts, on the list
        // cleared above.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        loadTests(1, filter, listOrder, keyword);
    }

    /**
     * Close-icon handler for the sort dialog, passed as a method reference, so it dismisses
     * without changing the sort.
     */
    private void dismissSortDialog(View view) {
        sortDialog.dismiss();
    }

    /**
     * Collapses an open search field first; if the adapter reports a download in progress, its
     * test zip is deleted after leaving the screen.
     */
    @Override
    public void onBackPressed() {
        // Clearing the query and focus before collapsing keeps the typed text from surviving.
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        }
        // testDownloading is a static flag on SearchTestAdapter, so the check also needs an
        // adapter instance to call deleteTestZip on.
        if (adapter != null && SearchTestAdapter.testDownloading) {
            super.onBackPressed();
            adapter.deleteTestZip();
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
    }

    /**
     * Handles Try Again and the four sort-dialog rows. The rows rely on the dialog views bound in
     * onOptionsItemSelected, which exist only once the dialog has been built.
     */
    @Override
    public void onClick(View v) {
        // This local shadows the sortIndex field; sortTests stores the chosen value in the field.
        int sortIndex = 0;
        switch (v.getId()) {

            case R.id.try_again: {
                reloadTests();
            }
            return;

            // Each row bolds its own text, shows only its tick and resets the other three fonts,
            // so the highlight matches the new choice; after the switch, sortTests reloads with
            // it.
            case R.id.name_layer: {
                sortIndex = 3;
                nameText.setTypeface(Typeface.DEFAULT_BOLD);
                nameTick.setVisibility(View.VISIBLE);
                rateTick.setVisibility(View.GONE);
                latestTick.setVisibility(View.GONE);
                attemptTick.setVisibility(View.GONE);

                CommonUtil.setFont(this, ratingText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
                CommonUtil.setFont(this, latestText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
                CommonUtil.setFont(this, attemptsText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

                sortDialog.dismiss();
            }
            break;

            case R.id.latest_layer: {
                sortIndex = 2;
                latestText.setTypeface(Typeface.DEFAULT_BOLD);
                latestTick.setVisibility(View.VISIBLE);
                nameTick.setVisibility(View.GONE);
                rateTick.setVisibility(View.GONE);
                attemptTick.setVisibility(View.GONE);

                CommonUtil.setFont(this, nameText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
                CommonUtil.setFont(this, ratingText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
                CommonUtil.setFont(this, attemptsText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

                sortDialog.dismiss();
            }
            break;
            case R.id.attempt_layer: {
                sortIndex = 1;
                attemptsText.setTypeface(Typeface.DEFAULT_BOLD);
                attemptTick.setVisibility(View.VISIBLE);
                nameTick.setVisibility(View.GONE);
                latestTick.setVisibility(View.GONE);
                rateTick.setVisibility(View.GONE);

                CommonUtil.setFont(this, nameText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
                CommonUtil.setFont(this, latestText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
                CommonUtil.setFont(this, ratingText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

                sortDialog.dismiss();
            }
            break;
            case R.id.rate_layer: {
                sortIndex = 0;
                ratingText.setTypeface(Typeface.DEFAULT_BOLD);
                rateTick.setVisibility(View.VISIBLE);
                nameTick.setVisibility(View.GONE);
                latestTick.setVisibility(View.GONE);
                attemptTick.setVisibility(View.GONE);

                CommonUtil.setFont(this, nameText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
                CommonUtil.setFont(this, latestText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
                CommonUtil.setFont(this, attemptsText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

                sortDialog.dismiss();
                // This row calls sortTests itself and then returns, so the call after the switch
                // is skipped for it.
                sortTests(sortIndex);
            }
            return;

            default:
                return;
        }
        // Reached only by the name, latest and attempts rows, which break out of the switch.
        sortTests(sortIndex);
    }


    /**
     * Pairs with the registration in onResume so broadcasts are not handled while the screen is
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws when the receiver is not registered; the exception is printed
        // and ignored.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the static layout reference only if it still belongs to this instance, so a newer
     * instance that set it is left alone.
     */
    @Override
    protected void onDestroy() {
        if (searchPage != null && searchPage.getContext() == this) {
            searchPage = null;
        }
        super.onDestroy();
    }

    /**
     * Each resume registers the receiver and reloads page 1 with the stored sort, so returning to
     * the screen refreshes the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The filter's action string is the same value as the message shown in the no-network
        // layer, and onReceive compares against it again.
        registerReceiver(networkReceiver, new IntentFilter(GlobalState.networkUnavailableMessage));
        sortTests(sortIndex);
    }

    /**
     * Reacts to the no-network broadcast: with rows shown and no download running only a snackbar
     * appears; otherwise the list is replaced by the no-network layer.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(GlobalState.networkUnavailableMessage)) {
                // Reads the adapter's static searchTests list, not testList, to decide whether
                // rows are on screen.
                if (adapter != null && SearchTestAdapter.searchTests.size() > 0 && !SearchTestAdapter.testDownloading) {
                    CommonUtil.closeDialog(loadingDialog);
                    CommonUtil.showNoInternetSnackbar(searchPage);
                } else {
                    CommonUtil.closeDialog(loadingDialog);
                    resultList.setVisibility(View.GONE);
                    noNetworkImage.setVisibility(View.GONE);
                    networkLayer.setVisibility(View.VISIBLE);
                    networkImage.setImageResource(R.drawable.nonetwork_img);
                    networkTitle.setText("No internet connection!");
                    networkMessage.setText(GlobalState.networkUnavailableMessage);
                    tryAgainText.setText("Try Again");

                    // A download running when the network drops has its zip deleted, and the
                    // static flag is cleared so later checks see no download.
                    if (adapter != null && SearchTestAdapter.testDownloading) {
                        adapter.deleteTestZip();
                        SearchTestAdapter.testDownloading = false;
                    }
                }
            }
        }
    };

    /**
     * Handles the toolbar items; the method returns false whichever item was chosen.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        View view;
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
                break;

            case R.id.action_home:
                // A download running when Home is chosen has its zip deleted through the adapter,
                // after super.onBackPressed.
                if (adapter != null && SearchTestAdapter.testDownloading) {
                    super.onBackPressed();
                    adapter.deleteTestZip();
                }
                Intent intent = new Intent(this, B2bDashboard.class);
                // NEW_TASK with CLEAR_TASK starts the dashboard as the only activity of a fresh
                // task, dropping this screen and those under it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case R.id.action_sortby: {
                AlertDialog.Builder sortDialogBuilder = new AlertDialog.Builder(this);
                // The sort dialog is rebuilt on each open, and its row, text and tick views
                // replace the fields that onClick uses.
                view = LayoutInflater.from(this).inflate(R.layout.search_test_sorting, searchPage, false);
                View sortTitleLayout = view.findViewById(R.id.title);
                ((TextView) sortTitleLayout.findViewById(R.id.dialog_title_text)).setText("SORT BY");
                TextView closeIcon = sortTitleLayout.findViewById(R.id.cross_icon);
                CommonUtil.setFont(this, closeIcon, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);

                nameLayer = view.findViewById(R.id.name_layer);
                latestLayer = view.findViewById(R.id.latest_layer);
                rateLayer = view.findViewById(R.id.rate_layer);
                attemptLayer = view.findViewById(R.id.attempt_layer);

                nameText = view.findViewById(R.id.name);
                attemptsText = view.findViewById(R.id.attempts);
                ratingText = view.findViewById(R.id.rating);
                latestText = view.findViewById(R.id.latest);

                nameTick = view.findViewById(R.id.name_tick);
                rateTick = view.findViewById(R.id.rate_tick);
                latestTick = view.findViewById(R.id.latest_tick);
                attemptTick = view.findViewById(R.id.attempt_tick);

                nameLayer.setOnClickListener(this);
                latestLayer.setOnClickListener(this);
                attemptLayer.setOnClickListener(this);
                rateLayer.setOnClickListener(this);
                closeIcon.setOnClickListener(this::dismissSortDialog);

                // Marks the current sort from filter, which sortTests set in onResume; any value
                // other than name, latest or attempts highlights rating.
                switch (filter) {
                    case "name":
                        nameText.setTypeface(Typeface.DEFAULT_BOLD);
                        nameTick.setVisibility(View.VISIBLE);
                        break;
                    case "latest":
                        latestText.setTypeface(Typeface.DEFAULT_BOLD);
                        latestTick.setVisibility(View.VISIBLE);
                        break;
                    case "attempts":
                        attemptsText.setTypeface(Typeface.DEFAULT_BOLD);
                        attemptTick.setVisibility(View.VISIBLE);
                        break;
                    case "rating":
                    default:
                        ratingText.setTypeface(Typeface.DEFAULT_BOLD);
                        rateTick.setVisibility(View.VISIBLE);
                        break;
                }
                sortDialogBuilder.setView(view);
                sortDialog = sortDialogBuilder.create();

                CommonUtil.log(CommonUtil.LogLevel.e, "searchTest ", "here ");
                try {
                    // While a test download is running the dialog is not shown and a wait toast
                    // appears; any exception from showing it is swallowed.
                    if (!SearchTestAdapter.testDownloading) {
                        CommonUtil.log(CommonUtil.LogLevel.e, "searchTest ", "here if ");
                        sortDialog.show();
                    } else {
                        CommonUtil.showToast(SearchTests.this, "Please wait....");
                    }
                } catch (Exception e) {

                }

                break;
            }
        }

        // False is returned even for handled items, after super.onOptionsItemSelected has run at
        // the top.
        return false;
    }
}
