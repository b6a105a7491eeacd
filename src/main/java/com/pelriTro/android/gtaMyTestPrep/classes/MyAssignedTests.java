/*
 * Shows a user's assigned items in one list: tests paged from the server or, after a type is
 * picked, videos or PDF documents; a static helper opens a PDF file in an outside viewer. onCreate
 * sets up the header, the list and the type picker and asks for the types, and onResume then asks
 * for page 1. Each request names this activity as its listener, and onResponse branches on the
 * request type. loadAssignedTests, the scroll listener and onResponse share the paging state
 * (currentPage, totalPages, canLoadMore): the page number is raised before a request is sent, set
 * to the server's page on the answer, and stepped back when a next page fails. testType is stored
 * from each answer and decides whether onResume reloads paged tests or the typed list.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import adapter3.AssignedTestsAdapter;
import adapter3.PdfListAdapter;
import adapter3.SimpleTextAdapter;
import adapter3.VideoListAdapter;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.DividerItemDecoration;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import listeners.ResponseListener;

import helpers.BackPressHelper;

import model.Note;
import model.Option;
import model.Settings2;
import model.TextPair;

import prefs.PrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so ServiceRequestTask answers arrive in onResponse, and
 * View.OnClickListener for the no-network image, which is the only view it handles.
 */
public class MyAssignedTests extends AppCompatActivity implements ResponseListener, View.OnClickListener {

    /**
     * noItemText shows the server's message or an error in place of the list; loadAssignedTests
     * hides it, and noNetworkImage, whenever a page request goes out.
     */
    TextView headerTitle, noItemText;

    /**
     * Static, so all instances share it and each onCreate replaces it with its own layout; it
     * anchors the connectivity snackbar.
     */
    public static RelativeLayout parentLayout;

    Toolbar toolbar;

    /**
     * Rows of the paged test list in the order received. A page 1 answer clears it, and onResponse
     * rebuilds the adapter from it when a failed next page is taken back.
     */
    List<Settings2> assignedTests = new ArrayList<Settings2>();

    /**
     * Types from the TYPES answer, in picker order; a picker position indexes straight into it,
     * and onClick asks for the types again only while it is empty.
     */
    List<Note> testTypes = new ArrayList<Note>();

    /**
     * Video rows of a type 2 answer, cleared at the start of each successful TYPED_TESTS answer.
     */
    List<Option> typedTests = new ArrayList<Option>();

    /**
     * PDF rows (name as head, link as tail) of a type 3 answer.
     */
    List<TextPair> pdfItems = new ArrayList<TextPair>();

    /**
     * Read by the scroll listener to find the end of the list; the type 1 TYPED_TESTS branch
     * stores a fresh one here.
     */
    LinearLayoutManager layoutManager;

    /**
     * Static like parentLayout; it holds whichever adapter is current: tests, videos or PDFs.
     */
    public static RecyclerView recyclerView;


    /**
     * Created once in onCreate and reused: both test branches of onResponse clear and refill it
     * rather than replacing it.
     */
    AssignedTestsAdapter assignedTestsAdapter;

    VideoListAdapter typedTestsAdapter;

    PdfListAdapter pdfAdapter;

    File reportFile;

    /**
     * Folder of saved reports, built in onCreate from the user id; a row's report is looked for at
     * reportDir/Test-Report_<ttakenid>.pdf.
     */
    String reportDir;

    Boolean isLoading = false;

    /**
     * When a page or typed answer comes back empty, a value of 1 replaces the list with an error
     * text; any other value shows only a brief notice.
     */
    int retryCount = 0;

    /**
     * currentPage is the last page asked for or received, 0 before the first; loadAssignedTests
     * sends currentPage + 1 and keeps it. totalPages starts at 1 and each test answer replaces it.
     */
    int currentPage = 0, totalPages = 1;

    /**
     * Scratch values the scroll listener fills on each downward scroll.
     */
    int firstVisibleItem = 0, totalItemCount=0,visibleItemCount=0;

    /**
     * Gates scroll loading: true once the list is set up or a page has parsed or been taken back,
     * false while a page is in flight and after the last page.
     */
    boolean canLoadMore = false;

    View dividerView;

    RelativeLayout spinnerLayout;

    Spinner typesSpinner;

    // The type listed: the first page asks for tests (1)
    int testType = 1;

    /**
     * arrowImage opens the picker's drop-down.
     */
    ImageView noNetworkImage,arrowImage;

    /**
     * Scratch row being built while an answer's array is read.
     */
    Settings2 currentTest;

    BackPressHelper backPressHelper;

    /**
     * Created in onCreate and shown by each page or typed load; every onResponse call closes it
     * first, TYPES answers included.
     */
    private Dialog loadingDialog;

    /**
     * Holds the latest page or typed request so onDestroy can cancel it; loadTypes does not store
     * its task here.
     */
    ServiceRequestTask loadTask;

    // Loads the next page once the list has been scrolled to its end
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Only downward scrolls (dy > 0) count. Example: 10 rows, first visible at 6 and 4 visible
        // gives 6 + 4 >= 10, so the end has been reached.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 ) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (canLoadMore) {
                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                        // Cleared before the request so later scroll events can't start a second
                        // load for the same page. It is set true again after a page parses with
                        // success, or when the page fails or cannot be sent.
                        canLoadMore = false;
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "scroll", "current="+currentPage+" total="+totalPages);
                        // Once the last page is listed (currentPage == totalPages) nothing is sent
                        // and canLoadMore stays false, so scrolling asks for nothing more until
                        // onResume or a retry restarts paging.
                        if(currentPage!=totalPages)
                        loadAssignedTests();
                    }
                }
            }
        }
    };

    /**
     * isClean and the device's connectivity together decide whether a failure is shown as being
     * offline. Before branching it records the page just asked for and how many rows are shown, so
     * a failed next page can be undone.
     */
    @Override
    public void onResponse(String result, CommonUtil.RequestType method, boolean isClean) {

        JSONArray tests;

        CommonUtil.closeDialog(loadingDialog);
        // requestedPage is the page just sent, because loadAssignedTests raised currentPage before
        // sending. Example: after two pages of 10 rows, a scroll sends page 3, so requestedPage is
        // 3 and shownCount is 20.
        final int requestedPage = currentPage, shownCount = assignedTests.size();

        isLoading = false;

        JSONObject responseObj;

        switch (method) {

            case MY_ASSIGNED_TESTS:
                // A failed request while offline shows a snackbar if rows are already listed, else
                // the no-network image, which retries when tapped.
                if(!isClean&&!CommonUtil.isOnline(MyAssignedTests.this)){
                    if(recyclerView.getChildCount()>0){
                        CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
                    }else{
                        noNetworkImage.setVisibility(View.VISIBLE);
                        noItemText.setVisibility(View.GONE);
                    }
                }
                else if(result.isEmpty()){
                    if(retryCount==1){
                        noItemText.setText("Something went wrong. Please try later");
                        noItemText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);}
                    else
                        CommonUtil.showSnackbar(recyclerView, "Something went wrong. Please try later");
                }
                else
                    try {

                        responseObj = new JSONObject(result);

                        // A success of 0 carries a server message shown instead of the list;
                        // hiding the list also keeps the check below from taking the page back.
                        if (responseObj.getInt("success") == 0) {

                            noItemText.setText(responseObj.getString("message"));
                            noItemText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);

                        } else {

                            // currentPage takes the page the server says it sent. Page 1 starts
                            // the list afresh, so a reload from onResume or a retry does not
                            // append to old rows.
                            if((currentPage = responseObj.getInt("current_page"))==1){
                                assignedTests.clear();
                                if(assignedTestsAdapter!=null) {
                                    assignedTestsAdapter.clearTests();
                                }
                            }
                            totalPages = responseObj.getInt("total_pages");

                            // The type is stored both in testType, which onResume reads to choose
                            // its request, and in preferences under test_type.
                            testType = responseObj.getInt("type");

                            PrefsHelper.putInt(MyAssignedTests.this, "test_type",testType);

                            tests = responseObj.getJSONArray("assigned_tests");

                            for (int i = 0; i < tests.length(); i++) {

                                JSONObject o = tests.getJSONObject(i);

                                currentTest = new Settings2();

                                currentTest.setQuality(o.getInt("handle"));
                                currentTest.setSortDirection(o.getString("test_name"));
                                currentTest.setSortKey(o.getString("testid"));
                                currentTest.setFontWeight(o.getString("total_score"));
                                currentTest.setAccountName(o.getString("time"));
                                currentTest.setRegion(o.getString("num_ques"));
                                currentTest.setUnit(o.getString("ttakenid"));
                                currentTest.setFontFamily(o.getString("assigned_date"));
                                currentTest.setDateFormat(o.getString("status"));
                                currentTest.setTimezone(o.getString("category_id"));
                                // analysis_link and is_header are optional and fall back to "" and
                                // 0. Every other key is required, so a missing one throws
                                // JSONException part-way through the array, and rows already added
                                // stay in the list unless a next page is taken back below.
                                if(o.has("analysis_link"))
                                currentTest.setTheme(o.getString("analysis_link"));else currentTest.setTheme("");
                                if(o.has("is_header"))
                                    currentTest.setRowCount(o.getInt("is_header"));else currentTest.setRowCount(0);
                                currentTest.setCategory(o.getString("category"));
                                currentTest.setZoom(o.getInt("lang"));
                                currentTest.setLineSpacing(o.getInt("section_count"));
                                currentTest.setFontSize(o.getInt("isMock"));
                                currentTest.setHighlightColor(o.getString("start_date"));
                                if(o.has("lang"))
                                    currentTest.setZoom(o.getInt("lang"));

                                // A row whose report PDF already exists in reportDir gets a page
                                // count of 1, else 0.
                                reportFile = new File(reportDir+"/Test-Report_"+o.getString("ttakenid")+".pdf");

                                if(reportFile.exists())
                                    currentTest.setPageCount(1);
                                else
                                    currentTest.setPageCount(0);

                                // A ttakenid of "0" gives page index 0, and any other value gives
                                // 1.
                                if(o.getString("ttakenid").equalsIgnoreCase("0")){
                                    currentTest.setPageIndex(0);
                                }else{
                                    currentTest.setPageIndex(1);
                                }
                                assignedTests.add(currentTest);
                                // Each row goes to both the list and the adapter, keeping the two
                                // in step for the rollback below.
                                assignedTestsAdapter.addTest(currentTest);
                            }

                            // Reached only when the whole array parsed, so any exception leaves
                            // canLoadMore false for the check below.
                            canLoadMore = true;

                        }
                    } catch (JSONException e) {
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "TAG", Log.getStackTraceString(e));
                        // CommonUtil.handleResponseError gets the method, the raw result and the
                        // exception to report a malformed answer.
                        CommonUtil.handleResponseError(this, method, result, e);
                    } catch (Exception e){
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "TAG", Log.getStackTraceString(e));
                    }
                // A next page that failed (offline, empty or unparsable result) is taken back while
                // the list still shows, so scrolling to its end requests it again.
                if (!canLoadMore && requestedPage > 1 && recyclerView.getVisibility() == View.VISIBLE) {
                    // Example: pages 1 and 2 showed 20 rows and page 3 threw after adding 4 rows.
                    // Rows 20 to 23 are removed, the adapter is refilled with the 20 rows,
                    // currentPage goes from 3 back to 2, and the next scroll to the end asks for
                    // page 3 again.
                    assignedTests.subList(shownCount, assignedTests.size()).clear();
                    assignedTestsAdapter.clearTests();
                    for (Settings2 test : assignedTests) assignedTestsAdapter.addTest(test);
                    currentPage = requestedPage - 1;
                    canLoadMore = true;
                }
                break;

            case TYPES:

                // The return leaves onResponse at once. The no-network image shows only if no
                // types are held yet, so a list already on screen stays as it is.
                if (!isClean && !CommonUtil.isOnline(MyAssignedTests.this)) {
                    if (testTypes.size() == 0) {
                        noItemText.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // An empty types answer ends the screen: the dialog's action dismisses it and
                // finishes the activity.
                if (result.isEmpty())
                    CommonUtil.showDialog(MyAssignedTests.this, "Error", "Something went wrong. Please try later", this::dismissErrorAndFinish, 1);
                else
                    try {

                        responseObj = new JSONObject(result);

                        if (responseObj.getInt("success") == 0) {

                            CommonUtil.showSimpleDialog(this, "", responseObj.getString("message"));


                        } else {

                            tests = responseObj.getJSONArray("types");

                            // The picker, its layout and its divider show only when there is more
                            // than one type to choose from.
                            if(tests.length() > 1) {
                                spinnerLayout.setVisibility(View.VISIBLE);
                                typesSpinner.setVisibility(View.VISIBLE);
                                dividerView.setVisibility(View.VISIBLE);}
                            else {
                                spinnerLayout.setVisibility(View.GONE);
                                typesSpinner.setVisibility(View.GONE);
                                dividerView.setVisibility(View.GONE);
                            }

                            // Types are appended to testTypes rather than replacing it, so the
                            // picker lists every type received.
                            for (int i = 0; i < tests.length(); i++) {

                                JSONObject o = tests.getJSONObject(i);

                                Note n = new Note();
                                n.setPriority(o.getInt("id"));
                                n.setText(o.getString("type"));

                                testTypes.add(n);
                            }

                            // Once laid out, a Spinner reports its first position as selected; the
                            // listener set in onCreate sends nothing when that type equals
                            // testType.
                            SimpleTextAdapter adapter = new SimpleTextAdapter(MyAssignedTests.this, testTypes);
                            typesSpinner.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        CommonUtil.handleResponseError(this, method, result, e);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                break;

            case TYPED_TESTS:

                // TYPED_TESTS does no offline check, so a failed request while offline is handled
                // here as an empty answer.
                if(result.isEmpty()){
                    if(retryCount==1){
                        noItemText.setText("Something went wrong. Please try later");
                        noItemText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    else
                        CommonUtil.showToast(MyAssignedTests.this, "Something went wrong. Please try later");
                }
                else
                    try {

                        responseObj = new JSONObject(result);

                        if (responseObj.getInt("success") == 0) {

                            noItemText.setText(responseObj.getString("message"));
                            noItemText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);

                        } else {

                            // The answer replaces the list shown, so answers that cross list each item once
                            typedTests.clear();
                            pdfItems.clear();
                            assignedTestsAdapter.clearTests();
                            // currentPage and totalPages are taken from this answer, while
                            // loadTypedTests always asks for page 1.
                            currentPage = responseObj.getInt("current_page");
                            totalPages = responseObj.getInt("total_pages");

                            testType = responseObj.getInt("type");

                            PrefsHelper.putInt(MyAssignedTests.this, "test_type", testType);

                            // The type in the answer, not the one asked for, chooses how the array
                            // is read and which adapter is set: 1 for tests, 2 for video rows
                            // (Option), 3 for PDF rows (TextPair).
                            if(testType == 1){
                                tests = responseObj.getJSONArray("assigned_tests");

                                for (int i = 0; i < tests.length(); i++) {

                                    JSONObject o = tests.getJSONObject(i);

                                    currentTest = new Settings2();

                                    currentTest.setSortDirection(o.getString("test_name"));
                                    currentTest.setSortKey(o.getString("testid"));
                                    currentTest.setFontWeight(o.getString("total_score"));
                                    currentTest.setAccountName(o.getString("time"));
                                    currentTest.setRegion(o.getString("num_ques"));
                                    currentTest.setQuality(o.getInt("handle"));
                                    currentTest.setUnit(o.getString("ttakenid"));
                                    currentTest.setFontFamily(o.getString("assigned_date"));
                                    currentTest.setDateFormat(o.getString("status"));
                                    if(o.has("analysis_link"))
                                         currentTest.setTheme(o.getString("analysis_link"));else currentTest.setTheme("");
                                    if(o.has("is_header"))
                                        currentTest.setRowCount(o.getInt("is_header"));else currentTest.setRowCount(0);
                                    currentTest.setTimezone(o.getString("category_id"));

                                    // Same report lookup as the paged branch: page count 1 if
                                    // Test-Report_<ttakenid>.pdf exists in reportDir, else 0.
                                    reportFile = new File(reportDir+"/Test-Report_"+o.getString("ttakenid")+".pdf");

                                    if(reportFile.exists())
                                        currentTest.setPageCount(1);
                                    else
                                        currentTest.setPageCount(0);

                                    // Here an empty ttakenid gives page index 0, while the paged
                                    // branch compares it with "0".
                                    if(o.getString("ttakenid").equalsIgnoreCase("")){
                                        currentTest.setPageIndex(0);
                                    }else{
                                        currentTest.setPageIndex(1);
                                    }

                                    assignedTestsAdapter.addTest(currentTest);
                                }
                                try {
                                    recyclerView.setAdapter(assignedTestsAdapter);
                                    // The new layout manager is kept in the field, so the scroll
                                    // listener measures against the one now attached.
                                    recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(MyAssignedTests.this));
                                    // The count check stops a second divider being added to the
                                    // one onCreate set.
                                    if (recyclerView.getItemDecorationCount() == 0)
                                        recyclerView.addItemDecoration(new DividerItemDecoration(androidx.core.content.ContextCompat.getDrawable(MyAssignedTests.this, R.drawable.line_horizontal), false, false));
                                      recyclerView.setVisibility(View.VISIBLE);
                                    noItemText.setVisibility(View.GONE);
                                } catch (Exception e){
                                    CommonUtil.log(CommonUtil.LogLevel.ERROR,"MyAssigned=",e.toString());
                                }

                            }

                            else if(testType == 2){
                                // Each video row maps image, link, test_name, test_type and
                                // description to labels D, C, B, A and E.
                                tests = responseObj.getJSONArray("data");
                                for (int i = 0; i < tests.length(); i++) {
                                    JSONObject o = tests.getJSONObject(i);
                                    Option op = new Option();
                                    op.setLabelD(o.getString("image"));
                                    op.setLabelC(o.getString("link"));
                                    op.setLabelB(o.getString("test_name"));
                                    op.setLabelA(o.getString("test_type"));
                                    op.setLabelE(o.getString("description"));
                                    typedTests.add(op);
                                }
                                try {
                                    typedTestsAdapter = new VideoListAdapter(MyAssignedTests.this, typedTests);
                                    recyclerView.addItemDecoration(new DividerItemDecoration(androidx.core.content.ContextCompat.getDrawable(MyAssignedTests.this, R.drawable.line_horizontal), false, false));
                                    recyclerView.setLayoutManager(new LinearLayoutManager(MyAssignedTests.this));
                                    recyclerView.setAdapter(typedTestsAdapter);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noItemText.setVisibility(View.GONE);
                                } catch (Exception e){
                                    CommonUtil.log(CommonUtil.LogLevel.ERROR,"MyAssigned=",e.toString());
                                }
                            }
                            else if(testType == 3){

                                tests = responseObj.getJSONArray("data");

                                for(int i=0;i<tests.length();i++){

                                    JSONObject typedObj = tests.getJSONObject(i);

                                    TextPair t = new TextPair();

                                    t.setTail(typedObj.getString("pdf_link"));
                                    t.setHead(typedObj.getString("pdf_name"));

                                    pdfItems.add(t);
                                }

                                try {
                                    // A new PdfListAdapter over pdfItems replaces whatever adapter
                                    // the list held.
                                    pdfAdapter = new PdfListAdapter(this, pdfItems);
                                    recyclerView.setAdapter(pdfAdapter);
                                    recyclerView.addItemDecoration(new DividerItemDecoration(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false));
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noItemText.setVisibility(View.GONE);
                                } catch (Exception e){
                                    CommonUtil.log(CommonUtil.LogLevel.ERROR,"MyAssigned=",e.toString());
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Any failure, a missing key included, shows a toast; if it comes after
                        // the clears above, the lists stay empty.
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "TAG", Log.getStackTraceString(e));
                        CommonUtil.showToast(MyAssignedTests.this, "Something went wrong. Please try later");
                    }
                break;
        }
    }

    /**
     * Action of the error dialog for an empty types answer: it dismisses the dialog CommonUtil
     * keeps in alertDialog and closes the screen.
     */
    private void dismissErrorAndFinish(View v) {
        CommonUtil.alertDialog.dismiss();
        finish();
    }

    /**
     * The arrow beside the picker opens its drop-down just as a tap on the picker would.
     */
    private void onArrowClick(View v) {

        typesSpinner.performClick();
    }

    /**
     * Asks for the next page of tests, always as test_type 1 whatever the picker holds; onResponse
     * handles the answer as MY_ASSIGNED_TESTS.
     */
    public void loadAssignedTests() {

        if (ConnectivityHelper.getInstance(MyAssignedTests.this).isNetworkAvailable()) {

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "my_assign_tests");
            builder.add("user_id", PrefsHelper.getString(this,"user_id"));
            // The pre-increment advances currentPage before the answer, which onResponse relies on
            // to know the page requested. Example: currentPage 0 (after onResume or a retry) sends
            // 1, and 2 sends 3.
            builder.add("current_page", ""+(++currentPage));
            builder.add("user_type", PrefsHelper.getInt(MyAssignedTests.this, "user_type")+"");
            builder.add("test_type", "1");

            loadTask = new ServiceRequestTask(MyAssignedTests.this, CommonUtil.getWebUrl(MyAssignedTests.this) +
                    "/app/classroom_b2b_services/mob_services_11.php", builder, CommonUtil.RequestType.MY_ASSIGNED_TESTS, this);

            // The loading dialog is not cancelable (last argument false) and stays up until
            // onResponse closes it.
            CommonUtil.showLoadingSimple(loadingDialog, this, "Loading...", false);
            noItemText.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);

            loadTask.execute();
        } else {
            // Offline, currentPage is not advanced. With rows on screen a snackbar shows and
            // canLoadMore is set again, so a later scroll retries the same page; with none, the
            // no-network image shows.
            if(recyclerView.getChildCount()>0){
                CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
                canLoadMore = true;
            }else{
                noNetworkImage.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the header, the list and the picker, then asks for the types; the first page is
        // requested by onResume, which runs after onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_assigned_tests);

        loadingDialog = new Dialog(MyAssignedTests.this);

        toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);

        backPressHelper = new BackPressHelper(MyAssignedTests.this);

        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);

        // requireNonNull fails fast if no action bar is set; setSupportActionBar just above
        // supplies one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(header);

        headerTitle = header.findViewById(R.id.name);
        headerTitle.setText("Assigned Tests");
        CommonUtil.applyFont(MyAssignedTests.this, headerTitle, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        parentLayout = findViewById(R.id.parent);

        noNetworkImage = findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);

        typesSpinner = findViewById(R.id.types);

        dividerView = findViewById(R.id.view);

        arrowImage = findViewById(R.id.arrow);

        spinnerLayout = findViewById(R.id.spinner);
        spinnerLayout.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.common_list);
        noItemText = findViewById(R.id.no_itm_txt);

        // The report folder is derived from the stored user id, so reports of another user are not
        // found.
        reportDir = CommonUtil.buildFilePath(MyAssignedTests.this, PrefsHelper.getString(MyAssignedTests.this,"user_id"), "");

        // The list starts with the tests adapter, the scroll listener and canLoadMore true before
        // any page arrives.
        try {
            layoutManager = new LinearLayoutManager(MyAssignedTests.this);
            recyclerView.setLayoutManager(layoutManager);
            assignedTestsAdapter = new AssignedTestsAdapter(this);
            recyclerView.setAdapter(assignedTestsAdapter);
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.addItemDecoration(new DividerItemDecoration(androidx.core.content.ContextCompat.getDrawable(MyAssignedTests.this, R.drawable.line_horizontal), false, false));
            recyclerView.setVisibility(View.VISIBLE);
            canLoadMore = true;
            noItemText.setVisibility(View.GONE);
        } catch (Exception e){
            CommonUtil.log(CommonUtil.LogLevel.ERROR,"excep=",e.toString());
            e.printStackTrace();
        }

        arrowImage.setOnClickListener(this::onArrowClick);
        // Picking another type in the type picker lists the assigned items of that type (videos, PDFs, tests)
        typesSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Example: types with ids 1 and 2 while testType is 1; picking the row with id 2
                // sends loadTypedTests(2), and picking the type already listed sends nothing.
                if (testTypes.get(position).getPriority() != testType)
                    loadTypedTests(testTypes.get(position).getPriority());
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        loadTypes();
    }

    /** Asks for the types of assigned items (TYPES), which fill the type picker. */
    public void loadTypes() {
        FormBody.Builder builder = new FormBody.Builder().add("action", "my_assign_types").add("user_id", PrefsHelper.getString(this, "user_id"));
        // No loading dialog is shown for the types, and this task is not kept in loadTask.
        new ServiceRequestTask(this, CommonUtil.getWebUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", builder,
                CommonUtil.RequestType.TYPES, this).execute();
    }

    /** Lists the assigned items of one type (TYPED_TESTS) in place of the current list. */
    public void loadTypedTests(int type) {
        // Always page 1 with the chosen type, and no connectivity check of its own, unlike
        // loadAssignedTests.
        FormBody.Builder builder = new FormBody.Builder().add("action", "my_assign_tests").add("user_id", PrefsHelper.getString(this, "user_id"))
                .add("current_page", "1").add("user_type", PrefsHelper.getInt(this, "user_type") + "").add("test_type", type + "");
        loadTask = new ServiceRequestTask(this, CommonUtil.getWebUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", builder,
                CommonUtil.RequestType.TYPED_TESTS, this);
        CommonUtil.showLoadingSimple(loadingDialog, this, "Loading...", false);
        loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the request held in loadTask, so a late answer for it is not applied to a
        // destroyed screen.
        if(loadTask!=null)
            loadTask.cancel(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paging restarts at 0 so page 1 is asked for and its answer clears the old rows; this
        // runs on first start and on every return to the screen.
        currentPage = 0;
        // videos or PDFs picked in the type picker are listed again by their own request
        if (testType > 1) loadTypedTests(testType); else
        loadAssignedTests();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow acts as back, then the superclass's result is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // BackPressHelper runs first, then the default back handling finishes the screen.
        backPressHelper.handleBackPress();
        super.onBackPressed();
    }

    @SuppressLint("SetTextI18n")
    public static void openPdfFile(final Context activity, String fileName){

        try {

            File file = new File(fileName);
            // When CommonUtil.isSdkGreaterThan23() is true, the file goes through a FileProvider
            // content Uri with authority <package>.provider and a read grant, as newer Android
            // releases require for sharing files; otherwise a plain file Uri is used.
            if(CommonUtil.isSdkGreaterThan23()){
                CommonUtil.log(CommonUtil.LogLevel.ERROR,"here ","true");
                Uri path= FileProvider.getUriForFile(activity,activity.getPackageName()+".provider",file);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
            else{
                Intent target = new Intent(Intent.ACTION_VIEW);
                target.setDataAndType(Uri.fromFile(file),"application/pdf");
                target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // NEW_TASK lets a Context that is not an activity start the viewer.
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(target);
            }

        } catch (ActivityNotFoundException e) {

            // No app can show PDFs, so a dialog offers to search the store for a PDF reader.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = LayoutInflater.from(activity);

            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.alert_dialog, null);

            TextView titleText = dialogView.findViewById(R.id.title);

            TextView desc = dialogView.findViewById(R.id.text);

            TextView openBtn = dialogView.findViewById(R.id.positive);

            TextView cnclBtn = dialogView.findViewById(R.id.negative);

            titleText.setText("No PDF Reader Found");
            desc.setText("Please install a pdf reader from Google Play.");
            openBtn.setText("Install Now");
            cnclBtn.setText("Later");

            builder.setView(dialogView);

            openBtn.setEms(6);

            AlertDialog alertDialog = builder.create();

            openBtn.setOnClickListener(v -> onInstallPdfReaderClick(alertDialog, activity, v));
            cnclBtn.setOnClickListener(v -> onLaterClick(alertDialog, v));

            alertDialog.show();

        } catch (Exception e) {
            // Other failures, such as a path outside the FileProvider's configured folders, are
            // only printed.
            e.printStackTrace();
        }
    }

    private static void onLaterClick(AlertDialog alertDialog, View v) {

        // "Later" just closes the dialog, leaving the file unopened.
        alertDialog.dismiss();

    }

    private static void onInstallPdfReaderClick(AlertDialog alertDialog, Context activity, View v) {

        alertDialog.dismiss();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=pdf%20reader"));
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the no-network image is handled here. It retries from page 1, and asks for the
        // types too while the picker has none (as after a start with no network).
        if(v.getId()==noNetworkImage.getId()){
            currentPage = 0;
            loadAssignedTests();
            // A tap on the image while offline goes through the offline branch of
            // loadAssignedTests, so the image stays until the network is back.
            if (testTypes.isEmpty()) loadTypes();
        }
    }
}
