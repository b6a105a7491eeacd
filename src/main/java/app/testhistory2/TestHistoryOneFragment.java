/*
 * Shows a paged test-history list for the tab_type "1" tab, filled from a form-encoded POST and
 * appended page by page into a RecyclerView. onViewCreated wires the views and asks for page 1.
 * The scroll listener raises currentPage and calls fetchTestHistory when the list's end is
 * reached, and onResponse parses each page into ExamSession rows kept both in items and in the
 * adapter. currentPage, totalPages, isLoading and items are shared by these paths, with isLoading
 * gating new page requests. applyFilters swaps in a caller-built parameter set and restarts from
 * page 1.
 */
package app.testhistory2;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.DividerItemDecoration;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.ExamSession;

import app.network.ConnectivityHelper;

import adapter3.HistoryAdapter;

import prefs.PrefsHelper;

import app.network.ServiceRequestTask;

import listeners.ResponseListener;

/**
 * Acts as the listener for its own request task and for clicks on the no-network image.
 */
public class TestHistoryOneFragment extends Fragment implements ResponseListener,
        View.OnClickListener {

    RelativeLayout rootLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    HistoryAdapter adapter;
    /**
     * Holds the same rows as the adapter; its size picks between the no-network image and a
     * snackbar, and its size before a response marks where a failed page is cut off.
     */
    ArrayList<ExamSession> items = new ArrayList<>();
    ExamSession currentItem;
    /**
     * Scroll metrics refreshed on each downward scroll; only onScrolled reads them.
     */
    int firstVisibleItem = 0, totalItemCount = 0, visibleItemCount = 0;
    /**
     * True when a next page may be requested. onScrolled sets it false on reaching the end, and
     * only a parsed page or the rollback in onResponse set it back, so once the last page is
     * reached it stays false.
     */
    boolean isLoading = true;
    /**
     * Latest request task; onDestroyView cancels it.
     */
    ServiceRequestTask requestTask;
    TextView noItemText;
    private Dialog progressDialog;
    /**
     * currentPage is the page sent with the next request and is overwritten by the server's
     * current_page; totalPages is 0 until a page parses, which keeps onScrolled from asking for
     * more.
     */
    int currentPage = 1, totalPages = 0;
    /**
     * Default filter values, sent only while requestParams is null; they start empty and testType
     * at 0.
     */
    String categoryId = "", subCategoryId = "", toDate = "", fromDate = "";
    int testType = 0;
    /**
     * Set by applyFilters; when non-null its pairs replace the default fields in every request.
     */
    FormBody.Builder requestParams = null;
    ImageView noNetworkImage;
    File reportFile;
    /**
     * Folder built from the stored user_id in onViewCreated; each row looks there for its
     * Test-Report_<test_taken>.pdf, with reportFile reused as the scratch path per row.
     */
    String reportDirectory;

    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean succeeded) {
        // Closed first so the loading dialog goes away whatever the outcome.
        CommonUtil.closeDialog(progressDialog);
        // Snapshot of the requested page and the row count before parsing, for the rollback at the
        // end; currentPage itself may be replaced by the server's value below.
        final int requestedPage = currentPage, shownCount = items.size();
        switch (requestType) {
            case TEST_HISTORY:
                rootLayout.setVisibility(View.VISIBLE);
                // Failed responses that arrive while offline are not parsed. With an empty list the
                // full-screen no-network image is shown; otherwise a snackbar is shown and the
                // loaded rows stay.
                if (!succeeded && !CommonUtil.isOnline(requireContext()))
                    if (items.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        noItemText.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.VISIBLE);
                    } else
                        CommonUtil.showSnackbar(
                                rootLayout,
                                getString(R.string.error_connectivity_details)
                        );
                else {
                    // Reached by successful responses and by failures seen while online; an empty
                    // body goes to the else-if below.
                    if (!result.isEmpty()) {
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            // success 0 means the server sent a message instead of rows; it
                            // replaces the list, and hiding the list also skips the rollback at
                            // the end.
                            if (resultObj.getInt("success") == 0) {
                                noItemText.setText(resultObj.getString("message"));
                                noItemText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                noItemText.setVisibility(View.GONE);
                                noNetworkImage.setVisibility(View.GONE);
                                rootLayout.setVisibility(View.VISIBLE);
                                // Logs the page number before and after the server's value
                                // replaces it.
                                Log.e("2yttttt", "" + currentPage);
                                currentPage = resultObj.getInt("current_page");
                                Log.e("2yttttt", "" + currentPage);
                                // A page-1 response replaces all rows, which covers first load,
                                // retry and applyFilters; later pages append.
                                if (currentPage == 1) {
                                    items.clear();
                                    adapter.clearItems();
                                }
                                // Drives the currentPage < totalPages check in onScrolled.
                                totalPages = resultObj.getInt("total_pages");
                                JSONArray paperList = resultObj.getJSONArray("test_history");
                                // getString and getInt throw JSONException when a key is missing,
                                // which abandons the rest of this page. Rows already added in this
                                // loop stay in the list, unless a next page is taken back below.
                                for (int i = 0; i < paperList.length(); i++) {
                                    JSONObject paper = paperList.getJSONObject(i);
                                    currentItem = new ExamSession();
                                    currentItem.setCourseName(paper.getString("test_name"));
                                    currentItem.setStudentName(paper.getString("testId"));
                                    currentItem.setStartTime(paper.getString("score"));
                                    currentItem.setEndTime(paper.getString("max_score"));
                                    currentItem.setExamTitle(paper.getString("test_taken"));
                                    currentItem.setStatus(paper.getString("added_date"));
                                    currentItem.setNotes(paper.getString("category_id"));
                                    currentItem.setTimeLimit(paper.getInt("handle"));
                                    currentItem.setLocation(paper.getString("category"));
                                    currentItem.setCurrentIndex(paper.getInt("section_count"));
                                    currentItem.setMaxScore(paper.getInt("isMock"));
                                    currentItem.setSessionToken(paper.getString("test_type"));
                                    currentItem.setFeedback(paper.getString("isSubjectiveTest"));
                                    currentItem.setReviewerName(paper.getString("tot_ques"));
                                    currentItem.setAccessCode(paper.getString("lot_id"));
                                    currentItem.setInstructions(paper.getString("phase_text"));// phase_text

                                    // analysis_link and is_header are optional and default to an
                                    // empty string and 0; lang is set only when present, otherwise
                                    // the mode stays as the new ExamSession holds it.
                                    String resultUrl = "";
                                    if (paper.has("analysis_link"))
                                        resultUrl = paper.getString("analysis_link");
                                    currentItem.setResultUrl(resultUrl);
                                    int passingScore = 0;
                                    if (paper.has("is_header"))
                                        passingScore = paper.getInt("is_header");
                                    currentItem.setPassingScore(passingScore);
                                    if (paper.has("lang"))
                                        currentItem.setMode(paper.getInt("lang"));

                                    // marks whether the PDF report of this test is already downloaded
                                    reportFile = new File(reportDirectory + "/Test-Report_" + paper.getString("test_taken") + ".pdf");
                                    if (reportFile.exists())
                                        currentItem.setAttempts(1);
                                    else
                                        currentItem.setAttempts(0);

                                    // Each row goes into both items and the adapter so the two
                                    // stay in step for the rollback.
                                    items.add(currentItem);
                                    adapter.addItem(currentItem);
                                }
                                adapter.notifyDataSetChanged();
                                // Reopens the scroll gate only after a whole page has parsed; an
                                // exception above skips this, leaving the rollback at the end to
                                // act.
                                isLoading = true;
                                noItemText.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // JSON errors go to handleJsonError with the raw body, other
                            // exceptions are only logged; either way rows added before the failure
                            // stay unless the rollback removes them.
                            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Test History", Log.getStackTraceString(e));
                            CommonUtil.handleJsonError(requireContext(), requestType, result, e);
                        } catch (Exception e) {
                            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Test History", Log.getStackTraceString(e));
                        }
                    } else if (currentPage == 1) {
                        // currentPage is still the requested page here, since it is only
                        // overwritten on a successful parse: page 1 shows this message in place of
                        // the list, a later page shows a snackbar and keeps the rows.
                        noItemText.setText("Something went wrong. Please try later");
                        noItemText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else
                        CommonUtil.showSnackbar(
                                rootLayout,
                                "Something went wrong. Please try later"
                        );
                }
        }
        // A next page that failed (offline, empty or unparsable result) is taken back while the
        // list still shows, so scrolling to its end requests it again.
        if (!isLoading && requestedPage > 1 && recyclerView.getVisibility() == View.VISIBLE) {
            // Example: 20 rows shown, page 3 failed after 5 of its rows were added. Rows 20 to 24
            // are removed, the adapter is refilled with the 20, currentPage goes back to 2 and
            // isLoading to true, so the next scroll to the end asks for page 3 again.
            items.subList(shownCount, items.size()).clear();
            adapter.clearItems();
            for (ExamSession item : items) adapter.addItem(item);
            currentPage = requestedPage - 1;
            isLoading = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_history_one, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending request when the view goes away, since onResponse works on this view's
        // widgets.
        if (requestTask != null)
            requestTask.cancel(true);
        super.onDestroyView();
    }

    // Requests the next page when the list is scrolled down to its end
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls count; dy of 0 or less is ignored.
            if (dy > 0) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Offline, each downward scroll shows the snackbar and no page is requested.
                if (ConnectivityHelper.getInstance(requireContext()).isNetworkAvailable()) {
                    if (isLoading) {
                        // Fires when first visible index plus visible count reaches the item
                        // count. For example, 10 + 5 >= 15 triggers a load.
                        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                            // Cleared before the request so further scroll events do not fire
                            // duplicate requests. onResponse sets it back after a successful
                            // parse, and takes back a failed page so that it is asked for again.
                            isLoading = false;
                            // With the last page already loaded, isLoading stays false and
                            // scrolling starts no further request.
                            if (currentPage < totalPages) {
                                currentPage = currentPage + 1;
                                fetchTestHistory();
                            }
                        }
                    }
                } else {
                    CommonUtil.showSnackbar(
                            rootLayout,
                            getString(R.string.error_connectivity_details)
                    );
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before fetchTestHistory, which hands it to showLoadingFull.
        progressDialog = new Dialog(getContext());
        rootLayout = (RelativeLayout) view.findViewById(R.id.parent);
        recyclerView = (RecyclerView) view.findViewById(R.id.common_list);
        noItemText = (TextView) view.findViewById(R.id.no_itm_txt);
        noNetworkImage = (ImageView) view.findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        try {
            // If building the path throws, the error is only printed and reportDirectory stays
            // null.
            reportDirectory = CommonUtil.buildFilePath(requireContext(), PrefsHelper.getString(requireContext(), "user_id"), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        layoutManager = new LinearLayoutManager(getContext());
        adapter = new HistoryAdapter(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(requireContext(), R.drawable.line_horizontal), false, false));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        // Runs last, once views, adapter and listener are set, because onResponse writes to all of
        // them.
        fetchTestHistory();
    }

    /**
     * Replaces the parameters and restarts at page 1; the adapter keeps its rows until the page-1
     * response clears them.
     */
    public void applyFilters(FormBody.Builder param) {
        requestParams = param;
        currentPage = 1;
        items.clear();
        fetchTestHistory();
    }

    public void fetchTestHistory() {
        // A fresh builder per call, so current_page and tab_type are added once per request.
        FormBody.Builder requestParamsBuilder = new FormBody.Builder();
        if (requestParams == null) {
            requestParamsBuilder.add("action", "test_history");
            requestParamsBuilder.add("user_id", PrefsHelper.getString(requireContext(), "user_id"));
            requestParamsBuilder.add("user_type", "" + PrefsHelper.getInt(requireContext(), "user_type"));
            requestParamsBuilder.add("category_id", categoryId);
            requestParamsBuilder.add("sub_cat_id", subCategoryId);
            requestParamsBuilder.add("test_type", "" + testType);
            requestParamsBuilder.add("from_date", fromDate);
            requestParamsBuilder.add("to_date", toDate);
        } else {
            // The stored builder is built and its already-encoded pairs are copied with
            // addEncoded, so they are not encoded twice and the stored builder does not grow with
            // each page. Example: 8 stored pairs plus current_page and tab_type give 10 fields.
            FormBody storedParams = requestParams.build();
            for (int i = 0; i < storedParams.size(); i++)
                requestParamsBuilder.addEncoded(storedParams.encodedName(i), storedParams.encodedValue(i));
        }
        requestParamsBuilder.add("current_page", "" + currentPage);
        // This fragment always sends tab_type 1.
        requestParamsBuilder.add("tab_type", "1");

        requestTask = new ServiceRequestTask(
                requireContext(),
                CommonUtil.getFixedUrl(requireContext(), "https://www.exam-portal.example/app/classroom_b2b_services/mob_services_11.php"),
                requestParamsBuilder,
                CommonUtil.RequestType.TEST_HISTORY, this
        );
        // The task is built either way but only run when the network is available; offline, the
        // same image-or-snackbar choice as in onResponse is made and no response follows.
        if (ConnectivityHelper.getInstance(requireContext()).isNetworkAvailable()) {
            CommonUtil.showLoadingFull(
                    progressDialog,
                    requireContext(),
                    requestTask,
                    "Loading Test History....",
                    false, false
            );
            requestTask.execute();
            noNetworkImage.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
        } else {
            if (items.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.VISIBLE);
            } else
                CommonUtil.showSnackbar(
                        rootLayout,
                        getString(R.string.error_connectivity_details)
                );
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the no-network image retries with the current page and parameters.
        if (view.getId() == R.id.no_network) {
            if (ConnectivityHelper.getInstance(requireContext()).isNetworkAvailable())
                fetchTestHistory();
            else
                CommonUtil.showSnackbar(
                        rootLayout,
                        getString(R.string.error_connectivity_details)
                );
        }
    }

}
