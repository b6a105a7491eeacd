/*
 * Shows a two-column grid of videos selected by the category, exam level, sub-category and topic
 * arguments, reading a cached JSON reply from the local test database first. With cached rows the
 * list is shown and a quiet network refresh starts; without them a request runs behind a loading
 * dialog, or the offline layer appears. A server reply with success 1 is saved to the cache and
 * read back through the same offline path, so parsing happens in one method. showState picks which
 * of the list, message text and network layer is visible, and closes the loading dialog.
 */
package app.testlist2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.category.ui.VideoAdapter;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.testdata.TestDatabase;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.VideoPlayer;
import com.pelriTro.android.gtaMyTestPrep.classes.YouTubeVideoPlayer;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import listeners.ResponseListener;

import prefs.GlobalState;
import prefs.PrefsHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import models.VideoItem;

/**
 * Acts as its own request callback, retry-button click handler and adapter item listener.
 */
public class VideoListFragment extends Fragment implements ResponseListener, View.OnClickListener, VideoAdapter.VideoClickListener {

    private RecyclerView recyclerView;
    private TextView errorText;
    private RelativeLayout networkLayout;
    private Dialog loadingDialog;
    /**
     * Holds only the most recently started request, which onDestroyView cancels.
     */
    private ServiceRequestTask loadTask;
    private TestDatabase localDatabase;
    /**
     * Null until a cached reply with success 1 is parsed; onResponse checks it to decide whether a
     * list is already on screen.
     */
    private ArrayList<VideoItem> videoList;
    private VideoAdapter adapter;
    /**
     * View states for showState; each makes exactly one of the list, the message text and the
     * network layer visible.
     */
    private final int STATE_CONTENT = 1, STATE_EMPTY = 2, STATE_OFFLINE = 3, STATE_ERROR = 4;
    /**
     * Rebuilt from scratch on each request, so no fields carry over between calls.
     */
    private FormBody.Builder request;
    /**
     * Set by onViewCreated. The first time a cached list is shown it is cleared and a background
     * refresh starts, and onResume refreshes only once it is false.
     */
    private boolean isFirstLoad = true;

    public VideoListFragment() {


    }

    /**
     * Returns 0 when there are no arguments or the key is absent, so a missing id is sent as "0".
     */
    private int getIntArgument(String key) {
        if (getArguments() != null && getArguments().containsKey(key)) {
            return getArguments().getInt(key);
        }
        return 0;
    }

    /**
     * Returns an empty string for missing arguments or an absent key.
     */
    private String getStringArgument(String key) {
        if (getArguments() != null && getArguments().containsKey(key)) {
            return getArguments().getString(key);
        }
        return "";
    }

    /**
     * Sends the same list request as loadVideoList but shows no loading dialog. When the network
     * is unavailable it does nothing, leaving the current state on screen.
     */
    private void refreshVideoList() {
        Log.e("VideoList","getVideoListBackground");
        if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
            request = new FormBody.Builder();
            request.add("category_id", getStringArgument("category_id"));
            request.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
            // For example, with no exam_level_id argument this sends exam_level_id=0.
            request.add("exam_level_id", getIntArgument("exam_level_id") + "");
            request.add("sub_cat_id", getStringArgument("sub_cat_id"));
            request.add("topic_id",getIntArgument("topic_id")+"");
            // feature_type is always 1, here and in loadVideoList.
            request.add("feature_type", 1 + "");

            // The result arrives in onResponse.
            loadTask = new ServiceRequestTask
                    (getActivity(), CommonUtil.getServicesUrl(getActivity()) + "/api/api_init.php?api=category_&action=test_list",
                            request, CommonUtil.RequestType.VIDEO_LIST_SERVICE, this);
            loadTask.execute();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadOfflineVideoList() {

        Log.e("VideoList","get_Offline_VIDEO_LIST_SERVICE_DATA");
        // The cache is looked up by the same five values that onResponse uses when saving, so a
        // reply stored there is found here.
        Cursor cursor = localDatabase.getVideoListCursor(
                PrefsHelper.getString(getActivity(), "user_id"),
                getStringArgument("category_id"),
                getIntArgument("exam_level_id") + "",
                getStringArgument("sub_cat_id"),
                getIntArgument("topic_id")+ ""
        );

        // Any row means a cached reply exists and is parsed here; no rows falls through to a
        // network load.
        if (cursor.getCount() != 0) {
            try {
                String jsonStr;
                try {
                    // The cursor is closed in the finally block even if the column lookup throws;
                    // the exception then reaches the outer catch and shows the error state.
                    jsonStr = cursor.getString(cursor.getColumnIndex("json"));
                } finally {
                    cursor.close();
                }
                JSONObject responseObj = new JSONObject(jsonStr);

                // A cached reply whose success is not 1 shows the empty message.
                if (responseObj.getInt("success") == 1) {
                    JSONArray tests = responseObj.getJSONArray("video_list");

                    // A new list replaces the old one, so repeated loads do not append duplicates.
                    videoList = new ArrayList<>();

                    for (int i = 0; i < tests.length(); i++) {
                        JSONObject test = tests.getJSONObject(i);
                        VideoItem videoItem = new VideoItem();
                        videoItem.setTestId(test.getString("test_id"));
                        videoItem.setTestName(test.getString("test_name"));
                        videoItem.setDate(test.getString("date"));
                        videoItem.setVideoLink(test.getString("video_link"));
                        videoItem.setAuthorId(test.getString("author_id"));
                        videoItem.setAuthorName(test.getString("author_name"));
                        // A missing key in any entry throws, so one bad entry aborts the whole
                        // list and the catch below shows the error state.
                        videoItem.setLocked(test.getInt("locked"));
                        videoList.add(videoItem);
                    }
                    if (videoList.size() > 0) {
                        // This can run from onResponse after an asynchronous request, when the
                        // fragment may already be detached; returning here skips both the adapter
                        // update and the refresh.
                        if (!isAdded() || isRemoving() || requireActivity().isFinishing()) return;

                        adapter.setItems(videoList);
                        adapter.notifyDataSetChanged();
                        adapter.setOnItemClickListener(this);
                        showState(STATE_CONTENT);
                        // After showing the cached list once, fetch a fresh copy from the server
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            // The flag is now false, so when this refresh's reply comes back
                            // through this method it does not start another refresh.
                            refreshVideoList();
                        }
                    } else {
                        showState(STATE_EMPTY);
                    }
                } else {
                    showState(STATE_EMPTY);
                }

            } catch (Exception e) {
                // Covers a missing json column, malformed JSON or a missing field.
                showState(STATE_ERROR);
            }

        } else {
            // No cached rows: close the cursor and fetch from the network, which shows a loading
            // dialog or the offline layer.
            cursor.close();
            loadVideoList();
        }
    }

    private void showState(int state) {
        // Returns before touching views or the dialog when the fragment is not attached, is being
        // removed or its activity is finishing; in that case the loading dialog is left open.
        if (!isAdded() || isRemoving() || requireActivity().isFinishing()) return;

        switch (state) {
            case STATE_CONTENT:
                recyclerView.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                networkLayout.setVisibility(View.GONE);
                break;

            case STATE_EMPTY:
                recyclerView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                networkLayout.setVisibility(View.GONE);
                errorText.setText("No record found.");
                break;
            case STATE_OFFLINE:
                recyclerView.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                networkLayout.setVisibility(View.VISIBLE);
                break;

            case STATE_ERROR:
                recyclerView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                networkLayout.setVisibility(View.GONE);
                errorText.setText("Something went wrong.");
                break;
        }
        // Runs after every state, including an unknown value, so each reply that reaches showState
        // dismisses the loading dialog.
        CommonUtil.closeDialog(loadingDialog);
    }

    /**
     * Handles the list request's reply using only the body text; requestType and succeeded are not
     * read.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean succeeded) {
        Log.e("VideoList","getWebResponse");

        if (!result.isEmpty()) {
            try {
                JSONObject responseObj = new JSONObject(result);
                if (responseObj.getInt("success") == 1) {
                    // The raw reply is cached before display, keyed like the query in
                    // loadOfflineVideoList.
                    localDatabase.saveVideoList(
                            PrefsHelper.getString(getActivity(), "user_id"),
                            getStringArgument("category_id"),
                            getIntArgument("exam_level_id") + "",
                            getStringArgument("sub_cat_id"),
                            getIntArgument("topic_id")+ "",
                            result
                    );
                    // Reading the reply back through the offline path keeps parsing in one place;
                    // the return skips the fallback at the end.
                    loadOfflineVideoList();
                    return;
                } else {
                    // A reply with success other than 1 keeps a list that is already shown, and
                    // otherwise shows the empty message rather than the error message.
                    showState(videoList != null && !videoList.isEmpty() ? STATE_CONTENT : STATE_EMPTY);
                    return;
                }

            } catch (Exception ignored) {

            }
        }
        // Reached on an empty result or unparsable JSON. A list already on screen is kept.
        showState(videoList != null && !videoList.isEmpty() ? STATE_CONTENT : STATE_ERROR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the child views are looked up later in
        // onViewCreated.
        View view = inflater.inflate(R.layout.category_test_fragment, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            // Only the task stored last is cancelled, since each new request overwrites loadTask.
            loadTask.cancel(true);
        }

    }

    @Override
    public void onItemClick(View view, int position) {
        // Returns when detached, since the dialogs, intents and strings below need the activity.
        if (getActivity() == null) return;

        // Ignores positions past the end of the list; for example, a click at position 5 on a
        // five-item list does nothing.
        if (videoList.size() > 0 && videoList.size() > position) {
            // A locked item (locked == 1) only shows the unlock message and never opens a player.
            if (videoList.get(position).getLocked() == 1) {
                CommonUtil.showSimpleDialog(getContext(), "", getContext().getResources().getString(R.string.unlock_test));
            } else {
                String error = "";
                if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                    String videoLink = videoList.get(position).getVideoLink();
                    // Empty links and links ending in .swf get the not-supported message instead
                    // of a player.
                    if (!TextUtils.isEmpty(videoLink) && !videoLink.endsWith(".swf")) {
                        Intent intent;
                        // The match ignores case, so "youtube" also opens the YouTube player; any
                        // other type opens the generic player.
                        if (videoList.get(position).getVideoType().equalsIgnoreCase("YouTube")) {
                            intent = new Intent(getActivity(), YouTubeVideoPlayer.class);
                        } else {
                            intent = new Intent(getActivity(), VideoPlayer.class);
                        }
                        // Both players receive the link under the extra key video_link.
                        startActivity(intent.putExtra("video_link", videoLink));
                        return;
                    } else {
                        error = getActivity().getString(R.string.error_file_not_supported);
                    }
                } else {
                    error = GlobalState.networkUnavailableMessage;
                }
                // Reached for an unsupported link or no network; the message is shown against the
                // clicked view.
                CommonUtil.showSnackbar(view, error);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume only when the flag is already false. After a cache miss the flag is
        // still true, because loadVideoList already ran from onViewCreated, so this resume just
        // clears it.
        if (!isFirstLoad) {
            refreshVideoList();
        } else {
            isFirstLoad = false;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset for every new view so that a recreated view again gets one background refresh
        // after its first cached display.
        isFirstLoad = true;
        // The database and dialog are created per view, before loadOfflineVideoList needs them.
        localDatabase = new TestDatabase(getContext());
        loadingDialog = new Dialog(getContext());

        recyclerView = view.findViewById(R.id.recycler_view);
        errorText = view.findViewById(R.id.tv_error);
        networkLayout = view.findViewById(R.id.v_network_layer);

        TextView retry = view.findViewById(R.id.try_again);
        retry.setOnClickListener(this);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setHasFixedSize(true);
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);
        // Loading starts only after all views and the adapter exist, because the load path may
        // call showState and the adapter right away.
        loadOfflineVideoList();
    }

    /**
     * Runs a full load: it shows a loading dialog tied to the task, or shows the offline layer
     * when there is no network.
     */
    public void loadVideoList() {
        Log.e("VideoList","getVideoList");
        if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
            request = new FormBody.Builder();
            request.add("category_id", getStringArgument("category_id"));
            request.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
            request.add("exam_level_id", getIntArgument("exam_level_id") + "");
            request.add("sub_cat_id", getStringArgument("sub_cat_id"));
            request.add("topic_id",getIntArgument("topic_id")+"");
            request.add("feature_type", 1 + "");

            loadTask = new ServiceRequestTask
                    (getActivity(),
                            CommonUtil.getServicesUrl(getActivity()) + "/api/api_init.php?api=category_&action=test_list",
                            request,
                            CommonUtil.RequestType.VIDEO_LIST_SERVICE,
                            this);
            // The dialog is opened before execute so that showState, reached from onResponse, can
            // close it.
            CommonUtil.showLoadingWithTask(loadingDialog, getActivity(),
                    "Please wait...", loadTask, false);
            loadTask.execute();
        } else {
            // The retry button in this layer leads back here through onClick.
            showState(STATE_OFFLINE);
        }
    }

    @Override
    public void onClick(View v) {
        String error = "";
        // Only the retry button is handled; clicks on other views do nothing.
        switch (v.getId()) {
            case R.id.try_again:
                // The network is checked again here, so with no connection a toast appears and the
                // offline layer stays.
                if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                    loadVideoList();
                } else {
                    error = GlobalState.networkUnavailableMessage;
                    CommonUtil.showToast(getActivity(), error);
                }
                break;
        }
    }

}
