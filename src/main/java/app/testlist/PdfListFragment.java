package app.testlist;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.category.PdfCategoryAdapter;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import listeners.ResponseListener;

import prefs.GlobalState;
import prefs.PrefsHelper;

import tasks.DownloadTask;

import data.Category;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists downloadable PDF notes in a two-column grid. Tapping an item opens the local copy or
 * starts a download, and locked items are refused.
 */
public class PdfListFragment extends Fragment implements ResponseListener, View.OnClickListener, PdfCategoryAdapter.OnPdfClickListener {

    private RecyclerView recyclerView;
    private TextView errorText;
    private View networkLayout;

    private TextView retryButton;
    private ArrayList<Category> items;
    private PdfCategoryAdapter adapter;

    /**
     * Evaluated at construction, so any subclass logs under its own simple name.
     */
    private String logTag = getClass().getSimpleName();

    private Dialog progressDialog;

    /**
     * View states that showState accepts. They must stay compile-time constants so they can serve
     * as switch case labels.
     */
    private final int stateContent = 1;
    private final int stateEmpty = 2;
    private final int stateOffline = 3;
    private final int stateError = 4;

    /**
     * Returns 0 when there are no arguments or the key is absent, so a missing id is sent to the
     * server as "0".
     */
    private int getIntArgument(String key) {

        int value = 0;
        if (getArguments() != null && getArguments().containsKey(key)) {
            value = getArguments().getInt(key);
        }
        return value;
    }

    /**
     * Returns the empty string when the key is absent. A key present with a null value still
     * yields null.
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

        // Created here so loadPdfList can reuse one dialog for every request.
        progressDialog = new Dialog(getContext());
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);

        errorText = (TextView) root.findViewById(R.id.tv_error);
        networkLayout = root.findViewById(R.id.v_network_layer);
        // The retry button lives inside the offline layer, so that layer has to be found first.
        retryButton = (TextView) networkLayout.findViewById(R.id.try_again);

        retryButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);


    }

    /**
     * Only the offline state shows the network layer, and it returns early to keep it visible.
     * Every other known state falls through to hide it. An unknown state changes nothing.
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

    public void loadPdfList() {

        // When offline, no request is made and only the offline layer is shown.
        if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {

            FormBody.Builder request = new FormBody.Builder();
            request.add("category_id", getStringArgument("category_id"));
            request.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
            request.add("exam_level_id",  "" + getIntArgument("exam_level_id"));
            request.add("sub_cat_id", getStringArgument("sub_cat_id"));
            request.add("topic_id", "" + getIntArgument("topic_id"));
            // "2" selects the notes list at the same endpoint that the test list queries with "0".
            request.add("feature_type", "2");

            ServiceRequestTask task = new ServiceRequestTask(getActivity(), CommonUtil.getServicesUrl(getActivity())
                    + "/api/api_init.php?api=category_&action=test_list",
                    request, CommonUtil.RequestType.PDF_LIST_SERVICE, this);

            // The loading dialog is tied to the task before execute, so it is already showing when
            // the request starts.
            CommonUtil.showLoadingWithTask(progressDialog, getActivity(), "Please wait...", task, false);
            task.execute();
        } else {
            showState(stateOffline);
        }
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {

        // The dialog is closed first, so every exit path below leaves it dismissed.
        CommonUtil.closeDialog(progressDialog);
        if (!response.isEmpty()) {

            try {
                JSONObject jsonObj = new JSONObject(response);
                // A success value other than 1 falls through to the empty state, not the error
                // state.
                if (jsonObj.getInt("success") == 1) {
                    JSONArray jsonArr = jsonObj.getJSONArray("notes_list");
                    // The list is replaced rather than appended to, so a retry does not duplicate
                    // items.
                    items = new ArrayList<>();

                    for (int i = 0; i < jsonArr.length(); i++) {

                        JSONObject obj = jsonArr.getJSONObject(i);
                        Category testItem = new Category();
                        testItem.setTestId(obj.getString("test_id"));
                        testItem.setTestName(obj.getString("test_name"));
                        testItem.setDate(obj.getString("date"));
                        testItem.setNotesLink(obj.getString("notes_link"));
                        testItem.setAuthorId(obj.getString("author_id"));
                        testItem.setAuthorName(obj.getString("author_name"));
                        // Any missing key makes getString or getInt throw, which sends the whole
                        // response to the error state.
                        testItem.setLocked(obj.getInt("locked"));

                        items.add(testItem);
                    }
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, logTag, "pdfList s=" + items.size());

                    if (items.size() > 0) {

                        showState(stateContent);
                        // An existing adapter is refilled. Otherwise one is created, but only
                        // while the fragment is attached.
                        if (adapter != null) {
                            adapter.setItems(items);
                        } else {
                            if (getActivity() != null) {
                                adapter = new PdfCategoryAdapter(getActivity(), items);
                                recyclerView.setAdapter(adapter);
                                adapter.setOnPdfClickListener(this);
                            }
                        }
                        return;
                    }
                }

                showState(stateEmpty);
                return;
            } catch (Exception e) {
                CommonUtil.log(CommonUtil.LogLevel.ERROR, logTag, "e=" + e.toString());
            }
        }
        showState(stateError);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.try_again) {
            if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                loadPdfList();
            } else {
                CommonUtil.showToast(getActivity(), GlobalState.networkUnavailableMessage);
            }
        }
    }

    @Override
    public void onPdfClick(View view, int position) {

        if (getActivity() == null) {
            return;
        }
        // Guards against stale positions, for example when a tap arrives after the list has
        // shrunk.
        if (items.size() > 0 && items.size() > position) {
            if (items.get(position).getLocked() == 1) {
                CommonUtil.showSimpleDialog(getContext(), "", getContext().getResources().getString(R.string.unlock_test));
            } else {
                String errorMsg = "";
                if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                    String url = items.get(position).getNotesLink();

                    if (TextUtils.isEmpty(url)) {
                        errorMsg = getActivity().getString(R.string.error_file_not_supported);
                    } else {
                        String externalPath = CommonUtil.getExternalDirPath(getActivity());
                        CommonUtil.log(CommonUtil.LogLevel.ERROR,"link", "link = " + url + " filename= " + url.substring(url.lastIndexOf("/") + 1));

                        // Keeps the text after the last slash. For ".../files/a.pdf" that is
                        // "a.pdf". A URL with no slash keeps the whole string.
                        String fileName = url.substring(url.lastIndexOf("/") + 1);
                        CommonUtil.log(CommonUtil.LogLevel.ERROR,"filename ", " " + fileName);


                        // Files are kept per user under the external dir, as externalPath +
                        // user_id + "/" + name. This path must match wherever DownloadTask saves.
                        File f = new File(externalPath + PrefsHelper.getString(getActivity(), "user_id") + "/" + fileName);
                        CommonUtil.log(CommonUtil.LogLevel.ERROR,"file= ", "exists= " + f.exists() + " path= " + externalPath + PrefsHelper.getString(getActivity(), "user_id") + "/" + fileName);

                        // When a local copy exists it opens without any network use.
                        if (f.exists()) {
                            CommonUtil.log(CommonUtil.LogLevel.ERROR,"f.exists", " if " + externalPath + fileName);

                            CommonUtil.openPdfFile(getActivity(), externalPath + PrefsHelper.getString(getActivity(), "user_id") + "/" + fileName);
                            return;
                        } else {
                            CommonUtil.log(CommonUtil.LogLevel.ERROR,"else ", " else");

                            if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                                new DownloadTask(getActivity()).execute(url, fileName);
                                return;
                            } else {
                                errorMsg = GlobalState.networkUnavailableMessage;
                            }
                        }
                    }
                } else {
                    errorMsg = GlobalState.networkUnavailableMessage;
                }
                // Reached only on failure paths. Successful opens and downloads return early.
                CommonUtil.showSnackbar(view, errorMsg);
            }

        }

    }
}
