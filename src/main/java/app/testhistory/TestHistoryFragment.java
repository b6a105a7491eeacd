/*
 * Shows a user's test history as a paged list that is fetched from a web service and grows one
 * page at a time. loadHistory posts the action, user id, page number and user type through a
 * ServiceRequestTask. onResponse parses the JSON reply into ExamSession items and adds each one to
 * both historyItems and the adapter. The scroll listener, onResponse and loadHistory share
 * currentPage, totalPages and canLoadMore: the listener moves to the next page, the reply sets the
 * page and total, and a failed later page is rolled back.
 */
package app.testhistory;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.customViews.DividerItemDecoration;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import adapter3.HistoryAdapter;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import okhttp3.FormBody;

import listeners.ResponseListener;

import prefs.PrefsHelper;

import model.ExamSession;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryFragment extends Fragment implements ResponseListener, View.OnClickListener {

    /**
     * Null until onCreateView inflates the layout; loadHistory checks it to decide whether it may
     * touch views yet.
     */
    View rootView;
    RecyclerView recyclerView;
    HistoryAdapter historyAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Holds the same rows as the adapter. Its size decides between the no-network image and a
     * snackbar, and it is the point a failed page is rolled back to.
     */
    ArrayList<ExamSession> historyItems = new ArrayList<>();
    ImageView noNetworkImage;
    TextView noItemText;
    RelativeLayout parentLayout;
    /**
     * Scratch slot that is reassigned for every entry parsed in onResponse.
     */
    ExamSession currentItem;
    File reportFile;
    /**
     * Folder in which downloaded report PDFs are looked up. It is set in onCreateView from the
     * stored user_id.
     */
    String userFolderPath;
    Toolbar toolbar;
    private Dialog progressDialog;
    private String requestUrl;
    ServiceRequestTask loadTask;
    /**
     * Last action passed to loadHistory, reused by the scroll listener and the retry click.
     */
    String actionType;
    Boolean isLoading = false;

    /**
     * Refilled from the layout manager on each downward scroll.
     */
    int firstVisibleItem = 0, totalItemCount = 0, visibleItemCount = 0;
    boolean canLoadMore = true;
    /**
     * 1-based page sent as current_page. A parsed reply replaces it with the server's own value.
     */
    int currentPage = 1;
    /**
     * Stays 0 until the first page parses, so a scroll to the end before that only clears
     * canLoadMore and sends nothing.
     */
    int totalPages = 0;

    // Loads the next page when the list is scrolled to its end
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Only downward scrolls are checked, so upward scrolls and layout passes with dy of 0
            // never trigger a load.
            if (dy > 0) {
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                if (ConnectivityHelper.getInstance(getActivity()).isConnected()) {
                    // The end counts as reached when first visible plus visible count covers all
                    // items, e.g. 10 rows with row 6 first and 4 shown gives 6 + 4 = 10 >= 10.
                    if (canLoadMore && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                        // Cleared before the page check so one scroll burst sends at most one
                        // request. It is set back to true after a page parses, or when a failed
                        // page is taken back (see onResponse). Once currentPage reaches totalPages
                        // it stays false and paging stops.
                        canLoadMore = false;
                        // E.g. page 2 of 3 requests page 3; at page 3 of 3 nothing is sent.
                        if (currentPage < totalPages) {
                            currentPage++;

                            loadHistory(getActivity(), actionType);
                        }
                    }
                } else {
                    // While offline, every downward scroll shows this snackbar again.
                    CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
                }
            }
        }
    };


    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {
        CommonUtil.closeDialog(progressDialog);
        // Captured before parsing, since parsing overwrites currentPage and appends rows; the
        // rollback at the end restores both from these values.
        final int requestedPage = currentPage, shownCount = historyItems.size();

        switch (requestType) {
            case TEST_HISTORY:
                // Undoes the hiding that loadHistory applies while page 1 loads.
                parentLayout.setVisibility(View.VISIBLE);
                // A request that failed while the device is offline shows the no-network image
                // only when nothing is listed yet. Otherwise it keeps the
                // existing rows and shows a snackbar. The break skips parsing the response.
                if (!succeeded && !CommonUtil.isOnline(getActivity())) {
                    if (historyItems.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        noItemText.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.VISIBLE);
                    } else {
                        CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
                    }
                    break;
                }

                if (!response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A "success" of 0 carries a server message instead of rows, and that
                        // message replaces the list.
                        if (jsonObject.getInt("success") == 0) {
                            noItemText.setText(jsonObject.getString("message"));
                            noItemText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {

                            // The server's page number takes precedence over the one that was
                            // requested.
                            currentPage = jsonObject.getInt("current_page");

                            // A page 1 reply replaces the list, so reloading from page 1 (e.g. the
                            // retry click) does not duplicate rows.
                            if (currentPage == 1) {
                                historyItems.clear();
                                historyAdapter.clearItems();
                            }
                            totalPages = jsonObject.getInt("total_pages");

                            JSONArray testArray = jsonObject.getJSONArray("test_history");
                            for (int i = 0; i < testArray.length(); i++) {
                                JSONObject objResponse = testArray.getJSONObject(i);
                                currentItem = new ExamSession();
                                // Each key goes to a setter whose name differs from it, e.g.
                                // test_name to setCourseName and testId to setStudentName; the
                                // mapping is what the code does, not what the names say.
                                currentItem.setCourseName(objResponse.getString("test_name"));
                                currentItem.setStudentName(objResponse.getString("testId"));
                                currentItem.setStartTime(objResponse.getString("score"));
                                currentItem.setEndTime(objResponse.getString("max_score"));
                                currentItem.setExamTitle(objResponse.getString("test_taken"));
                                currentItem.setStatus(objResponse.getString("added_date"));
                                currentItem.setNotes(objResponse.getString("category_id"));
                                currentItem.setTimeLimit(objResponse.getInt("handle"));
                                // analysis_link, is_header and lang are optional. A missing
                                // required key throws JSONException and drops the rest of the
                                // page, while entries added before the throw stay.
                                currentItem.setResultUrl(objResponse.has("analysis_link") ? objResponse.getString("analysis_link") : "");
                                currentItem.setPassingScore(objResponse.has("is_header") ? objResponse.getInt("is_header") : 0);
                                currentItem.setLocation(objResponse.getString("category"));
                                currentItem.setCurrentIndex(objResponse.getInt("section_count"));
                                currentItem.setMaxScore(objResponse.getInt("isMock"));
                                if (objResponse.has("lang"))
                                    currentItem.setMode(objResponse.getInt("lang"));
                                // 1 when the test report PDF already exists locally
                                reportFile = new File(userFolderPath + "/Test-Report_" + objResponse.getString("test_taken") + ".pdf");
                                // The file name is built from test_taken, the same value stored
                                // through setExamTitle.
                                if (reportFile.exists()) {
                                    currentItem.setAttempts(1);
                                } else
                                    currentItem.setAttempts(0);

                                // Added to both lists so that historyItems keeps mirroring the
                                // adapter.
                                historyItems.add(currentItem);
                                historyAdapter.addItem(currentItem);
                            }

                            // Paging is re-enabled here. A "success" of 0 leaves canLoadMore false,
                            // so scrolling sends no further requests.
                            canLoadMore = true;
                            noItemText.setVisibility(View.GONE);
                        }
                    } catch (JSONException exe) {

                        // JSON errors are logged and passed to handleJsonError, other exceptions
                        // are only logged, and in both cases canLoadMore stays false.
                        CommonUtil.log(CommonUtil.LogLevel.e, "Test History", Log.getStackTraceString(exe));
                        CommonUtil.handleJsonError(getActivity(), requestType, response, exe);

                    } catch (Exception e) {
                        CommonUtil.log(CommonUtil.LogLevel.e, "Test History", Log.getStackTraceString(e));
                    }

                } else {
                    // An empty reply is not parsed, so currentPage is still the requested page.
                    // Page 1 shows the message in place of the list, while later pages keep their
                    // rows and show a snackbar.
                    if (currentPage == 1) {
                        noItemText.setText("Something went wrong. Please try later");
                        noItemText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else
                        CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                }
                break;

        }
        // A next page that failed (offline, empty or unparsable reply) is taken back while the
        // list still shows, so scrolling to its end requests it again.
        if (!canLoadMore && requestedPage > 1 && recyclerView.getVisibility() == View.VISIBLE) {
            // E.g. page 3 fails after 20 rows were shown and 5 were parsed: rows 20 to 24 are
            // removed, the adapter is rebuilt from the 20, and currentPage returns to 2.
            historyItems.subList(shownCount, historyItems.size()).clear();
            // The adapter is only fed through clearItems and addItem, so it is refilled from the
            // trimmed historyItems.
            historyAdapter.clearItems();
            for (ExamSession item : historyItems) historyAdapter.addItem(item);
            currentPage = requestedPage - 1;
            canLoadMore = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.test_history, container, false);
        // One dialog is created per view and reused for every request.
        progressDialog = new Dialog(getContext());

        toolbar = (Toolbar) rootView.findViewById(R.id.common_header);
        toolbar.setVisibility(View.GONE);
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.parent);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.common_list);
        linearLayoutManager = new LinearLayoutManager(getActivity());

        noItemText = (TextView) rootView.findViewById(R.id.no_itm_txt);
        noNetworkImage = (ImageView) rootView.findViewById(R.id.no_network);
        // The no-network image acts as a retry button; see onClick.
        noNetworkImage.setOnClickListener(this);

        try {
            // The load sits in the same try, so if building the folder path throws, no request is
            // sent.
            userFolderPath = CommonUtil.buildFilePath(getActivity(), PrefsHelper.getString(getActivity(), "user_id"), "");
            loadHistory(getActivity(), actionType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            historyAdapter = new HistoryAdapter(getActivity());

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.line_horizontal), false, false));

            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.setAdapter(historyAdapter);
            // The list is shown unless an offline first load has already put the no-network image
            // in its place.
            if (noNetworkImage.getVisibility() != View.VISIBLE)
                recyclerView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.e, "exception ", "" + e.toString());
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        TCYClassrooms.getInstance().logItemEvent("TestHistoryFragment");

    }

    /**
     * Sets the page the next loadHistory requests. It changes neither the list nor canLoadMore.
     */
    public void setCurrentPage(int current_page) {
        CommonUtil.log(CommonUtil.LogLevel.e, "getCurrentPage", "THF current_page=" + current_page);
        currentPage = current_page;
    }

    /**
     * Requests the page in currentPage for the given action. The reply always arrives in
     * onResponse as TEST_HISTORY, whichever service was used.
     */
    public void loadHistory(Context context, String action) {
        actionType = action;
        // Before its view exists the fragment only keeps the action; onCreateView loads it.
        if (rootView == null)
            return;

        FormBody.Builder params = new FormBody.Builder();
        // Matching is case-insensitive. Any action other than test_history goes to the remedial
        // test service.
        if (action.equalsIgnoreCase("test_history"))
            requestUrl = CommonUtil.getWebUrl(getActivity()) + "/app/classroom_b2b_services/mob_services_11.php";
        else
            requestUrl = CommonUtil.getWebUrl(getActivity()) + "/app/common_services/remedial_test_services.php";

        params.add("action", action);
        params.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
        // The page is sent as decimal text, like user_type below.
        params.add("current_page", currentPage + "");
        params.add("user_type", PrefsHelper.getInt(getActivity(), "user_type") + "");
        CommonUtil.log(CommonUtil.LogLevel.e, "user_id", PrefsHelper.getString(getActivity(), "user_id"));
        CommonUtil.log(CommonUtil.LogLevel.e, "user_type", PrefsHelper.getInt(getActivity(), "user_type") + "");
        // The task is built before the connectivity check but runs only when the device is
        // connected.
        loadTask = new ServiceRequestTask(context, requestUrl, params, CommonUtil.RequestType.TEST_HISTORY, this);
        if (ConnectivityHelper.getInstance(context).isConnected()) {

            // Only the first page hides the whole layout while loading. Later pages keep the
            // existing rows visible. onResponse makes the layout visible again.
            if (currentPage == 1)
                parentLayout.setVisibility(View.GONE);

            // The dialog receives the task, and the closing call in onResponse dismisses it.
            CommonUtil.showLoadingFull(progressDialog, context, loadTask, "Loading Test History....", false, false);
            loadTask.execute();

            // Placeholders are hidden as soon as the request starts, so a retry clears the
            // no-network image.
            noNetworkImage.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);

        } else {
            // Offline follows the same rule as a failed reply in onResponse: the image appears
            // only over an empty list, otherwise a snackbar is shown.
            if (historyItems.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.VISIBLE);
            } else {
                CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Retries with the last action at the current page.
        if (view.getId() == R.id.no_network) {
            loadHistory(getActivity(), actionType);
        }
    }
}
