/*
 * A fragment that lists remedial tests fetched page by page from a remote service and, when a test
 * is picked, asks the service to generate it and then opens a web view or a test-info screen.
 * loadOverall advances currentPage and posts a request; onResponse sends REMEDIAL_OVERALL replies
 * to parseTests, which appends rows to testList and either attaches or refreshes the adapter. The
 * scroll listener calls loadOverall again near the bottom while canLoadMore is set and pages
 * remain. onTakeTestClick posts a generate request, and its reply picks the web view, a resumed
 * attempt or a fresh start. loadOverall touches the views, so it needs onCreateView to have run
 * first.
 */
package app.testhistory;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.classes.TestPlatformWebView;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import adapter3.RemedialAdapter;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.testdata.TestDatabase;
import okhttp3.FormBody;
import listeners.ResponseListener;
import model.RemedialTest;
import prefs.GlobalState;
import prefs.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemedialFragment extends Fragment implements ResponseListener, RemedialAdapter.RemedialClickListener, View.OnClickListener {
    View rootView;
    /**
     * Handed to the adapter when it is created; later pages are appended here and shown through
     * notifyDataSetChanged, and page 1 clears it.
     */
    List<RemedialTest> testList = new ArrayList();
    RemedialAdapter adapter;
    RecyclerView recyclerView;
    TextView emptyText;
    RelativeLayout parentLayout;
    /**
     * Keeps page requests from overlapping: loadOverall clears it before each request, and only a
     * parsed page whose total_pages exceeds current_page sets it again.
     */
    boolean canLoadMore = true;
    private Dialog loadingDialog;
    /**
     * Last page number requested. loadOverall increments it before sending, so from 0 the first
     * request asks for page 1; parseTests then overwrites it with the server's current_page.
     */
    int currentPage = 0;
    int totalPages = 0;
    TestDatabase database;
    private RemedialTest cur_test;
    private LinearLayoutManager layoutManager;

    /**
     * Filled by the scroll listener from the layout manager on each downward scroll.
     */
    int firstVisibleItem = 0, totalItemCount = 0, visibleItemCount = 0;
    String testName;
    ImageView noNetworkView;
    String mainCatName, categoryId;
    /**
     * Set by the retry tap so that loadOverall hides the views without clearing the list;
     * parseTests clears it again.
     */
    private boolean isResetRequested;

    // Doubles single quotes so values can be embedded in SQL string literals
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType type, boolean succeeded) {
        // Any empty reply, whatever its type, shows the generic message and closes the dialog;
        // canLoadMore is not restored on this path.
        if (response.isEmpty()) {
            parentLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setText("Something went wrong. Please try later");
            emptyText.setVisibility(View.VISIBLE);
            CommonUtil.closeDialog(loadingDialog);
        } else {
            switch (type) {
                case REMEDIAL_OVERALL:
                    CommonUtil.closeDialog(loadingDialog);
                    parseTests(response, type);
                    break;
                case REMEDIAL_GENERATE:
                    CommonUtil.closeDialog(loadingDialog);
                    // The reply can arrive after the fragment has left its activity, and every
                    // branch below needs an activity to start the next screen.
                    if (getActivity() == null) return;
                    if (!ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                        CommonUtil.showSnackbar(parentLayout, getActivity().getString(R.string.error_connectivity_details));
                        return;
                    }
                    try {
                        JSONObject mainObject = new JSONObject(response);
                        // When success is 0 the server's own message is shown and no screen opens.
                        if (mainObject.getInt("success") == 0) {
                            CommonUtil.showSnackbar(parentLayout, CommonUtil.getMessageFromJson(response));
                        } else {
                            // When handle is 0 the test opens from the returned html_link;
                            // is_header is optional and defaults to 0.
                            if (mainObject.getInt("handle") == 0) {
                                Intent intent = new Intent(getActivity(), TestPlatformWebView.class);
                                intent.putExtra("link", mainObject.getString("html_link"));
                                intent.putExtra("header_text", testName);
                                intent.putExtra("is_header", mainObject.has("is_header") ? mainObject.getInt("is_header") : 0);
                                getActivity().startActivity(intent);
                            } else if (database.countRows("resume_test", "test_id like '" + escapeQuotes(mainObject.getString("test_id")) + "' AND user_id = '" + escapeQuotes(PrefsHelper.getString(getActivity(), "user_id")) + "'") > 0) {
                                String language = database.getFirstColumnValue("resume_test", "language", "test_id like '" + escapeQuotes(mainObject.getString("test_id")) + "' AND user_id = '" + escapeQuotes(PrefsHelper.getString(getActivity(), "user_id")) + "'");
                                // ttaken_table is matched with = on test_id, while resume_test
                                // above is matched with like.
                                String ttaken = database.getFirstColumnValue("ttaken_table", "ttakenId", "test_id = '" + escapeQuotes(mainObject.getString("test_id")) + "' AND user_id = '" + escapeQuotes(PrefsHelper.getString(getActivity(), "user_id")) + "'");
                                PrefsHelper.putString(getActivity(), "main_cat_id", categoryId);
                                Intent intent = new Intent(getActivity(), TestInfo.class);
                                intent.putExtra("main_cat_id", categoryId);
                                intent.putExtra("main_cat_name", mainCatName);
                                intent.putExtra("ttakenId", ttaken);
                                intent.putExtra("btn", "Resume");
                                intent.putExtra("testattempted", "");
                                // A resume row with no language value counts as not English.
                                intent.putExtra("languageFlag", "english".equalsIgnoreCase(language));
                                intent.putExtra("test_id", mainObject.getString("test_id"));
                                intent.putExtra("boolFlag", true);
                                intent.putExtra("no_entry_in_database", false);
                                intent.putExtra("test_name", testName);
                                intent.putExtra("isMock", mainObject.getInt("isMock"));
                                intent.putExtra("lang", mainObject.getInt("lang"));
                                // The date is formatted as abbreviated month, day, comma and
                                // four-digit year, with English month names whatever the device
                                // locale.
                                Date myDate = new Date();
                                String dateString = new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(myDate);

                                intent.putExtra("date", dateString);

                                getActivity().startActivity(intent);
                            } else {
                                // With no saved attempt the test starts fresh, using the ttaken_id
                                // the server just returned.
                                PrefsHelper.putString(getActivity(), "main_cat_id", categoryId);
                                Intent intent = new Intent(getActivity(), TestInfo.class);
                                intent.putExtra("btn", "Start");
                                intent.putExtra("test_id", mainObject.getString("test_id"));
                                intent.putExtra("isMock", mainObject.getInt("isMock"));
                                intent.putExtra("lang", mainObject.getInt("lang"));
                                intent.putExtra("ttakenId", mainObject.getString("ttaken_id"));
                                intent.putExtra("test_name", testName);
                                intent.putExtra("main_cat_id", categoryId);
                                getActivity().startActivity(intent);
                            }
                            // Set only after a reply with nonzero success has opened a screen.
                            GlobalState.isConnected = true;
                        }
                    } catch (JSONException exe) {
                        exe.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is cleared because a new view gets a new adapter in parseTests, and rows from
        // an earlier view would otherwise show again.
        rootView = inflater.inflate(R.layout.remedial_fragment, container, false);
        loadingDialog = new Dialog(getContext());
        database = CommonUtil.getDatabase(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.exam_level);
        testList.clear();
        recyclerView.setVisibility(View.GONE);

        parentLayout = (RelativeLayout) rootView.findViewById(R.id.parent);
        emptyText = (TextView) rootView.findViewById(R.id.no_item);
        noNetworkView = (ImageView) rootView.findViewById(R.id.no_network);
        // Tapping the no-network image runs the retry in onClick.
        noNetworkView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the dialog so it does not stay open after the fragment is gone.
        CommonUtil.closeDialog(loadingDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        TCYClassrooms.getInstance().logItemEvent("RemedialFragment");
    }

    @Override
    public void onTakeTestClick(View view, int position) {
        // Ignores negative positions and an empty list.
        if (testList == null || position < 0 || testList.size() < 1) return;
        testName = testList.get(position).getTestName();
        if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
            FormBody.Builder param = new FormBody.Builder();
            param.add("action", "remedial_generate");
            param.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
            // categoryId is the value stored by the last loadOverall call.
            param.add("category_id", categoryId);
            param.add("subject_id", testList.get(position).getSubjectId());
            param.add("type", "2");

            ServiceRequestTask task = new ServiceRequestTask(getActivity(), CommonUtil.getWebUrl(getActivity()) + "/app/common_services/remedial_test_services.php", param, CommonUtil.RequestType.REMEDIAL_GENERATE, this);

            // The dialog is shown before the request starts, and onResponse closes it for both
            // empty and non-empty replies.
            CommonUtil.showLoadingSimple(loadingDialog, getActivity(), "Please wait...", false);
            task.execute();
        } else {
            CommonUtil.showNoInternetSnackbar(parentLayout);
        }
    }

    private void parseTests(String response, CommonUtil.RequestType type) {
        try {
            // Cleared at the start of parsing so that later page loads take the normal currentPage
            // branches in loadOverall.
            if (isResetRequested) {
                isResetRequested = false;
            }
            JSONObject replyObject = new JSONObject(response);
            // A success of 0 puts the server's message in the empty-text view and hides the list.
            if (replyObject.getInt("success") == 0) {
                emptyText.setText(replyObject.getString("message"));
                emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                parentLayout.setVisibility(View.VISIBLE);
                return;
            }
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The server's page numbers replace the local counter, so a skipped or repeated page
            // request settles on what was actually returned.
            currentPage = replyObject.getInt("current_page");
            totalPages = replyObject.getInt("total_pages");
            JSONArray dataInntArray = replyObject.getJSONArray("data");

            for (int i = 0; i < dataInntArray.length(); i++) {
                JSONObject innerObject = dataInntArray.getJSONObject(i);
                cur_test = new RemedialTest();
                cur_test.setTestName(innerObject.getString("test_name"));
                cur_test.setSubjectId(innerObject.getString("subject_id"));
                cur_test.setWeakTopics(innerObject.getString("weak_topics"));
                // total_questions, total_time and test_id are optional and default to 0, 0 and "".
                cur_test.setTotalQuestions(innerObject.has("total_questions") ? innerObject.getInt("total_questions") : 0);
                cur_test.setTotalTime(innerObject.has("total_time") ? innerObject.getInt("total_time") : 0);
                cur_test.setTestId(innerObject.has("test_id") ? innerObject.getString("test_id") : "");

                testList.add(cur_test);

            }
            try {
                // The adapter, scroll listener and layout manager are attached once per view.
                // Later pages only refresh the existing adapter, keeping the scroll position.
                if (recyclerView.getAdapter() == null) {
                    adapter = new RemedialAdapter(getActivity(), testList, 0);
                    adapter.setClickListener(this);
                    recyclerView.setAdapter(adapter);
                    recyclerView.addOnScrollListener(scrollListener);
                    layoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(layoutManager);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "remedialFragment=", e.toString());
            }
            // Only more pages turn loading back on. With current_page 3 and total_pages 3 it stays
            // false, so scrolling fetches nothing more.
            if (totalPages > currentPage) {
                canLoadMore = true;
            }
        } catch (JSONException e) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            parentLayout.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            CommonUtil.handleResponseError(getActivity(), type, response, e);
        } catch (Exception e) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            parentLayout.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Excep", "=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Lets a caller move the counter; the next loadOverall asks for one page past it, so setting 0
     * reloads page 1 and clears the list.
     */
    public void setCurrentPage(int currentPage) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "getCurrentPage", "onRestart current_page=" + currentPage);
        this.currentPage = currentPage;
    }


    /**
     * Ignores a missing layout manager or an empty list. Only positions above 1 are scrolled into
     * view; positions 0 and 1 are left as they are.
     */
    @Override
    public void onWeakTopicsClick(View view, int position) {
        if (null == layoutManager) return;
        if (testList == null) return;
        if (testList.size() <= 0) return;
        if (position > 1) {
            layoutManager.scrollToPosition(position);
        }
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls count. The bottom is reached when first visible plus visible
            // count reaches the total; with 10 items, the first visible at 6 and 4 showing, 6 + 4
            // >= 10 triggers a load.
            if (dy > 0) {
                //check for scroll down
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // While offline each downward scroll event shows the snackbar and skips the load
                // check.
                if (!ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                    CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
                    return;
                }
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount && canLoadMore) {
                    if (totalPages > currentPage) {
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "scroll=", "c=" + currentPage + "t=" + totalPages);
                        loadOverall(getActivity(), mainCatName, categoryId);
                    }
                }
            }
        }

    };

    /**
     * Stores the category name and id for later scroll loads, retries and test clicks before any
     * network check, so they are kept even when offline.
     */
    public void loadOverall(Context context, String mainCatName, String categoryId) {
        if (context == null) return;
        this.mainCatName = mainCatName;
        this.categoryId = categoryId;
        if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("action", "remedial_overall");
            params.add("user_id", PrefsHelper.getString(context, "user_id"));
            // The counter moves before the reply comes back, so a failed request leaves it one
            // page ahead; the retry in onClick steps it back.
            params.add("current_page", "" + (++currentPage));
            params.add("category_id", categoryId);
            ServiceRequestTask request = new ServiceRequestTask(context, CommonUtil.getWebUrl(getActivity()) + "/app/common_services/remedial_test_services.php", params, CommonUtil.RequestType.REMEDIAL_OVERALL, this);

            // A retry hides everything but keeps the list. Page 1 clears the list and hides it
            // until parsed. Later pages keep the list visible under the dialog.
            if (isResetRequested) {
                recyclerView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            } else if (currentPage == 1) {
                testList.clear();
                recyclerView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            } else if (currentPage > 1) {
                recyclerView.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
            // Cleared so that scroll events during this request cannot start another one.
            canLoadMore = false;
            CommonUtil.showLoadingFull(loadingDialog, getActivity(), request, "Loading..", false, false);
            request.execute();
        } else {
            // Offline, no request is sent and the counter does not move; the no-network image is
            // shown so the user can retry.
            CommonUtil.showNoInternetSnackbar(parentLayout);
            noNetworkView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The retry steps the counter back and loadOverall steps it forward, so the same page is
        // asked for again. If page 2 failed, currentPage 2 goes to 1, and loadOverall sends 2.
        if (v.getId() == noNetworkView.getId()) {
            if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                if (currentPage > 0) currentPage--;
                isResetRequested = true;
                loadOverall(getActivity(), mainCatName, categoryId);
            } else CommonUtil.showNoInternetSnackbar(parentLayout);
        }
    }
}
