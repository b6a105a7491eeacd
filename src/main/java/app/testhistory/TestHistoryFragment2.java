/*
 * Loads a paged list of a user's tests from a web service, appends each page to both testList and
 * the adapter, and on a tap opens a web link, a resume of a locally saved attempt, the analysis of
 * a finished attempt, or the start screen. onResume resets to page 1 and calls loadTests, which
 * starts a ServiceRequestTask with this fragment as its listener. The reply arrives in onResponse.
 * The scroll listener advances currentPage and calls loadTests when the end of the list is
 * reached. hasMorePages keeps a second page request from starting while one is pending.
 */
package app.testhistory;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLinkNew;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestPlatform;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.ralnoren.TutorAssignedAdapter;
import app.testdata.TestDatabase;
import app.network.ServiceRequestTask;
import app.network.ConnectivityHelper;
import okhttp3.FormBody;
import app.model.AssignedTest;
import listeners.ResponseListener;
import prefs.GlobalState;
import prefs.PrefsHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestHistoryFragment2 extends Fragment implements View.OnClickListener, ResponseListener, TutorAssignedAdapter.TutorClickListener {
    TextView noItemText;
    ImageView noNetworkImage;
    RecyclerView recyclerView;
    View rootView;
    LinearLayoutManager layoutManager;
    TutorAssignedAdapter adapter;
    LinearLayout parentLayout;
    TestDatabase database;

    ProgressBar pageLoader;
    private long lastClickTime = 0;
    private Dialog loadingDialog;
    /**
     * Kept in step with the adapter's rows, because onItemClick reads its entries by the clicked
     * adapter position.
     */
    List<AssignedTest> testList = new ArrayList<AssignedTest>();
    ArrayList<AssignedTest> testListCopy = new ArrayList<AssignedTest>();
    /**
     * reportDir is built from the stored user id in onCreateView. reportFile is reused to check
     * whether an attempt's report PDF is already on disk.
     */
    File reportFile;
    String reportDir;

    /**
     * Scroll metrics are recomputed from the layout manager on each scroll event.
     */
    int firstVisibleItem = 0, totalItemCount = 0, visibleItemCount = 0;

    // lazy loading
    int totalPages = 1;
    /**
     * Page number sent to the server, starting at 1. It is overwritten by the server's
     * current_page on success and stepped back by one when a later page fails.
     */
    int currentPage = 1;

    /**
     * Cleared by the scroll listener just before it requests another page. It is set to true again
     * when a page parses or a later page fails.
     */
    boolean hasMorePages = true;

    /**
     * Hides the indicator that matches the request: the blocking dialog for page 1, or the footer
     * spinner for later pages.
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {
        if (currentPage == 1) {
            CommonUtil.dismissDialog(loadingDialog);
        } else {
            pageLoader.setVisibility(View.GONE);
        }

        if (!response.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A success value of 0 replaces the list with the server's message, which is
                // rendered as HTML.
                if (jsonObject.getInt("success") == 0) {
                    recyclerView.setVisibility(View.GONE);
                    noItemText.setVisibility(View.VISIBLE);
                    noItemText.setText(Html.fromHtml(jsonObject.getString("message")));
                    noNetworkImage.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    // Server page values replace the local ones, so the end-of-list check in the
                    // scroll listener uses the server's total.
                    currentPage = jsonObject.getInt("current_page");
                    totalPages = jsonObject.getInt("total_pages");

                    // Page 1 replaces the content, so both this list and the adapter's static
                    // assignedTests are emptied first. Without this, every onResume would
                    // duplicate the rows.
                    if (currentPage == 1) {
                        testList.clear();
                        if(TutorAssignedAdapter.assignedTests != null) {
                            TutorAssignedAdapter.assignedTests.clear();
                        }
                    }
                    JSONArray testArray = jsonObject.getJSONArray("test_history");
                    for (int i = 0; i < testArray.length(); i++) {
                        JSONObject obj = testArray.getJSONObject(i);
                        AssignedTest assignedTest = new AssignedTest();
                        // Only is_header and section_count are optional, defaulting to 0 and "0".
                        // Any other missing key throws JSONException, which is caught below and
                        // ends the loop. Rows parsed before the failure stay in both lists.
                        assignedTest.setIsHeader(obj.has("is_header") ? obj.getInt("is_header") : 0);
                        assignedTest.setTestId(obj.getString("testid"));
                        assignedTest.setTestName(obj.getString("test_name"));
                        assignedTest.setHandle(obj.getInt("handle"));
                        assignedTest.setLink(obj.getString("link"));
                        assignedTest.setLang(obj.getInt("lang"));
                        assignedTest.setTtakenId(obj.getInt("ttakenid"));
                        assignedTest.setMaxScore(obj.getInt("max_score"));
                        assignedTest.setTotQues(obj.getInt("tot_ques"));
                        assignedTest.setTotalTime(obj.getInt("total_time"));
                        assignedTest.setAddedDate(obj.getString("added_date"));
                        assignedTest.setCategoryId(obj.getString("category_id"));
                        assignedTest.setCatName(obj.getString("cat_name"));
                        assignedTest.setIsMock(obj.getInt("ismock"));
                        assignedTest.setStatus(obj.getInt("status"));
                        assignedTest.setScore(obj.getString("score"));
                        assignedTest.setLotId(obj.getString("lot_id"));
                        assignedTest.setIsSubjectiveTest(obj.getInt("isSubjectiveTest"));
                        assignedTest.setIsUploaded(obj.getString("isUploaded"));
                        assignedTest.setIsChecked(obj.getString("isChecked"));
                        assignedTest.setIsResultReleased(obj.getString("isResultReleased"));
                        assignedTest.setPhaseText(obj.getString("phase_text"));
                        assignedTest.setTestLevel(obj.getInt("test_level"));

                        // Only attempted tests, where ttakenid is not "0", get a PDF link and a
                        // downloaded flag. The flag is set when the report file exists, for
                        // example reportDir/Test-Report_42.pdf for ttakenid 42.
                        if (!obj.getString("ttakenid").equalsIgnoreCase("0")) {
                            assignedTest.setPdfLink(obj.getString("pdf_link"));
                            reportFile = new File(reportDir + "/" + "Test-Report" + "_" + obj.getString("ttakenid") + ".pdf");
                            if (reportFile.exists()) {
                                assignedTest.setPdfDownloaded(1);
                            } else {
                                assignedTest.setPdfDownloaded(0);
                            }
                        }
                        assignedTest.setTotalScore(obj.getString("total_score"));
                        assignedTest.setStartDate(obj.getString("start_date"));
                        assignedTest.setDueDate(obj.getString("due_date"));
                        assignedTest.setTotTime(obj.getString("tot_time"));
                        assignedTest.setSubjectiveStatus(obj.getString("subjective_status"));
                        assignedTest.setPercentage(obj.getString("percentage"));
                        assignedTest.setGraphData(obj.getString("graph_data"));
                        assignedTest.setSectionCount(obj.has("section_count") ? obj.getString("section_count") : "0");
                        // Added to both lists in the same order, so a click position in the
                        // adapter indexes the same test here.
                        testList.add(assignedTest);
                        adapter.addTest(assignedTest);
                    }

                    hasMorePages = true;

                }
                // Returning here skips the failure handling below. That handling is reached only
                // on an empty response or an exception.
                return;
            } catch (Exception ex) {
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "Exception=", ex.toString() + " ");
            }
        }
        // A later page that fails is rolled back so the next scroll retries it. For example, if
        // page 3 fails, currentPage becomes 2 and the next trigger requests 3 again, while the
        // rows already shown are kept.
        if (currentPage > 1) {
            currentPage--;
            hasMorePages = true;
            CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
            return;
        }
        // A failure on page 1 replaces the whole list with an error message.
        recyclerView.setVisibility(View.GONE);
        noItemText.setVisibility(View.VISIBLE);
        noItemText.setText("Something went wrong. Please try later");
        noNetworkImage.setVisibility(View.GONE);
    }

    /**
     * Binds the views and prepares the layout manager, database and report folder. The adapter is
     * created later, in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tests_fragment_common_new, container, false);
        parentLayout = (LinearLayout) rootView.findViewById(R.id.parent);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        pageLoader = (ProgressBar) rootView.findViewById(R.id.page_loader);
        noItemText = (TextView) rootView.findViewById(R.id.no_item_text);
        noNetworkImage = (ImageView) rootView.findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        database = CommonUtil.getDatabase(getActivity());
        reportDir = CommonUtil.buildFilePath(getActivity(), PrefsHelper.getString(getActivity(), "user_id"), "");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting to page 1 makes every return to this fragment reload from the start.
        // onResponse then clears the old rows.
        currentPage = 1;
        loadTests();
    }

    /**
     * Chooses the destination from the test's handle, any locally saved attempt, and its ttakenId.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (getActivity() == null) {
            return;
        }

        Context context = getActivity();
        // ignore repeated clicks within five seconds
        long currentTime = SystemClock.elapsedRealtime();
        // Taps within 5000 ms of the last accepted tap are ignored. For example, a tap at 10000 is
        // accepted, one at 14000 is dropped, and one at 15001 is accepted. The time is recorded
        // even if the network check below then fails.
        if (currentTime - lastClickTime > 5000) {
            lastClickTime = currentTime;
        } else {
            return;
        }

        if (!ConnectivityHelper.getInstance(context).isConnected()) {
            CommonUtil.showSnackbar(rootView, GlobalState.networkUnavailableMessage);
            return;
        }

        // A handle of 0 means the test is a web page, which is opened directly.
        if (testList.get(position).getHandle() == 0) {
            Intent intent = new Intent(getActivity(), WebLinkNew.class);
            intent.putExtra("is_header", testList.get(position).getIsHeader());
            intent.putExtra("link", testList.get(position).getLink());
            intent.putExtra("header_text", testList.get(position).getTestName());
            startActivity(intent);
            return;
        }

        Intent intent = null;
        // Both ids are quoted with sqlEscapeString because they are concatenated into the where
        // clauses below.
        String quotedTestId = DatabaseUtils.sqlEscapeString(String.valueOf(testList.get(position).getTestId()));
        String quotedUserId = DatabaseUtils.sqlEscapeString(String.valueOf(PrefsHelper.getString(context, "user_id")));
        // A resume_test row for this test and user means an unfinished local attempt. It is
        // resumed with the saved language and ttakenId.
        if (database.getCount("resume_test", "test_id like " + quotedTestId + " AND user_id = " + quotedUserId) > 0) {
            String language = database.getValue("resume_test", "language", "test_id like " + quotedTestId + " AND user_id = " + quotedUserId);
            String ttaken_id = database.getValue("ttaken_table", "ttakenId", "test_id = " + quotedTestId + " AND user_id = " + quotedUserId);
            intent = new Intent(context, TestPlatform.class);
            intent.putExtra("ttakenId", ttaken_id);
            intent.putExtra("btn", "Resume");
            intent.putExtra("testattempted", "");
            // True only when the stored language equals "english", ignoring case. A null value
            // gives false.
            intent.putExtra("languageFlag", "english".equalsIgnoreCase(language) ? true : false);
            intent.putExtra("test_id", "" + testList.get(position).getTestId());
            intent.putExtra("boolFlag", true);
            intent.putExtra("module", true);
            intent.putExtra("no_entry_in_database", false);
            intent.putExtra("test_name", testList.get(position).getTestName());
            intent.putExtra("isMock", testList.get(position).getIsMock());
            intent.putExtra("lang", testList.get(position).getLang());
            intent.putExtra("main_cat_id", testList.get(position).getCategoryId());
            intent.putExtra("main_cat_name", testList.get(position).getCatName());

            // Today's date is passed as an abbreviated English month, then the day, a comma and
            // the year.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH);
            String date_string = formatter.format(new Date());
            intent.putExtra("date", date_string);
        } else {
            // With no saved attempt, a local entry for this test and user is created before
            // choosing between analysis and start.
            database.initTestEntry(testList.get(position).getTestId() + "", PrefsHelper.getString(context, "user_id"));
            // A positive ttakenId means the test was taken, so its analysis is opened. Sectional
            // analysis is enabled only for more than one section. A non-numeric section_count
            // throws NumberFormatException here.
            if (testList.get(position).getTtakenId() > 0) {
                intent = new Intent(getActivity(), GeneralAnalysis.class);
                intent.putExtra("test_id", testList.get(position).getTestId());
                intent.putExtra("ttakenId", "" + testList.get(position).getTtakenId());
                intent.putExtra("main_cat_name", testList.get(position).getCatName());
                intent.putExtra("handle", testList.get(position).getHandle());
                intent.putExtra("isMock", testList.get(position).getIsMock());
                intent.putExtra("lang", testList.get(position).getLang());

                if (Integer.parseInt(testList.get(position).getSectionCount()) > 1) {
                    intent.putExtra("show_sectional_analysis", true);
                } else {
                    intent.putExtra("show_sectional_analysis", false);
                }
                intent.putExtra("module", true);
                intent.putExtra("main_cat_id", testList.get(position).getCategoryId());
            } else if (testList.get(position).getTtakenId() == 0) {
                // A ttakenId of 0 means the test has not been attempted, so the start screen is
                // opened.
                intent = new Intent(context, TestInfo.class);
                intent.putExtra("btn", "Start");
                intent.putExtra("test_id", "" + testList.get(position).getTestId());
                intent.putExtra("lang", testList.get(position).getLang());
                intent.putExtra("isMock", testList.get(position).getIsMock());
                intent.putExtra("module", true);
                intent.putExtra("main_cat_id", testList.get(position).getCategoryId());
                intent.putExtra("main_cat_name", testList.get(position).getCatName());
                intent.putExtra("ttakenId", testList.get(position).getTtakenId());
                intent.putExtra("handle", testList.get(position).getHandle());
            }
        }
        context.startActivity(intent);
    }


    /**
     * Creates the dialog and the adapter once the view exists. Because onResume runs after this,
     * the adapter is ready before the first response arrives.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingDialog = new Dialog(getContext());
        adapter=new TutorAssignedAdapter(getActivity(), false);
        adapter.setClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Posts the page number, the stored beta_id as user_id, and type 0. Page 1 shows the blocking
     * dialog and hides all content. Later pages show only the footer spinner. When offline, page 1
     * shows the no-network image, which retries on tap, and later pages show a snackbar.
     */
    public void loadTests() {
        if(getActivity() == null) {
            return;
        }
        if (ConnectivityHelper.getInstance(getActivity()).isConnected()) {
            AsyncTask<String, Void, String> asyncTask;
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("current_page", currentPage + "");
            builder.add("user_id", PrefsHelper.getString(getActivity(), "beta_id"));
            builder.add("type", "0");
            asyncTask = new ServiceRequestTask(getActivity(), CommonUtil.getBaseUrl(getActivity()) + "/app/common_services/module_student_records.php/combine_data", builder, CommonUtil.RequestType.TUTOR_MISSED_TESTS, this);
            if (currentPage == 1) {
                CommonUtil.showLoadingSimple(loadingDialog, getActivity(),"Loading...", false);
                recyclerView.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                pageLoader.setVisibility(View.GONE);
            } else {
                pageLoader.setVisibility(View.VISIBLE);
            }
            asyncTask.execute();
        } else {
            if (currentPage == 1) {
                recyclerView.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.VISIBLE);
            } else {
                pageLoader.setVisibility(View.GONE);
                CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);
            }
        }
    }

    /**
     * Reloads only when nothing has been loaded yet. Otherwise it only logs.
     */
    public void refreshTests() {
        CommonUtil.hideKeyboard(getActivity());
        if (testList != null && testList.size() == 0) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR,"list=","update");
            loadTests();
        } else {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "else=", "updateL=UpdateSearchQuery");
        }
    }

    // loads the next page once the end of the list is reached
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // dy is positive on a downward scroll. RecyclerView also calls this with dy of 0 after a
        // layout pass, which lets a page that does not fill the screen trigger the next load.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            visibleItemCount = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if(dy >0) {
                Log.e("tarantag", dx + "  |  " + dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // The end is reached when the first visible position plus the visible count covers
                // the total. For example, 15 + 5 >= 20 loads the next page.
                if (hasMorePages && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    if (!ConnectivityHelper.getInstance(getActivity()).isConnected()) {
                        pageLoader.setVisibility(View.GONE);
                        CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);
                    } else {
                        // Cleared before the request so that further scroll events do not send
                        // duplicates. On the last page it stays false, stopping further loads
                        // until a response sets it again.
                        hasMorePages = false;
                        if (currentPage >= totalPages) {
                            return;
                        }
                        currentPage++;
                        loadTests();
                    }
                }

            }else if(dy == 0){
                // With no vertical movement, nothing is done unless the list end is already
                // visible.
                if ((firstVisibleItem + visibleItemCount) < totalItemCount) {
                    return;
                }
                Log.e("tarantag", dx + "  |  " + dy);
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (hasMorePages && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    if (!ConnectivityHelper.getInstance(getActivity()).isConnected()) {
                        pageLoader.setVisibility(View.GONE);
                        CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);
                    } else {
                        hasMorePages = false;
                        if (currentPage >= totalPages) {
                            return;
                        }
                        currentPage++;
                        loadTests();
                    }
                }

            }


        }

    };

    /**
     * Tapping the no-network image retries the load for the current page.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == noNetworkImage.getId()) {
            loadTests();
        }
    }
}
