/*
 * Shows the tests for the category passed in the fragment arguments. loadTestList posts the
 * category, user, level, subcategory and topic ids to the test-list service; onResponse parses the
 * JSON reply into TestItem objects and hands them to a CategoryAdapter on the RecyclerView.
 * showState switches between the list, an empty or error message and an offline panel whose retry
 * button calls loadTestList again. Within this class a load starts from that button or from
 * onResume when pendingRefresh is set.
 */
package app.testlist;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.category.CategoryAdapter;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import listeners.ResponseListener;

import prefs.GlobalState;
import prefs.PrefsHelper;

import models.TestItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestListFragment extends Fragment implements ResponseListener, View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Kept as a field so that handleRequestError can report the parameters of the last request.
     */
    FormBody.Builder request;
    private TextView errorText;
    private View networkLayout;

    private TextView retryButton;
    private ArrayList<TestItem> items;
    private CategoryAdapter adapter;

    private String logTag = getClass().getSimpleName();

    private Dialog progressDialog;

    /**
     * Codes for showState; they stay final with constant values so they can serve as switch case
     * labels.
     */
    private final int stateContent = 1;
    private final int stateEmpty = 2;
    private final int stateOffline = 3;
    private final int stateError = 4;
    /**
     * Checked and cleared in onResume, so setting it causes one reload on the next resume.
     */
    public boolean pendingRefresh = false;

    /**
     * Returns 0 when there are no arguments or the key is absent, so loadTestList then sends "0"
     * for that field.
     */
    private int getIntArgument(String key) {

        int value = 0;
        if (getArguments() != null && getArguments().containsKey(key)) {
            value = getArguments().getInt(key);
        }
        return value;
    }

    /**
     * Falls back to an empty string under the same conditions as getIntArgument.
     */
    private String getStringArgument(String key) {

        String value = "";
        if (getArguments() != null && getArguments().containsKey(key)) {
            value = getArguments().getString(key);
        }
        return value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.category_test_fragment, container, false);

        // Built here and reused for every load; showLoadingWithTask shows it and onResponse closes
        // it.
        progressDialog = new Dialog(getContext());


        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        errorText = view.findViewById(R.id.tv_error);
        Log.e("Jordan121212",getStringArgument("category_id"));

        networkLayout = view.findViewById(R.id.v_network_layer);
        // The retry button is looked up inside the offline panel, so that layout must contain
        // try_again.
        retryButton = networkLayout.findViewById(R.id.try_again);
        retryButton.setOnClickListener(this);

    }

    /**
     * Only the offline state shows networkLayout, and it returns early to keep it visible;
     * content, empty and error all fall through to hide it, while an unknown code changes nothing.
     */
    private void showState(int state) {

        switch (state) {
            case stateContent:
                recyclerView.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                break;
            case stateOffline:
                recyclerView.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                networkLayout.setVisibility(View.VISIBLE);
                return;
            case stateEmpty:
                recyclerView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("No record found.");
                break;
            case stateError:
                recyclerView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Something went wrong.");
                break;
            default:
                return;
        }
        networkLayout.setVisibility(View.GONE);
    }

    public void loadTestList() {

        // Offline, no request is built and the offline panel is shown instead.
        if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {


            // A new builder per load replaces the field, so an error report carries this load's
            // parameters.
            request = new FormBody.Builder();
            request.add("category_id", getStringArgument("category_id"));
            request.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
            // String concatenation turns the int into decimal text, e.g. a missing exam_level_id
            // becomes "0".
            request.add("exam_level_id",  "" + getIntArgument("exam_level_id"));
            request.add("sub_cat_id", getStringArgument("sub_cat_id"));
            request.add("topic_id", "" + getIntArgument("topic_id"));
            request.add("feature_type", "0");

            ServiceRequestTask task = new ServiceRequestTask(getActivity(), CommonUtil.getServicesUrl(getActivity())
                    + "/api/api_init.php?api=category_&action=test_list",
                    request, CommonUtil.RequestType.TEST_LIST_SERVICE, this);

            CommonUtil.showLoadingWithTask(progressDialog, getActivity(), "Please wait...", task, false);
            // Runs after the dialog is shown so it covers the whole request; the reply comes back
            // to onResponse because this fragment is passed as the listener.
            task.execute();
        } else {
            showState(stateOffline);
        }
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {

        // Closed before any parsing so it disappears on every outcome, including parse failures.
        CommonUtil.closeDialog(progressDialog);
        // An empty reply skips parsing and ends in the error state.
        if (!response.isEmpty()) {

            try {
                JSONObject jsonObj = new JSONObject(response);
                // Any success value other than 1 leads to the empty state, not the error state; a
                // missing success key throws and is handled as an error.
                if (jsonObj.getInt("success") == 1) {
                    JSONArray jsonArr = jsonObj.getJSONArray("test_list");
                    items = new ArrayList<>();

                    for (int i = 0; i < jsonArr.length(); i++) {

                        JSONObject obj = jsonArr.getJSONObject(i);
                        TestItem testItem = new TestItem();
                        // Optional keys are read through has() with defaults, while required keys
                        // use getString or getInt, which throw on a missing key; so one entry
                        // lacking, say, lang sends the whole reply to the error path and shows no
                        // list.
                        testItem.setAttemptedTime(obj.has("attempted_time") ? obj.getString("attempted_time") : "");
                        testItem.setTestId(obj.getString("test_id"));
                        testItem.setTestName(obj.getString("test_name"));
                        testItem.setUpcoming(obj.has("upcoming") ? obj.getInt("upcoming") : 0);
                        testItem.setAvailableDate(obj.has("availabledate") ? obj.getString("availabledate") : "");
                        testItem.setTopicName(obj.getString("topic_name"));
                        testItem.setNumQuestions(obj.getInt("num_ques"));
                        testItem.setTotalTime(obj.getInt("total_time"));
                        testItem.setTtakenId(obj.getString("ttaken_id"));
                        // An entry without a locked key is treated as locked (1), whereas missing
                        // upcoming and is_challenge default to 0.
                        testItem.setLocked(obj.has("locked") ? obj.getInt("locked") : 1);
                        testItem.setVisible(1);
                        testItem.setTestType(obj.getInt("test_type"));
                        testItem.setDate(obj.getString("date"));
                        testItem.setLang(obj.getInt("lang"));
                        testItem.setQuestionIds(obj.getString("q_ids"));
                        testItem.setHandle(obj.getInt("handle"));
                        testItem.setHeaderFlag(obj.getInt("is_header"));
                        testItem.setMobileSiteUrl(obj.getString("mobile_site_url"));
                        testItem.setLink(obj.has("link") ? obj.getString("link") : "");
                        testItem.setChallenge(obj.has("is_challenge") ? obj.getInt("is_challenge") : 0);
                        testItem.setSectionCount(obj.has("section_count") ? obj.getString("section_count") : "0");

                        items.add(testItem);
                    }

                    CommonUtil.log(CommonUtil.LogLevel.ERROR, logTag, "subTopicList s=" + items.size());

                    // A success reply with an empty test_list array reaches the empty state below.
                    if (items.size() > 0) {

                        showState(stateContent);
                        // The adapter is reused only while it is still attached to this
                        // RecyclerView; otherwise a new one is built from the fresh list.
                        if (adapter != null && recyclerView.getAdapter() == adapter) {
                            // The adapter's data is swapped in place.
                            adapter.updateItems(items);
                        } else {
                            // When the fragment is detached no adapter is created, though the list
                            // view was already made visible above.
                            if (getActivity() != null) {
                                adapter = new CategoryAdapter(TestListFragment.this, getActivity(), items, getStringArgument("category_id"), getStringArgument("category_name"), false);
                                recyclerView.setAdapter(adapter);
                            }
                        }
                        // Returning here keeps a filled list from being overwritten by the empty
                        // state below.
                        return;
                    }
                }
                showState(stateEmpty);
                return;
            } catch (Exception e) {
                CommonUtil.log(CommonUtil.LogLevel.ERROR, logTag, "e=" + e.toString());
                CommonUtil.handleRequestError(getContext(), CommonUtil.RequestType.TEST_LIST_SERVICE, request, response, e);
            }
        }
        // Reached after an empty reply or any exception during parsing.
        showState(stateError);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.try_again) {
            // While still offline the retry shows a toast and leaves the panel as it is.
            if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                loadTestList();
            } else {
                CommonUtil.showToast(getActivity(), GlobalState.networkUnavailableMessage);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "CTLA", "onResume " + pendingRefresh);

        // the result of the connectivity check is not used here
        ConnectivityHelper.getInstance(getContext()).isNetworkAvailable();
        if (pendingRefresh) {

            // Cleared before loading so a load that fails does not repeat on every later resume.
            pendingRefresh = false;
            loadTestList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility changes are only logged; they do not start a load.
        super.setUserVisibleHint(isVisibleToUser);
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "CTLA", "setUserVisibleHint=" + isVisibleToUser);

    }
}
