/*
 * Lets a student pick a batch, subject and topic from cascading spinners, fetch the topics they
 * missed for that choice, and ask for a topic's presentation. loadScheduleTopics (started by
 * refresh or by tapping the error or no-network view) posts one request, and populateBatches
 * builds the batch spinner from the reply. Each spinner's selection handler fills the next spinner
 * from JSON stored on the chosen item. The search button calls loadMissedPpts, and tapping a
 * listed row calls onItemClick. All three requests answer through onResponse, which dispatches on
 * the request type and shares the selected-id fields, the missedTopics list and the single
 * progress dialog.
 */
package app.ralnoren;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import model.BatchItem;
import okhttp3.FormBody;
import listeners.ResponseListener;
import prefs.GlobalState;
import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the retry and view-more views, as the row-click listener of
 * the list adapter, and as the callback for every ServiceRequestTask it starts.
 */
public class MissedPptFragment extends Fragment implements View.OnClickListener,LeaveRecordAdapter.LeaveClickListener, ResponseListener {


    View rootView;
    Spinner subjectSpinner,batchSpinner,topicSpinner;
    ImageView noNetworkImage;
    ScrollView contentScroll;
    CardView section2Card;
    CardView section1Card;
    RecyclerView recyclerView;
    TextView viewMoreText,errorMessage;
    private ServiceRequestTask requestTask;
    private FormBody.Builder requestParams;
    private Dialog progressDialog;
    LeaveRecordAdapter missedPptAdapter;
    Button searchButton;
    /**
     * Each spinner list holds a placeholder at index 0. The selection handlers treat position 0 as
     * "nothing chosen".
     */
    List<BatchItem> batches=new ArrayList<>();
    List<LabelItem> subjects=new ArrayList<>();
    List<ValueItem> topics=new ArrayList<>();
    /**
     * Kept in step with the adapter's records, because both are filled in the same loop.
     * onItemClick uses the adapter position to index this list.
     */
    ArrayList<RecordItem> missedTopics = new ArrayList<>();
    /**
     * An empty string means that level has not been chosen. The search button, onResume and
     * onItemClick's reload path all require the three to be non-empty before loading missed
     * topics.
     */
    String selectedTopicId="",selectedSubjectId="",selectedBatchId="";
    /**
     * Set when the status screen is opened from view-more, and cleared once onResume has reloaded
     * the list.
     */
    boolean pendingReload = false;

    /**
     * Posts only the beta_id stored in preferences. The reply reaches onResponse as
     * STUDENT_SCHEDULE_TOPICS, which hands it to populateBatches. Without a network it shows only
     * the no-network image, and a tap on that image comes back here through onClick.
     */
    private void loadScheduleTopics()
    {
        ConnectivityHelper helper = ConnectivityHelper.getInstance(getContext());

        if(helper.isNetworkAvailable())
        {
            errorMessage.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            requestParams = new FormBody.Builder()
                    .add("beta_id", PrefsHelper.getString(getContext(), "beta_id"));

            requestTask = new ServiceRequestTask(getContext(),
                    CommonUtil.getWebUrl(getContext()) + "/app/common_services/module_student_records.php/student_schedule_topics",
                    requestParams, CommonUtil.RequestType.STUDENT_SCHEDULE_TOPICS, this);

            // The dialog shown here is closed at the top of onResponse, whatever the request type.
            CommonUtil.showLoadingSimple(progressDialog, getContext(), "Loading...", false);

            // The form stays hidden until populateBatches succeeds, so a failed load never leaves
            // stale spinners on screen.
            contentScroll.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);

            requestTask.execute();
        }
        else
        {
            // set the Image view visibility
            noNetworkImage.setVisibility(View.VISIBLE);
            errorMessage.setVisibility(View.GONE);
        }
    }

    /**
     * This parses the schedule-topics response into the batch spinner and wires the cascading
     * batch, subject and topic spinners. It shows an error message on malformed JSON. request is unused.
     */
    private void populateBatches(String response, CommonUtil.RequestType request)
    {
        try
        {
            if(!response.isEmpty())
            {
                JSONObject data = new JSONObject(response);

                if(data.getInt("success") == 1)
                {

                    // Cleared before refilling so that a repeated load through refresh or a retry
                    // tap does not append a second copy of every batch.
                    batches.clear();

                    JSONArray jsonBatches = data.getJSONArray("batches");

                    // The placeholder's empty JSON string is never parsed, because the batch
                    // handler takes the i == 0 branch first.
                    BatchItem placeholder=new BatchItem();
                    placeholder.setId("0");
                    placeholder.setName("Select Batch");
                    placeholder.setAttendanceJson("");
                    batches.add(placeholder);
                    for (int i = 0; i < jsonBatches.length(); i++)
                    {
                         BatchItem batchItem=new BatchItem();
                         JSONObject batchObject= jsonBatches.getJSONObject(i);

                         batchItem.setId(batchObject.getString("batch_id"));
                         batchItem.setName(batchObject.getString("batch_name"));
                         // Stores the whole batch object as text so that its subjects are parsed
                         // only when that batch is chosen.
                         batchItem.setAttendanceJson(String.valueOf(batchObject));
                         batches.add(batchItem);
                    }
                    // Populate batches
                    SpinnerAdapter adaptor = new SpinnerAdapter(getContext(), batches);
                    batchSpinner.setAdapter(adaptor);

                    batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                        {

                            CommonUtil.log(CommonUtil.LogLevel.e, "onItemSelected ", "position "+i);
                            CommonUtil.log(CommonUtil.LogLevel.e, "setFullJson ", "position "+batches.get(i).getAttendanceJson());
                            CommonUtil.log(CommonUtil.LogLevel.e, "getBatchId ", "position "+batches.get(i).getId());
                            // Read before the branch. For the placeholder it is the empty string
                            // and goes unused.
                            String responseJson = batches.get(i).getAttendanceJson();
                            // Choosing the placeholder again hides every control below the batch
                            // spinner and clears only the batch id. The subject and topic ids keep
                            // their old values, but the search button that checks them is hidden.
                            if(i==0) {
                                subjectSpinner.setVisibility(View.GONE);
                                topicSpinner.setVisibility(View.GONE);
                                searchButton.setVisibility(View.GONE);
                                section2Card.setVisibility(View.GONE);
                                selectedBatchId="";
                            } else {
                                selectedBatchId=batches.get(i).getId();
                                // LeaveRecordAdapter.leaveRecords is reached through the class
                                // itself, so it is a static list. Clearing it together with
                                // missedTopics drops results from the previous choice and keeps
                                // both lists the same length.
                                if( LeaveRecordAdapter.leaveRecords!=null)
                                {
                                    missedTopics.clear();
                                    LeaveRecordAdapter.leaveRecords.clear();
                                    section2Card.setVisibility(View.GONE);
                                }
                                JSONArray jsonSubjects = null;
                                try {
                                    // Rebuilt on each batch choice, so the subject spinner only
                                    // ever shows the subjects of the current batch.
                                    subjects.clear();
                                    JSONObject batchJson = new JSONObject(responseJson);
                                    jsonSubjects = batchJson.getJSONArray("subjects");
                                    // The placeholder's subject id is empty, so choosing it leaves
                                    // selectedSubjectId blank.
                                    LabelItem placeholder=new LabelItem();
                                    placeholder.setSubjectId("");
                                    placeholder.setSubjectName("Select Subject");
                                    placeholder.setFullJson("");
                                    subjects.add(placeholder);
                                    for (int j = 0; j < jsonSubjects.length(); j++)
                                    {
                                        LabelItem labelItem=new LabelItem();
                                        JSONObject subjectObject= jsonSubjects.getJSONObject(j);
                                        labelItem.setSubjectId(subjectObject.getString("subject_id"));
                                        labelItem.setSubjectName(subjectObject.getString("subject_name"));
                                        // A subject's topics are nested in a key named after the
                                        // subject itself, for example subject_name "Physics" leads
                                        // to the object under "Physics". If that key is absent,
                                        // getJSONObject throws and the catch abandons the
                                        // whole subject list.
                                        labelItem.setFullJson(String.valueOf(subjectObject.getJSONObject(subjectObject.getString("subject_name"))));

                                        subjects.add(labelItem);
                                    }
                                    LabelSpinnerAdapter subjectSpinnerAdapter = new LabelSpinnerAdapter(getContext(), subjects);
                                    subjectSpinner.setAdapter(subjectSpinnerAdapter);
                                    subjectSpinner.setVisibility(View.VISIBLE);
                                    subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            CommonUtil.log(CommonUtil.LogLevel.e, "onItemSelected ", "position " + i);
                                            CommonUtil.log(CommonUtil.LogLevel.e, "setFullJson ", "position " + subjects.get(i).getFullJson());
                                            CommonUtil.log(CommonUtil.LogLevel.e, "getsubjectId ", "position " + subjects.get(i).getSubjectId());
                                            CommonUtil.log(CommonUtil.LogLevel.e, "getsubjectName ", "position " + subjects.get(i).getSubjectName());
                                            // Shadows the batch handler's variable of the same
                                            // name. It holds the chosen subject's nested object,
                                            // which is where the topics array is read from.
                                            String responseJson = subjects.get(i).getFullJson();

                                            if (i == 0) {
                                                topicSpinner.setVisibility(View.GONE);
                                                searchButton.setVisibility(View.GONE);
                                                section2Card.setVisibility(View.GONE);
                                                selectedSubjectId="";
                                            } else {
                                                selectedSubjectId=subjects.get(i).getSubjectId();
                                                if (LeaveRecordAdapter.leaveRecords != null) {
                                                    missedTopics.clear();
                                                    LeaveRecordAdapter.leaveRecords.clear();
                                                    section2Card.setVisibility(View.GONE);
                                                }

                                                JSONArray jsonTopic = null;
                                                try {
                                                    // Cleared first for the same reason as subjects:
                                                    // each subject choice replaces the topic list rather
                                                    // than adding to it.
                                                    topics.clear();
                                                    JSONObject subjectJson = new JSONObject(responseJson);
                                                    jsonTopic = subjectJson.getJSONArray("topics");
                                                    ValueItem placeholder = new ValueItem();
                                                    placeholder.setValue("Select Topic");
                                                    topics.add(placeholder);
                                                    for (int k = 0; k < jsonTopic.length(); k++) {

                                                        ValueItem topicItem = new ValueItem();

                                                        // Topics arrive as plain strings, not objects. For
                                                        // example, a topics array of two names gives spinner
                                                        // positions 1 and 2 after the placeholder.
                                                        String topic = jsonTopic.getString(k);
                                                        topicItem.setValue(topic);
                                                        topics.add(topicItem);
                                                    }

                                                    ValueSpinnerAdapter topicspinerAdapter = new ValueSpinnerAdapter(getContext(), topics);
                                                    topicSpinner.setAdapter(topicspinerAdapter);
                                                    topicSpinner.setVisibility(View.VISIBLE);
                                                    topicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        @Override
                                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                            if (i == 0) {
                                                                searchButton.setVisibility(View.GONE);
                                                                section2Card.setVisibility(View.GONE);
                                                                selectedTopicId = "";

                                                            } else {
                                                                // The topic's text itself serves as its id.
                                                                // loadMissedPpts sends it as the "topic" form field.
                                                                selectedTopicId = topics.get(i).getValue();
                                                                if(LeaveRecordAdapter.leaveRecords!=null)
                                                                {
                                                                    missedTopics.clear();
                                                                    LeaveRecordAdapter.leaveRecords.clear();
                                                                    section2Card.setVisibility(View.GONE);
                                                                }
                                                                searchButton.setVisibility(View.VISIBLE);
                                                                // A new listener replaces the old one on each topic
                                                                // choice. It reads the three fields only when
                                                                // clicked, so it always searches the selection
                                                                // current at that moment.
                                                                searchButton.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // Guards against a click after an earlier level has
                                                                        // been reset to its placeholder.
                                                                        if (!selectedBatchId.equalsIgnoreCase("") && !selectedSubjectId.equalsIgnoreCase("") && !selectedTopicId.equalsIgnoreCase("")) {
                                                                            loadMissedPpts(selectedBatchId, selectedSubjectId, selectedTopicId);
                                                                        } else {
                                                                            CommonUtil.showSnackbar(contentScroll, "Please select all field");
                                                                        }

                                                                    }
                                                                });


                                                            }
                                                        }

                                                        @Override
                                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                                        }
                                                    });

                                                } catch (Exception ex) {
                                                    topicSpinner.setVisibility(View.GONE);
                                                    searchButton.setVisibility(View.GONE);
                                                    selectedTopicId = "";
                                                    CommonUtil.log(CommonUtil.LogLevel.e, "Exception ", "Topic List" + ex.toString());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                } catch (Exception ex) {
                                    subjectSpinner.setVisibility(View.GONE);
                                    topicSpinner.setVisibility(View.GONE);
                                    searchButton.setVisibility(View.GONE);
                                    selectedSubjectId="";
                                    selectedTopicId="";
                                    CommonUtil.log(CommonUtil.LogLevel.e, "Exception ", "Subject List" + ex.toString());
                                }
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });


                    // Returning here skips the shared error display below. Only the success path
                    // reveals the form.
                    contentScroll.setVisibility(View.VISIBLE);
                    return;
                }
                else
                {
                    contentScroll.setVisibility(View.GONE);
                    noNetworkImage.setVisibility(View.GONE);
                    // The server's own message is shown for a reply whose success field is not 1.
                    errorMessage.setText(CommonUtil.getMessageFromJson(response));
                }
            }
            else
            {
                // response was empty
                contentScroll.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                errorMessage.setText("Something went wrong. Please try later");
            }

            // This is reached only for an empty response or success != 1. Any JSON exception skips
            // it and is handled by the catch below.
            errorMessage.setVisibility(View.VISIBLE);

        }
        catch (Exception ex ) {
            // Catches JSON parsing failures in the top-level reply, for example a missing
            // "batches" key. It shows the same generic text as an empty response.
            contentScroll.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            errorMessage.setText("Something went wrong. Please try later");
            errorMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResponse(String result, CommonUtil.RequestType request, boolean success) {
        // Closing the dialog first means every request type, and also a reply that fails to parse,
        // ends its loading indicator.
        CommonUtil.closeDialog(progressDialog);

        switch (request) {
            case STUDENT_SCHEDULE_TOPICS: {
                // The success flag passed to this method is not consulted for any request type.
                // Each branch decides from the reply's own "success" field.
                populateBatches(result, request);
            }
            break;
            case GET_MISSED_PPT: {
                try {

                    CommonUtil.closeDialog(progressDialog);

                    JSONObject data = new JSONObject(result);

                    if (data.getInt("success") == 1) {
                        // The old results are dropped only after a successful reply. On a failure
                        // reply the previous list stays visible.
                        if( LeaveRecordAdapter.leaveRecords!=null)
                        {
                            missedTopics.clear();
                            LeaveRecordAdapter.leaveRecords.clear();
                        }
                        JSONArray jsonmissedTopics = data.getJSONArray("missed_topics");
                        // An empty result hides the list card instead of showing an empty list.
                        if (jsonmissedTopics.length() == 0) {
                            section2Card.setVisibility(View.GONE);
                        } else {
                            section2Card.setVisibility(View.VISIBLE);
                            for (int j = 0; j < jsonmissedTopics.length(); j++) {
                                JSONObject topicObject = jsonmissedTopics.getJSONObject(j);

                                RecordItem recordItem = new RecordItem();
                                // The fields are mapped onto the record's generic setters. The
                                // topic name goes into the status, the topic id into the detail,
                                // and the request_ppt integer into the title. onItemClick reads
                                // the topic id back from the detail.
                                recordItem.setStatus(topicObject.getString("topic_name"));
                                recordItem.setDate(topicObject.getString("date"));
                                recordItem.setDetail(topicObject.getString("topic_id"));
                                recordItem.setTitle(topicObject.getInt("request_ppt"));
                                missedTopics.add(recordItem);
                                // Appending to missedTopics and to the adapter in the same
                                // iteration keeps the row positions identical in both lists.
                                missedPptAdapter.addRecord(recordItem);
                            }
                        }
                    } else {
                        // show alert dialog with error
                        CommonUtil.showSimpleDialog(getContext(), "", data.getString("message"));
                    }
                }
                catch (Exception ex) {
                    // A parse failure is only logged. The card keeps whatever visibility it had,
                    // and no message is shown.
                    CommonUtil.log(CommonUtil.LogLevel.e,"Exception ", "Missed PPT List"+ex.toString());
                }
            }
            break;
            case USER_REQUEST_PPT: {
                try {

                    CommonUtil.closeDialog(progressDialog);

                    JSONObject data = new JSONObject(result);

                    // On success the list is fetched again with the current selection, so the
                    // requested row shows its updated request state.
                    if (data.getInt("success") == 1) {

                        CommonUtil.showSimpleDialog(getContext(), "", data.getString("message"));
                        loadMissedPpts(selectedBatchId, selectedSubjectId, selectedTopicId);

                    } else {
                        // show alert dialog with error
                        CommonUtil.showSimpleDialog(getContext(), "", data.getString("message"));
                    }
                }
                catch (Exception ex) {
                    CommonUtil.log(CommonUtil.LogLevel.e,"Exception ", "Missed PPT"+ex.toString());
                }
            }
            break;
            // Any other request type is ignored.
            default: {
            }
        }

    }

    /**
     * Binds the views and sets up the list, but starts no request. Data appears only after refresh
     * or a retry tap calls loadScheduleTopics.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tutor_missed_ppt, container, false);

        // A single dialog is created here and reused by every request this fragment starts.
        progressDialog = new Dialog(getActivity());
        contentScroll = rootView.findViewById(R.id.scroll);
        section1Card = rootView.findViewById(R.id.section1);
        batchSpinner = rootView.findViewById(R.id.spinner_batch);
        subjectSpinner = rootView.findViewById(R.id.spinner_product);
        topicSpinner = rootView.findViewById(R.id.spinner_topic);
        section2Card = rootView.findViewById(R.id.section2);
        recyclerView = rootView.findViewById(R.id.leave_list);
        noNetworkImage = rootView.findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        viewMoreText = rootView.findViewById(R.id.view_more);
        viewMoreText.setOnClickListener(this);
        errorMessage = rootView.findViewById(R.id.error_message);
        errorMessage.setOnClickListener(this);
        searchButton = rootView.findViewById(R.id.search_btn);
        missedPptAdapter = new LeaveRecordAdapter(getContext());
        // Row taps on the list come back to this fragment's onItemClick.
        missedPptAdapter.setClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list's own size does not depend on its contents, so adding records does not cause a
        // fresh layout pass of the RecyclerView.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(missedPptAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload the list after returning from the status screen
        if (pendingReload && !selectedBatchId.equalsIgnoreCase("") && !selectedSubjectId.equalsIgnoreCase("") && !selectedTopicId.equalsIgnoreCase("")) {
            loadMissedPpts(selectedBatchId, selectedSubjectId, selectedTopicId);
            pendingReload = false;
        }
    }


    /**
     * Takes position as an index into missedTopics, which matches the adapter's order. Rows whose
     * topic id is empty are ignored.
     */
    @Override
    public void onItemClick(View v, int position) {
        if(!(missedTopics.get(position).getDetail()).equalsIgnoreCase("")){
            if(ConnectivityHelper.getInstance(getContext()).isNetworkAvailable()) {
                FormBody.Builder requestParams = new FormBody.Builder();
                // The user_id field is filled from the stored beta_id preference, the same value
                // used as beta_id in the other requests.
                requestParams.add("user_id", PrefsHelper.getString(getContext(), "beta_id"));
                requestParams.add("topic_id", missedTopics.get(position).getDetail());
                ServiceRequestTask requsetTask = new ServiceRequestTask(getContext(), CommonUtil.getWebUrl(getContext()) + "/app/common_services/module_student_records.php/user_request_ppt",
                        requestParams, CommonUtil.RequestType.USER_REQUEST_PPT, this);
                CommonUtil.showLoadingSimple(progressDialog, getContext(), "Please wait...", false);
                // The reply is handled by the USER_REQUEST_PPT branch of onResponse, which on
                // success refreshes the list.
                requsetTask.execute();

            } else {
                // Without a network nothing is sent and only a snackbar is shown. The list is left
                // unchanged.
                CommonUtil.showSnackbar(contentScroll, GlobalState.networkUnavailableMessage);
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public MissedPptFragment() {
        // Required empty public constructor
    }

    /**
     * The parameters shadow the selected-id fields. Callers pass those fields, and the reply is
     * handled by the GET_MISSED_PPT branch of onResponse.
     */
    public void loadMissedPpts(String selectedBatchId,String selectedSubjectId,String selectedTopicId){
        // Hidden up front so that an earlier load error does not stay on screen above the new
        // results.
        errorMessage.setVisibility(View.GONE);
        ConnectivityHelper connectHelper = ConnectivityHelper.getInstance(getContext());
        if (connectHelper.isNetworkAvailable()) {

            FormBody.Builder requestParams = new FormBody.Builder();
            requestParams.add("beta_id", PrefsHelper.getString(getContext(), "beta_id"));
            requestParams.add("batch_id", selectedBatchId);
            requestParams.add("subject_id", selectedSubjectId);
            requestParams.add("topic", selectedTopicId);
            ServiceRequestTask requsetTask = new ServiceRequestTask(getContext(), CommonUtil.getWebUrl(getContext()) + "/app/common_services/module_student_records.php/student_schedule_topic_ppts"
                    , requestParams, CommonUtil.RequestType.GET_MISSED_PPT, this);
            // Unlike the other requests, the task itself is handed to the loading helper along
            // with the dialog.
            CommonUtil.showLoadingFull(progressDialog, getContext(), requsetTask, "Please wait...", false,false);
            noNetworkImage.setVisibility(View.GONE);
            // The form is made visible before the reply arrives, because the spinners above the
            // list must stay usable while it loads.
            contentScroll.setVisibility(View.VISIBLE);
            requsetTask.execute();

        } else {
            // set the Image view visibility
            noNetworkImage.setVisibility(View.VISIBLE);
            // Hiding the form leaves only the no-network image, whose tap reloads the schedule
            // topics rather than retrying this search.
            contentScroll.setVisibility(View.GONE);
        }
    }

    /**
     * A public entry point that only restarts the first load. The selected ids and the shown list
     * are left as they were until new spinner choices reset them.
     */
    public void refresh()
    {
        CommonUtil.log(CommonUtil.LogLevel.e, "list=", "update");
        loadScheduleTopics();
    }


    @Override
    public void onClick(View view) {
        // handle error tap
        switch (view.getId()) {
            // The error text and the no-network image share one path: a tap retries the first load
            // from scratch.
            case R.id.error_message:
            case R.id.no_network: {
                loadScheduleTopics();
            }
            break;
            case R.id.view_more:{
                // The three selections are passed as extras exactly as they stand, so an id that
                // has not been chosen is sent as an empty string.
                startActivity(new Intent(getContext(), MissedPptStatusActivity.class).putExtra("batch_id",selectedBatchId).putExtra("subject_id",selectedSubjectId).putExtra("topic_id",selectedTopicId));
                // Set after starting the status screen so that onResume reloads the missed topics
                // when the user comes back.
                pendingReload = true;
            }
            break;
        }

    }
}
