/*
 * Fetches per-question timing for one taken test, shows the total saved time and a list of
 * questions, and lets the user filter that list with three buttons. loadTimeAnalysis posts the
 * taken-test, user, test and category ids and runs a ServiceRequestTask behind a full-screen
 * loading dialog. onResponse closes the dialog and then shows an error, shows a subscription
 * prompt, or parses the timing array. Parsing fills three field lists, all questions plus taken
 * and saver subsets, which onClick later swaps into the RecyclerView, so the filters only have
 * data after a successful response. onCreateView must run before either method, since both use the
 * views it binds.
 */
package app.analysis;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ConnectivityHelper;

import adapter3.TimeAnalysisAdapter;

import prefs.PrefsHelper;

import model.Stat;

import app.network.ServiceRequestTask;

import listeners.ResponseListener;

/**
 * Also acts as the click listener for the three filter buttons and the no-network image, and
 * onClick routes them by view id.
 */
public class TimeAnalysisFragment extends Fragment implements ResponseListener, View.OnClickListener {

    View rootView;
    RecyclerView recyclerView;
    TextView timeTextView;
    TextView noItemText;

    LinearLayout analysisLayout;
    Button allButton;
    Button takenButton;
    Button saverButton;
    RelativeLayout subscribedLayout;
    TextView messageText;
    Button subscribeButton;

    ImageView noNetworkImage;

    private Dialog progressDialog;
    /**
     * Refilled on each successful parse; every question is in allItems and in at most one of
     * takenItems or savedItems.
     */
    List<Stat> allItems = new ArrayList<>();
    List<Stat> takenItems = new ArrayList<>();
    List<Stat> savedItems = new ArrayList<>();

    @Override
    public void onResponse(String response, CommonUtil.RequestType type, boolean fromCache) {

        if (getActivity() == null) return;

        // While the fragment is being removed, only the loading dialog is closed and the response
        // is dropped.
        if (isRemoving()) {
            CommonUtil.closeDialog(progressDialog);
            return;
        }

        if (isAdded()) {

            // Only the loading dialog is closed here, and the branch below decides which panel
            // becomes visible.
            CommonUtil.closeDialog(progressDialog);

            if (type == CommonUtil.RequestType.GET_TIME_ANALYSIS) {

                if (response.isEmpty())
                    CommonUtil.showDialog(getActivity(), "", "Something went wrong. Please try later", this::onDismissAndExit, 1);

                else {
                    try {

                        // The checks run in order: success 0 shows the HTML message and exits;
                        // success 2 shows the message with no subscribe button; otherwise
                        // user_subscribed 0 shows the prompt with an unlock button, and any other
                        // value shows the timing data. user_subscribed is read only once both
                        // success 0 and 2 are ruled out.
                        JSONObject object = new JSONObject(response);

                        if(object.getInt("success")==0)
                            CommonUtil.showDialog(getActivity(), "", "" + Html.fromHtml(object.getString("message")), this::onErrorDismissed, 1);

                        else if(object.getInt("success")==2){
                            subscribedLayout.setVisibility(View.VISIBLE);
                            analysisLayout.setVisibility(View.GONE);
                            messageText.setText(Html.fromHtml(object.getString("message")));
                            subscribeButton.setVisibility(View.GONE);
                        }

                        else if(object.getInt("user_subscribed")==0){
                            subscribedLayout.setVisibility(View.VISIBLE);
                            analysisLayout.setVisibility(View.GONE);
                            messageText.setText(object.getString("message"));

                            // The subscribe button only shows the unlock_test string in a simple
                            // dialog.
                            subscribeButton.setOnClickListener(view -> {
                                onUnlockClicked(view);
                            });
                        }

                        else{

                            // All three lists are cleared before parsing so a repeated load
                            // replaces the entries instead of appending to them.
                            takenItems.clear();
                            savedItems.clear();
                            allItems.clear();
                            analysisLayout.setVisibility(View.VISIBLE);
                            subscribedLayout.setVisibility(View.GONE);

                            // The total saved time is shown exactly as the server sends it.
                            timeTextView.setText(object.getString("saved_time"));

                            JSONArray array = object.getJSONArray("time_analysis");
                            for(int i=0; i<array.length(); i++) {

                                JSONObject jsonObject = array.getJSONObject(i);
                                Stat stat = new Stat();

                                // Stat's generic fields hold the question number in minValue, the
                                // topic name in unit, the time text in label and the saved flag in
                                // maxValue; anything reading these objects must use the same
                                // mapping.
                                stat.setMinValue(jsonObject.getInt("que_no"));
                                stat.setUnit(jsonObject.getString("topic_name"));
                                stat.setLabel(jsonObject.getString("time"));
                                stat.setMaxValue(jsonObject.getInt("saved"));
                                // A saved value other than 0 or 1 leaves the question only in
                                // allItems. Example: flags 0, 1, 0, 3 give four entries in all,
                                // two in taken and one in saver.
                                allItems.add(stat);
                                // "saved" 0 goes to the taken list, 1 to the saver list
                                if(jsonObject.getInt("saved")==0)
                                    takenItems.add(stat);
                                else if(jsonObject.getInt("saved")==1)
                                    savedItems.add(stat);
                            }

                            // After each load the list shows allItems, whatever filter was picked
                            // before.
                            if(allItems.size()==0){
                                noItemText.setText("No record found");
                                recyclerView.setVisibility(View.GONE);
                                noItemText.setVisibility(View.VISIBLE);
                            }
                            else {
                                recyclerView.setAdapter(new TimeAnalysisAdapter(getActivity(), allItems));
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                recyclerView.setVisibility(View.VISIBLE);
                                noItemText.setVisibility(View.GONE);
                            }
                        }

                    } catch (Exception e) {
                        // Malformed JSON or a missing key, such as success 1 without
                        // user_subscribed or an element without que_no, ends here with the generic
                        // dialog that exits the screen.
                        e.printStackTrace();
                        CommonUtil.showDialog(getActivity(), "", "Something went wrong. Please try later", this::onDismissAndExit, 1);
                    }
                }
            }
        }
    }

    private void onUnlockClicked(View v) {
        CommonUtil.showSimpleDialog(getContext(), "", requireContext().getResources().getString(R.string.unlock_test));
    }


    /**
     * Callback for the server-message dialog: it closes the shared CommonUtil.alertDialog and then
     * finishes the hosting activity.
     */
    private void onErrorDismissed(View view) {
        CommonUtil.alertDialog.dismiss();
        requireActivity().finish();
    }

    /**
     * Callback for the generic-failure dialog, which also leaves the screen.
     */
    private void onDismissAndExit(View view) {
        CommonUtil.alertDialog.dismiss();
        requireActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.time_analysis_fragment,container,false);

        // The progress dialog is created here so it exists before loadTimeAnalysis runs.
        progressDialog = new Dialog(getContext());
        recyclerView = (RecyclerView)rootView.findViewById(R.id.time_data);
        timeTextView = (TextView)rootView.findViewById(R.id.time_txt);
        analysisLayout = (LinearLayout)rootView.findViewById(R.id.time_analysis_page);
        subscribedLayout = (RelativeLayout)rootView.findViewById(R.id.subscribed);
        noItemText = (TextView)rootView.findViewById(R.id.no_item);
        noNetworkImage = rootView.findViewById(R.id.no_network);
        // The no-network image shares onClick, where its case reloads the data.
        noNetworkImage.setOnClickListener(this);

        allButton = (Button)rootView.findViewById(R.id.all_btn);
        saverButton = (Button)rootView.findViewById(R.id.saver_btn);
        takenButton = (Button)rootView.findViewById(R.id.taken_btn);

        messageText = (TextView)rootView.findViewById(R.id.text_msg);
        subscribeButton = (Button)rootView.findViewById(R.id.subscribe_btn);

        allButton.setOnClickListener(this);
        saverButton.setOnClickListener(this);
        takenButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    /**
     * Public entry point for the request. user_id comes from stored preferences, while the
     * ttakenId, test_id and main_cat_id arguments fill ttakenid, test_id and category_id.
     * requireArguments throws if the fragment has no arguments.
     */
    public void loadTimeAnalysis() {

        if (getActivity() == null) return;

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("ttakenid", requireArguments().getString("ttakenId"));
        builder.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
        // Appending an empty string turns a missing argument into the text "null" rather than a
        // null value.
        builder.add("test_id",requireArguments().getString("test_id")+"");
        builder.add("category_id",requireArguments().getString("main_cat_id")+"");
        if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {

            ServiceRequestTask requestTask = new ServiceRequestTask(getActivity(),
                    CommonUtil.getServicesUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/time_wise_analysis",
                    builder, CommonUtil.RequestType.GET_TIME_ANALYSIS, this);

            // The analysis page and subscription panel stay hidden while loading, and onResponse
            // shows the right one again.
            analysisLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            CommonUtil.showLoadingFull(progressDialog, getActivity(), requestTask, "Loading..", false, false);
            subscribedLayout.setVisibility(View.GONE);
            requestTask.execute();
        }
        else {
            // When offline, only the no-network image stays visible, and tapping it reloads
            // through onClick.
            analysisLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.VISIBLE);
            subscribedLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View view) {
        // Every tap first resets all three buttons to grey backgrounds, grey text and plain icons,
        // and then the matching case highlights only the chosen button.
        allButton.setBackgroundResource(R.drawable.time_analysis_all_grey_btn);
        saverButton.setBackgroundResource(R.drawable.time_analysis_saver_grey_btn);
        takenButton.setBackgroundResource(R.drawable.time_analysis_taken_grey_btn);
        saverButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver, 0, 0, 0);
        takenButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken, 0, 0, 0);
        takenButton.setTextColor(Color.parseColor("#a3a3a3"));
        allButton.setTextColor(Color.parseColor("#a3a3a3"));
        saverButton.setTextColor(Color.parseColor("#a3a3a3"));
        switch(view.getId()){

            // Each filter case either installs a fresh adapter over its list or, when that list is
            // empty, hides the list and shows a message for that filter. Example: with no taken
            // items, the taken button shows the "did not take any time" text.
            case R.id.all_btn : if(allItems.size()==0){
                noItemText.setText("No record found");
                recyclerView.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
            }
            else {
                recyclerView.setAdapter(new TimeAnalysisAdapter(getActivity(), allItems));
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.GONE);
            } allButton.setBackgroundResource(R.drawable.time_analysis_all_btn);
                allButton.setTextColor(Color.WHITE); break;
            case R.id.saver_btn: if(savedItems.size()==0){
                noItemText.setText("You did not save any time on any question");
                recyclerView.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
            }
            else {
                recyclerView.setAdapter(new TimeAnalysisAdapter(getActivity(), savedItems));
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.GONE);
            } saverButton.setBackgroundResource(R.drawable.time_analysis_saver_blue_btn);
                saverButton.setTextColor(Color.WHITE);
                saverButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver_w, 0, 0, 0);
                takenButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken, 0, 0, 0); break;
            case R.id.taken_btn: if(takenItems.size()==0){
                noItemText.setText("You did not take any time on any question");
                recyclerView.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
            }
            else {
                recyclerView.setAdapter(new TimeAnalysisAdapter(getActivity(), takenItems));
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.GONE);
            } saverButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver, 0, 0, 0);
                takenButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken_w, 0, 0, 0);
                takenButton.setBackgroundResource(R.drawable.time_analysis_taken_blue_btn);
                takenButton.setTextColor(Color.WHITE); break;
            // A tap on the no-network image reloads, after the button styling above has already
            // been reset to grey.
            case R.id.no_network : loadTimeAnalysis();break;
        }
    }
}
