/*
 * Shows the user's test history as a paged list and lets the user request a test from it.
 * loadTests posts the current page number to the combine_data service. onResponse parses the reply
 * into TestHistoryItem objects and appends each one both to tests and to the adapter's static
 * list, so the two stay index-aligned for onItemClick. The scroll listener advances currentPage
 * once the last row is visible, and hasMorePages blocks further requests until a reply is handled.
 * A request tap posts to user_request_test and, on success, reloads from page 1. onViewCreated
 * relies on recyclerView and layoutManager already set by onCreateView.
 */
package app.ralnoren;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import listeners.ResponseListener;

import prefs.GlobalState;
import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestHistoryFragment extends Fragment implements View.OnClickListener, ResponseListener, TestHistoryAdapter.OnItemClickListener {
    View rootView;

    LinearLayout rootLayout;
    private Dialog loadingDialog;
    LinearLayoutManager layoutManager;
    TestHistoryAdapter adapter;
    RecyclerView recyclerView;
    TextView emptyText;
    ImageView noNetworkImage;
    ProgressBar progressBar;
    /**
     * Mirrors adapter.items in the same order. onItemClick indexes it with adapter positions, so
     * both lists must be appended and cleared together.
     */
    List<TestHistoryItem> tests= new ArrayList<>();
    int firstVisibleItem = 0;
    int totalItemCount = 0;
    int visibleItemCount = 0;
    /**
     * Overwritten by the server on each page reply. Because it starts at 1, scroll paging cannot
     * request page 2 before the first reply arrives.
     */
    int totalPages=1;
    int currentPage =1;
    /**
     * Gate for scroll paging: it is cleared when a page request starts and set again once a page
     * reply is parsed.
     */
    boolean hasMorePages = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tests_fragment_common_new, container, false);
        loadingDialog = new Dialog(getContext());
        rootLayout=rootView.findViewById(R.id.parent);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.page_loader);
        emptyText = rootView.findViewById(R.id.no_item_text);
        noNetworkImage = rootView.findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResponse(String data, CommonUtil.RequestType requestType, boolean succeeded) {
        // Page 1 and request replies used the blocking dialog, while later pages used the bottom
        // progress bar, so the matching indicator is closed. This runs before the activity check,
        // so the indicator is hidden even when the fragment is detached.
        if (currentPage == 1 || requestType == CommonUtil.RequestType.USER_REQUEST_TEST) {
            CommonUtil.closeDialog(loadingDialog);
        } else {
            progressBar.setVisibility(View.GONE);

        }

        if(getActivity()==null){
            return;
        }

        // An empty body counts as a failed call and is handled by the branches after the switch.
        if (!data.isEmpty()) {
            switch (requestType) {
                case TUTOR_MISSED_TESTS:
                    try {
                        JSONObject jobj = new JSONObject(data);
                        // A success of 0 means there is no list; the server's message is rendered
                        // as HTML in the empty-state text.
                        if (jobj.getInt("success") == 0) {
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(Html.fromHtml(jobj.getString("message")));
                            noNetworkImage.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            // The server's page counters replace the local ones, which keeps
                            // totalPages current for the scroll check.
                            currentPage=jobj.getInt("current_page");
                            totalPages=jobj.getInt("total_pages");
                            // A first page replaces everything. Both lists are emptied before the
                            // new rows go in, so a reload after a request does not duplicate rows.
                            if(currentPage==1){
                                tests.clear();
                                if(adapter.items!=null) {
                                    adapter.items.clear();
                                }
                            }
                            JSONArray jsonArray = jobj.getJSONArray("test_history");
                            for (int pos = 0; pos < jsonArray.length(); pos++) {
                                JSONObject childObj = jsonArray.getJSONObject(pos);
                                TestHistoryItem testHistoryItem = new TestHistoryItem();
                                // JSON keys map to setters whose names differ from the keys. The
                                // adapter reads the same getters, for example max_score through
                                // getDuration and isSubjectiveTest through getAnswered.
                                testHistoryItem.setTitle(childObj.getString("testid"));
                                testHistoryItem.setSubtitle(childObj.getString("test_name"));
                                testHistoryItem.setMinScore(childObj.getInt("handle"));
                                testHistoryItem.setStartDate(childObj.getString("link"));
                                // A missing is_header defaults to 0.
                                testHistoryItem.setRank(childObj.has("is_header") ? childObj.getInt("is_header") : 0);
                                testHistoryItem.setMaxScore(childObj.getInt("ttakenid"));
                                testHistoryItem.setDuration(childObj.getInt("max_score"));
                                testHistoryItem.setStatus(childObj.getInt("tot_ques"));
                                testHistoryItem.setTimeLimit(childObj.getInt("total_time"));
                                testHistoryItem.setPhase(childObj.getString("added_date"));
                                testHistoryItem.setDueDate(childObj.getString("category_id"));
                                testHistoryItem.setRemarks(childObj.getString("cat_name"));
                                testHistoryItem.setAttempts(childObj.getInt("ismock"));
                                testHistoryItem.setQuestionCount(childObj.getInt("status"));
                                testHistoryItem.setMarks(childObj.getInt("test_level"));
                                testHistoryItem.setAnswered(childObj.getInt("isSubjectiveTest"));
                                // Set only when the key is present; the type picks the request
                                // button or a status label in the adapter.
                                if(childObj.has("test_requested")){
                                    testHistoryItem.setType(childObj.getInt("test_requested"));
                                }
                                tests.add(testHistoryItem);
                                adapter.addItem(testHistoryItem);
                            }
                            // Reopens scroll paging now that this page has been added.
                            hasMorePages=true;
                        }
                    } catch (Exception e) {
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Exception", e.toString() + " ");
                        // A failed later page undoes the page increment and reopens paging, so the
                        // next scroll retries the same page. The rows already shown are kept and
                        // only a snackbar appears; break leaves the switch.
                        if (currentPage > 1) {
                            currentPage = currentPage - 1;
                            hasMorePages = true;
                            CommonUtil.showSnackbar(rootLayout, "Something went wrong. Please try later");
                            break;
                        }
                        // A failed first page replaces the list with the error text.
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("Something went wrong. Please try later");
                        noNetworkImage.setVisibility(View.GONE);
                    }
                    break;
                case USER_REQUEST_TEST:
                    try {
                        CommonUtil.closeDialog(loadingDialog);
                        JSONObject jobj = new JSONObject(data);
                        if (jobj.getInt("success") == 1) {
                            CommonUtil.showSimpleDialog(getActivity(),"",jobj.getString("message")+"");
                            // Resetting to page 1 makes loadTests show the blocking dialog, and
                            // the reply then clears and rebuilds the list so the new request
                            // status appears.
                            currentPage=1;
                            loadTests();
                        } else {
                            CommonUtil.showSimpleDialog(getActivity(),"",jobj.getString("message"));
                        }
                    } catch (Exception e) {
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Exception ", "Missed Test" + e.toString());
                    }
                    break;

            }
        } else if (requestType == CommonUtil.RequestType.TUTOR_MISSED_TESTS && currentPage > 1) {
            // An empty reply for a later page gets the same rollback as a parse failure and leaves
            // the shown rows in place.
            currentPage = currentPage - 1;
            hasMorePages = true;
            CommonUtil.showSnackbar(rootLayout, "Something went wrong. Please try later");
        } else {
            // An empty reply for page 1 or for a request tap hides the list and shows the error
            // text.
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("Something went wrong. Please try later");
            noNetworkImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, final int position) {
        if(getActivity()==null){
            return;
        }
        // An empty test id leaves nothing to send, so the tap is ignored.
        if(tests.get(position).getTitle().equalsIgnoreCase("")){
            return;
        }
        if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("user_id", PrefsHelper.getString(getActivity(), "beta_id"));
            // The position comes from the adapter, so indexing tests with it relies on both lists
            // holding the same order.
            builder.add("test_id", tests.get(position).getTitle());
            AsyncTask<String, Void, String> serviceTask = new ServiceRequestTask(getActivity(), CommonUtil.getWebUrl(getActivity()) + "/app/common_services/module_student_records.php/user_request_test", builder, CommonUtil.RequestType.USER_REQUEST_TEST, this);
            // The blocking dialog stays up until onResponse closes it for the USER_REQUEST_TEST
            // reply.
            CommonUtil.showLoadingSimple(loadingDialog,getActivity(),"Please wait...",false);
            serviceTask.execute();
        } else {
            CommonUtil.showSnackbar(rootLayout, GlobalState.networkUnavailableMessage);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing true selects the adapter's request mode, so rows show the request button or a
        // status label.
        adapter= new TestHistoryAdapter(getActivity(),true);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Paging is driven by this listener; attaching the adapter here loads no data.
        recyclerView.addOnScrollListener(scrollListener);
    }


    @Override
    public void onClick(View view) {
        // The no-network image doubles as a retry button for the current page.
        if(view.getId()==noNetworkImage.getId()){
            loadTests();
        }
    }

    // Requests the next page once the end of the list is reached
    RecyclerView.OnScrollListener scrollListener=new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Records the first visible index, the total row count and the attached row count on
            // every scroll event.
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            totalItemCount = layoutManager.getItemCount();
            visibleItemCount = layoutManager.getChildCount();
            // A positive dy means a downward scroll. Example: first 7, visible 3, total 10 gives
            // 10 >= 10, so the end has been reached and the next page is requested.
            if(dy>0) {
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.getChildCount();
                if (hasMorePages) {
                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                        // When offline, paging stays open and currentPage is unchanged, so a later
                        // scroll can try again.
                        if (!ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                            progressBar.setVisibility(View.GONE);
                            CommonUtil.showSnackbar(rootLayout, GlobalState.networkUnavailableMessage);
                            return;
                        }
                        // This is cleared before the last-page check, so paging stays off until
                        // onResponse re-enables it after a successful load.
                        hasMorePages=false;
                        // On the last page, paging stays closed, because only a new page reply
                        // reopens it.
                        if (currentPage >= totalPages) {
                            return;
                        }
                        currentPage=currentPage+1;
                        loadTests();
                    }
                }
            }else if(dy==0){
                // A dy of 0 comes from a layout pass rather than a finger scroll, for example
                // after rows are added. When the list is short enough that the last row already
                // shows, this lets the next page load without any scrolling; the return skips the
                // work when the end is not in view.
                if (!((firstVisibleItem + visibleItemCount) >= totalItemCount)) {
                    return;
                }
                // Same end-of-list handling as the downward branch.
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.getChildCount();
                if (hasMorePages) {
                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                        if (!ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                            progressBar.setVisibility(View.GONE);
                            CommonUtil.showSnackbar(rootLayout, GlobalState.networkUnavailableMessage);
                            return;
                        }
                        hasMorePages=false;
                        if (currentPage >= totalPages) {
                            return;
                        }
                        currentPage=currentPage+1;
                        loadTests();
                    }
                }
            }
        }
    };

    /**
     * Sends one page request. The form carries currentPage, the stored beta_id user id and type 1,
     * and the reply arrives in onResponse as TUTOR_MISSED_TESTS.
     */
    public void loadTests() {
        if(getActivity()==null){
            return;
        }
        if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("current_page", currentPage+"");
            builder.add("user_id", PrefsHelper.getString(getActivity(), "beta_id"));
            builder.add("type","1");
            AsyncTask<String, Void, String> serviceTask = new ServiceRequestTask(getActivity(), CommonUtil.getWebUrl(getActivity()) + "/app/common_services/module_student_records.php/combine_data", builder, CommonUtil.RequestType.TUTOR_MISSED_TESTS, this);
            // The first page hides the whole content area behind a blocking dialog. Later pages
            // keep the list visible and show the bottom progress bar instead.
            if (currentPage == 1) {
                CommonUtil.showLoadingSimple(loadingDialog,getActivity(),"Loading...",false);
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            serviceTask.execute();
        } else {
            // Offline on page 1 shows the tappable no-network image; on later pages only a
            // snackbar appears.
            if (currentPage == 1) {
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                CommonUtil.showSnackbar(rootLayout, GlobalState.networkUnavailableMessage);
            }
        }
    }
    /**
     * Loads from page 1 only when no tests are held yet. When rows are already present it only
     * logs and leaves the list as it is.
     */
    public void refreshTests() {
        CommonUtil.hideKeyboard(getActivity());
        if(tests!=null && tests.size() == 0) {

            CommonUtil.log(CommonUtil.LogLevel.ERROR, "list=", "update");
            currentPage = 1;
            loadTests();
        } else {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "else=", "updateL=UpdateSearchQuery");
        }
    }
}
