/*
 * Shows the tests for one category selection, reading a locally cached server reply first and then
 * refreshing it from a web service. The fragment arguments (category_id, exam_level_id,
 * sub_cat_id, topic_id) and the stored user_id serve both as request parameters and as the cache
 * key. onResume uses firstLoad to choose between a cache read and a silent background fetch.
 * Replies arrive in onResponse, which saves successful JSON and redraws through loadOfflineTests,
 * while showState switches between the list, a message and the retry layer. Item taps come back
 * through launch, which opens a tab screen for a group or passes the item to openTest to choose
 * the screen to open.
 */
package app.testlist2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLinkNew;
import com.pelriTro.android.gtaMyTestPrep.new_category_design_1.main_classes.New_CategoryTestTab;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestPlatform;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.testdata.TestDatabase;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.category.ui.CategoryAdapter;
import prefs.PrefsHelper;
import prefs.GlobalState;
import tasks.DownloadTask;
import models.TestListModel;
import okhttp3.FormBody;
import listeners.ResponseListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements three callbacks: ResponseListener receives service replies, the click listener serves
 * the retry button, and CategoryAdapter.TestLauncher receives item taps from the adapter.
 */
public class TestListFragment extends Fragment implements ResponseListener, View.OnClickListener, CategoryAdapter.TestLauncher {

    private RecyclerView recyclerView;
    private TextView errorText;
    private RelativeLayout networkLayout;
    /**
     * These are the view states passed to showState. They are final ints with constant
     * initializers, which is what lets them serve as switch case labels there.
     */
    private final int stateContent = 1, stateEmpty = 2, stateOffline = 3, stateError = 4;
    /**
     * When true, the next onResume reads the cache, which then triggers one background refresh.
     * When false, onResume only refreshes in the background. The launch and openTest methods set
     * it back to true before leaving for screens whose return should reread the cache.
     */
    private boolean firstLoad = true;

    private CategoryAdapter adapter;
    /**
     * Holds the single request in flight. fetchTestListInBackground and onPause cancel whatever
     * this field points to.
     */
    private ServiceRequestTask loadTask;
    private TestDatabase database;
    /**
     * Kept as a field so that onResponse can attach the parameters of the latest request to an
     * error report.
     */
    private FormBody.Builder requestParams;
    private ArrayList<TestListModel.TestItem> testList;
    private Dialog progressDialog;
    /**
     * openTest records these for the last item opened before it runs the lock check, so they are
     * set even when a locked test is refused.
     */
    private String mainCategoryId = null;
    private TestListModel.TestItem selectedTest = null;
    private String selectedTestId = null;
    private String savedTitle = null;


    /**
     * Returns 0 when there are no arguments or the key is absent, so a missing topic_id becomes
     * "0" in both the cache key and the request.
     */
    private int getIntArgument(String key) {
        return getArguments() != null && getArguments().containsKey(key) ? getArguments().getInt(key) : 0;
    }
    /**
     * Returns an empty string when there are no arguments or the key is absent, which keeps the
     * string concatenations and request fields non-null.
     */
    private String getStringArgument(String key) {
        return getArguments() != null && getArguments().containsKey(key) ? getArguments().getString(key) : "";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attach because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.category_test_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset on every new view, so the first resume after the view is recreated reads the cache
        // before refreshing.
        firstLoad = true;
        database = new TestDatabase(getContext());
        progressDialog = new Dialog(getContext());
        recyclerView = view.findViewById(R.id.recycler_view);
        errorText = view.findViewById(R.id.tv_error);
        networkLayout = view.findViewById(R.id.v_network_layer);
        // The retry button sits inside the offline layer and is handled by onClick.
        view.findViewById(R.id.try_again).setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // The adapter has no data until loadOfflineTests calls setData.
        adapter = new CategoryAdapter(1);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes, the list already on screen stays in place while the refresh runs
        // without a dialog.
        if (!firstLoad) {
            fetchTestListInBackground();
        } else {
            loadOfflineTests();
        }
    }

    /**
     * Parses the cached JSON for the current argument set and shows it. On the first call with a
     * cache hit, it also starts one background refresh. onResponse calls this again after
     * saving the fresh result; firstLoad is false by then, so the refresh does not loop.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void loadOfflineTests() {
        Log.e("Robin", "get_Offline_TEST_LIST_SERVICE_DATA");
        // The cache key is user_id plus the five arguments. fetchTestList and onResponse must
        // use the same values in the same order, or saved data is never found.
        Cursor cursor = database.getTestListCursor(PrefsHelper.getString(getActivity(), "user_id"),
                getStringArgument("category_id"), "" + getIntArgument("exam_level_id"), getStringArgument("sub_cat_id"), "" + getIntArgument("topic_id"));

        // Nothing cached yet: load from the server with a progress dialog
        if (cursor.getCount() == 0) {
            cursor.close();
            // Cleared before fetching so the reload that onResponse triggers does not start a
            // second background request.
            firstLoad = false;
            fetchTestList();
            return;
        }

        try {
            // The cached row holds the whole server reply in its json column, which is the same
            // string onResponse saved after a success.
            JSONObject json = new JSONObject(cursor.getString(cursor.getColumnIndex("json")));
            if (json.getInt("success") == 1) {
                JSONArray array = json.getJSONArray("test_list");
                testList = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    TestListModel.TestItem parsedItem = new TestListModel.TestItem();
                    // Optional keys get defaults here: a missing locked value counts as locked
                    // (1), a missing is_challenge as 0, a missing section_count as "0", and the
                    // other optional keys as empty strings. Every other key is required, and a
                    // missing one throws into the catch below, which shows the error state.
                    parsedItem.setAttemptedTime(item.has("attempted_time") ? item.getString("attempted_time") : "");
                    parsedItem.setTestId(item.getString("test_id"));
                    parsedItem.setTestName(item.getString("test_name"));
                    parsedItem.setTopicName(item.getString("topic_name"));
                    parsedItem.setNumQuestions(item.getInt("num_ques"));
                    parsedItem.setTotalTime(item.getInt("total_time"));
                    parsedItem.setTtakenId(item.getString("ttaken_id"));
                    parsedItem.setLocked(item.has("locked") ? item.getInt("locked") : 1);
                    parsedItem.setItemState(1);
                    parsedItem.setTestType(item.getInt("test_type"));
                    parsedItem.setDate(item.getString("date"));
                    parsedItem.setLang(item.getInt("lang"));
                    parsedItem.setQuestionIds(item.getString("q_ids"));
                    parsedItem.setHandle(item.getInt("handle"));
                    parsedItem.setIsHeader(item.getInt("is_header"));
                    parsedItem.setMobileSiteUrl(item.getString("mobile_site_url"));
                    parsedItem.setLink(item.has("link") ? item.getString("link") : "");
                    parsedItem.setIsChallenge(item.has("is_challenge") ? item.getInt("is_challenge") : 0);
                    parsedItem.setSectionCount(item.has("section_count") ? item.getString("section_count") : "0");
                    parsedItem.setErrorMsg(item.has("error_msg") ? item.getString("error_msg") : "");
                    testList.add(parsedItem);
                }

                TestListModel model = new TestListModel(testList, "m");
                if (testList.size() > 0) {
                    // This can run from a network callback after the fragment has detached.
                    // isAdded is checked first because requireActivity throws when there is no
                    // activity.
                    if (isAdded() && !isRemoving() && !requireActivity().isFinishing()) {
                        adapter.setData(model, getStringArgument("category_id"), getStringArgument("category_name"), false, database, "" + getIntArgument("exam_level_id"), getStringArgument("sub_cat_id"));
                        adapter.notifyDataSetChanged();
                        // Registering the launcher routes taps on items back to launch in this
                        // fragment.
                        adapter.setLauncher(this);
                        showState(stateContent);
                        // Cached data is shown; refresh it once from the server
                        if (firstLoad) {
                            firstLoad = false;
                            fetchTestListInBackground();
                        }
                    }
                } else {
                    // An empty test_list array and a reply whose success is not 1 both end in the
                    // "No record found." message.
                    showState(stateEmpty);
                }
            } else {
                showState(stateEmpty);
            }
        } catch (Exception e) {
            showState(stateError);
        } finally {
            cursor.close();
        }
    }

    /**
     * Does nothing when the fragment is detached or removing, or when the activity is finishing.
     * Otherwise it sets exactly one of the three views visible for the known states.
     */
    private void showState(int state) {
        if (isAdded() && !isRemoving() && !requireActivity().isFinishing()) {
            switch (state) {
                case stateContent:
                    recyclerView.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);
                    networkLayout.setVisibility(View.GONE);
                    break;
                case stateEmpty:
                    recyclerView.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    networkLayout.setVisibility(View.GONE);
                    errorText.setText("No record found.");
                    break;
                case stateOffline:
                    recyclerView.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    networkLayout.setVisibility(View.VISIBLE);
                    break;
                case stateError:
                    recyclerView.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    networkLayout.setVisibility(View.GONE);
                    errorText.setText("Something went wrong.");
                    break;
            }
            // The progress dialog closes for every state, so calling showState is how the dialog
            // opened by fetchTestList is dismissed.
            CommonUtil.closeDialog(progressDialog);
        }
    }

    /**
     * Foreground load: it shows a progress dialog and, when offline, goes straight to the retry
     * layer without making a request. Its parameters must carry the same values as the cache key
     * so that onResponse saves under the key loadOfflineTests reads.
     */
    public void fetchTestList() {
        Log.e("Robin", "getTestList");
        if (!ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
            showState(stateOffline);
            return;
        }
        requestParams = new FormBody.Builder();
        requestParams.add("category_id", getStringArgument("category_id"));
        requestParams.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
        requestParams.add("exam_level_id", "" + getIntArgument("exam_level_id"));
        requestParams.add("sub_cat_id", getStringArgument("sub_cat_id"));
        requestParams.add("topic_id", "" + getIntArgument("topic_id"));
        requestParams.add("feature_type", "0");

        loadTask = new ServiceRequestTask(getActivity(), CommonUtil.getServicesUrl(getActivity()) + "/api/api_init.php?api=category_&action=test_list", requestParams, CommonUtil.RequestType.TEST_LIST_SERVICE, this);
        // The dialog is shown together with the task before execution starts; showState closes it
        // when the reply is handled.
        CommonUtil.showLoadingWithTask(progressDialog, getActivity(), "Please wait...", loadTask, false);
        loadTask.execute();
    }

    /**
     * Background refresh: it shows no dialog and returns quietly when offline, so the list already
     * on screen stays untouched.
     */
    public void fetchTestListInBackground() {
        Log.e("Robin", "getTestListBackground");
        if (!ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable())
            return;
        // Cancels the earlier task before the field is overwritten, because onPause can only
        // cancel the task this field points to.
        if (loadTask != null) loadTask.cancel(true);
        requestParams = new FormBody.Builder();
        requestParams.add("category_id", getStringArgument("category_id"));
        requestParams.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
        requestParams.add("exam_level_id", "" + getIntArgument("exam_level_id"));
        requestParams.add("sub_cat_id", getStringArgument("sub_cat_id"));
        requestParams.add("topic_id", "" + getIntArgument("topic_id"));
        requestParams.add("feature_type", "0");
        loadTask = new ServiceRequestTask(getActivity(), CommonUtil.getServicesUrl(getActivity()) + "/api/api_init.php?api=category_&action=test_list", requestParams, CommonUtil.RequestType.TEST_LIST_SERVICE, this);
        loadTask.execute();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean succeeded) {
        Log.e("Robin", "getWebResponse");
        // An empty result is shown as an error unless the cached list is on screen. Only
        // success == 1 is saved to the cache, so a failure reply never overwrites good cached data.
        boolean keepCached = recyclerView.getVisibility() == View.VISIBLE && !progressDialog.isShowing();
        if (!result.isEmpty()) {
            try {
                if (new JSONObject(result).getInt("success") == 1) {
                    // The reply is stored under the same six-part key that loadOfflineTests reads,
                    // and the reload right after that parses it and redraws the list.
                    database.saveTestList(PrefsHelper.getString(getActivity(), "user_id"), getStringArgument("category_id"), "" + getIntArgument("exam_level_id"), getStringArgument("sub_cat_id"), "" + getIntArgument("topic_id"), result);
                    loadOfflineTests();
                } else if (!keepCached) {
                    showState(stateEmpty);
                }
            } catch (Exception e) {
                // The report carries the parameters of the most recent request together with the
                // raw reply that failed to parse.
                CommonUtil.reportError(getContext(), CommonUtil.RequestType.TEST_LIST_SERVICE, requestParams, result, e);
                if (!keepCached) showState(stateError);
            }
        } else if (!keepCached) {
            showState(stateError);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending request is cancelled when the fragment leaves the foreground, and onResume
        // starts a new load on return.
        if (loadTask != null) loadTask.cancel(true);
    }

    @Override
    public void onClick(View view) {
        // Retry reloads with the dialog when online. When offline it shows a toast, and the retry
        // layer stays on screen.
        if (view.getId() == R.id.try_again) {
            if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                fetchTestList();
            } else {
                CommonUtil.showToast(getActivity(), GlobalState.networkUnavailableMessage);
            }
        }
    }


    @Override
    public void launch(ArrayList<TestListModel.TestItem> modelList, String category_name, String category_id, String exam_level_id, String sub_cat_id, int position, int type, boolean isOfflineClicked) {
        TestListModel.TestItem item = modelList.get(position);
        // The item opens directly for an offline tap, or when it has at most one test, no PDFs and
        // no videos. For example, totals of 1 test, 0 PDFs and 0 videos call openTest, while 3
        // tests open the tab screen instead.
        if (isOfflineClicked || (item.getTotalTest() <= 1 && item.getTotalPdf() <= 0 && (item.getTotalVideo() <= 0 || (position <= 0 && adapter == null)))) {
            openTest(modelList, category_name, category_id, exam_level_id, sub_cat_id, position, type, isOfflineClicked);
        } else {
            // Set so that returning from the tab screen rereads the cache and refreshes it.
            firstLoad = true;
            Intent intent = new Intent(getContext(), New_CategoryTestTab.class);
            intent.putExtra("category_id", category_id);
            intent.putExtra("category_name", category_name);
            // Sent as an int to match the int argument this fragment reads; a non-numeric
            // exam_level_id throws NumberFormatException.
            intent.putExtra("exam_level_id", Integer.parseInt(exam_level_id));
            intent.putExtra("sub_cat_id", sub_cat_id);
            intent.putExtra("topic_name", modelList.get(position).getTopicName());
            intent.putExtra("topic_id", modelList.get(position).getTopicId());
            intent.putExtra("total_test", modelList.get(position).getTotalTest());
            intent.putExtra("total_pdf", modelList.get(position).getTotalPdf());
            intent.putExtra("total_video", modelList.get(position).getTotalVideo());
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }


    /**
     * Dispatches one tapped item. Locked items only show a message, type 5 opens or downloads a
     * PDF, and type 4 opens a web page, the test info screen, a resumed test or the analysis
     * screen. Other types do nothing.
     */
    void openTest(final ArrayList<TestListModel.TestItem> testItems, String category_name, String category_id, String exam_level_id, String sub_cat_id, int position, int type, boolean isOfflineClicked){
        Intent intent;
        TestListModel.TestItem item = testItems.get(position);
        // A test counts as attempted when the server ttaken id is not "0" or local ttaken rows
        // exist, and either case clears the show_online_test preference.
        if (!item.getTtakenId().equals("0") || database.getTtakenCount(PrefsHelper.getString(getContext(), "user_id"), category_id, item.getTestId()) > 0) {
            PrefsHelper.putBoolean(getContext(), "show_online_test", false);
        }
        mainCategoryId = category_id;
        selectedTest = item;
        selectedTestId = item.getTestId();
        if (item.getLocked() == 1 || item.getUnlockRequired() == 1) {
            // Shows the item's own error_msg when there is one, and the unlock_test string
            // otherwise.
            CommonUtil.showSimpleDialog(getContext(), "", item.getErrorMsg().isEmpty() ? getResources().getString(R.string.unlock_test) : item.getErrorMsg());
            return;
        }
        int testType = item.getTestType();
        // Type 4 is handled by the else-if chain below; only type 5 is handled inside this block.
        if (testType != 4) {
            if (testType == 5) {
                String link = item.getLink();
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));
                if (!link.equals("")) {
                    // The file name is the text after the last slash, so "docs/unit1.pdf" gives
                    // "unit1.pdf"; a link with no slash uses the whole link, since lastIndexOf
                    // returns -1.
                    String fileName = link.substring(link.lastIndexOf("/") + 1);
                    // PDFs are stored in a folder named after the user_id under the external
                    // directory path, so each user has a separate copy.
                    File file = new File(CommonUtil.getExternalDirPath(getContext()) + PrefsHelper.getString(getContext(), "user_id") + "/" + fileName);
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "file= ", "exists= " + file.exists() + " path= " + PrefsHelper.getString(getContext(), "user_id") + "/" + fileName);
                    if (file.exists()) {
                        CommonUtil.openPdfFile(getContext(), CommonUtil.getExternalDirPath(getContext()) + PrefsHelper.getString(getContext(), "user_id") + "/" + fileName);
                    } else if (ConnectivityHelper.getInstance(getContext()).isNetworkAvailable()) {
                        // Tells the adapter which row the download belongs to; the adapter, as the
                        // listener, reacts when the download reports back.
                        adapter.selectedPosition = position;
                        DownloadTask downloadTask = new DownloadTask(getContext());
                        downloadTask.setListener(adapter);
                        downloadTask.execute(item.getLink(), fileName);
                    } else {
                        CommonUtil.showToast(getContext(), "Check your internet connection");
                    }
                } else {
                    CommonUtil.showToast(getContext(), "No record found.");
                }
            }
        } else if (item.getHandle() == 0) {
            // A type 4 item with handle 0 opens its mobile site URL in the web screen with
            // auto-login requested.
            Intent intent2 = new Intent(getContext(), WebLinkNew.class);
            intent2.putExtra("is_header", item.getIsHeader());
            intent2.putExtra("link", item.getMobileSiteUrl());
            Log.e("robinlee1111111", item.getMobileSiteUrl());
            intent2.putExtra("header_text", item.getTestName());
            intent2.putExtra("get_auto_login", 1);
            intent2.putExtra("module", false);
            intent2.putExtra(GlobalState.newCategoryDetail, true);
            startActivity(intent2);
        } else if (item.getTtakenId().equalsIgnoreCase("0") && database.getTtakenCount(PrefsHelper.getString(getContext(), "user_id"), category_id, item.getTestId()) <= 0) {
            // An existing resume_test row means the test was started and can be resumed
            int resumeRows = database.getRowCount("resume_test", "test_id = " + DatabaseUtils.sqlEscapeString(item.getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(getContext(), "user_id")));
            // With no resume row, the test info screen opens as a fresh start and flags that there
            // is no database entry yet.
            if (resumeRows <= 0) {
                intent = new Intent(getContext(), TestInfo.class);
                intent.putExtra("test_id", item.getTestId());
                intent.putExtra("lang", item.getLang());
                intent.putExtra("isMock", item.getIsMock());
                intent.putExtra("module", false);
                intent.putExtra("main_cat_id", category_id);
                intent.putExtra("no_entry_in_database", true);
                intent.putExtra("main_cat_name", category_name);
            } else {
                // The language and ttaken id for the resume come from local tables rather than
                // from the server list.
                String language = database.getColumnValue("resume_test", "language", "test_id like " + DatabaseUtils.sqlEscapeString(item.getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(getContext(), "user_id")));
                String resumeTtakenId = database.getColumnValue("ttaken_table", "ttakenId", "test_id = " + DatabaseUtils.sqlEscapeString(item.getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(getContext(), "user_id")));
                Intent intent3 = new Intent(getContext(), TestPlatform.class);
                intent3.putExtra("ttakenId", resumeTtakenId);
                intent3.putExtra("btn", "Resume");
                intent3.putExtra("testattempted", "");
                // This is true only when the stored language equals "english" ignoring case.
                // Calling equalsIgnoreCase on the literal makes a null value give false instead of
                // throwing.
                intent3.putExtra("languageFlag", "english".equalsIgnoreCase(language));
                intent3.putExtra("test_id", item.getTestId());
                intent3.putExtra("boolFlag", true);
                intent3.putExtra("no_entry_in_database", false);
                intent3.putExtra("test_name", item.getTestName());
                intent3.putExtra("isMock", item.getIsMock());
                intent3.putExtra("lang", item.getLang());
                intent3.putExtra("module", false);
                intent3.putExtra("main_cat_id", category_id);
                intent3.putExtra("main_cat_name", category_name);
                // The pattern is a three-letter month, a two-digit day, a comma and a four-digit
                // year, with English month names whatever the device locale.
                intent3.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                intent = intent3;
            }
            startActivity(intent);
        } else {
            // Reached for a type 4 test with a non-zero handle that was already attempted, judged
            // by the server id or by local rows. It resets firstLoad so that returning from the
            // analysis screen refreshes the list.
            firstLoad = true;
            // The server ttaken id is used unless it is empty or "0", in which case the locally
            // stored value is used; for example, "0" with a local row falls back to the local id.
            String ttakenId = (item.getTtakenId().isEmpty() || item.getTtakenId().equals("0")) ? database.getTtakenValue(PrefsHelper.getString(getContext(), "user_id"), category_id, item.getTestId()) : item.getTtakenId();
            Intent intent4 = new Intent(getContext(), GeneralAnalysis.class);
            intent4.putExtra("ttakenId", ttakenId);
            intent4.putExtra("test_id", item.getTestId());
            intent4.putExtra("lang", item.getLang());
            intent4.putExtra("isMock", item.getIsMock());
            intent4.putExtra("test_name", item.getTestName());
            intent4.putExtra("main_cat_id", category_id);
            // Sectional analysis is turned on only for more than one section: "3" gives true,
            // while "1" or the default "0" gives false, and non-numeric text throws
            // NumberFormatException.
            intent4.putExtra("show_sectional_analysis", Integer.parseInt(testItems.get(position).getSectionCount()) > 1);
            intent4.putExtra("no_entry_in_database", true);
            intent4.putExtra("main_cat_name", category_name);
            startActivity(intent4);
        }
    }
}
