/*
 * Loads the topics of a sub-course and lists them in a RecyclerView. A caller passes "load" and a
 * course id to executeQuery. loadTopics then saves the id, posts a get_topics form, opens the
 * loading dialog and starts a ServiceRequestTask with this fragment as its listener. For
 * GET_TOPICS replies, onResponse closes the dialog and then shows an offline state, shows error
 * text, or parses the data into Article objects that replace the topics list and feed a new
 * TopicAdapter. Tapping the no-network image runs loadTopics again with the saved id.
 */
package app.testhistory;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ServiceRequestTask;
import okhttp3.FormBody;
import listeners.ResponseListener;
import model.Article;
import adapter3.TopicAdapter;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import app.network.ConnectivityHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCourseFragment extends Fragment implements ResponseListener, View.OnClickListener {

    View rootView;
    /**
     * Handed to TopicAdapter. When offline, its size decides the display: an empty list shows the
     * full-screen no-network image, and a filled one shows only a snackbar.
     */
    public List<Article> topics = new ArrayList<>();

    RecyclerView topicsList;
    private Dialog loadingDialog;

    TextView noItemsText;
    ImageView noNetworkImage;
    ServiceRequestTask topicsTask;
    /**
     * The last id passed to loadTopics, kept so that the no-network image can retry the same
     * sub-course. It is empty until the first load.
     */
    String subCourseId = "";
    /**
     * The loop reuses this field for each topic, so after parsing it holds only the last one.
     */
    Article currentTopic;

    TopicAdapter topicAdapter;

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean success) {
        // The dialog is closed before any branch runs, so every reply ends the loading state,
        // including ones that fail to parse.
        CommonUtil.closeDialog(loadingDialog);
        switch(requestType){
            case GET_TOPICS:
                // The offline state needs both a failed request and no connection. A failed
                // request made while online falls through to the empty check and the parse.
                if(!success && !CommonUtil.isOnline(getContext())){
                    if (topics.size() == 0) {
                        noNetworkImage.setVisibility(View.VISIBLE);
                        noItemsText.setVisibility(View.GONE);
                    }else {
                        CommonUtil.showSnackbar(rootView, getString(R.string.error_connectivity_details));
                    }
                }
                else if(response.isEmpty()){
                    noItemsText.setText("Something went wrong. Please try later");
                    noItemsText.setVisibility(View.VISIBLE);
                    topicsList.setVisibility(View.GONE);
                }
                else{
                    try{
                        JSONObject jsonObject = new JSONObject(response);
                        // A success value of 0 leaves the list and views unchanged, and any
                        // nonzero value is parsed.
                        if(jsonObject.getInt("success")!=0){

                            // Topics are replaced only after the whole reply parses, so a
                            // failed request keeps the old list.
                            List<Article> parsedTopics = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject topicObject = jsonArray.getJSONObject(i);
                                // The topic's values are stored in general Article fields: the
                                // name in tag, the test count in content, the video count in
                                // excerpt, the note count in heading and the id in footer. Each is
                                // kept as a string.
                                currentTopic = new Article();
                                currentTopic.setTag(topicObject.getString("topic_name"));

                                currentTopic.setContent(topicObject.getString("test_count"));

                                currentTopic.setExcerpt(topicObject.getString("video_count"));
                                currentTopic.setHeading(topicObject.getString("note_count"));

                                currentTopic.setFooter(topicObject.getString("topic_id"));
                                parsedTopics.add(currentTopic);

                            }
                            topics.clear();
                            topics.addAll(parsedTopics);

                            try {
                                CommonUtil.log(CommonUtil.LogLevel.ERROR, "SubCoursesFrag", "inside getweb");
                                // Each reply builds a new adapter and layout manager, and a
                                // failure here is only logged, so the parsed topics stay in the
                                // list.
                                topicAdapter = new TopicAdapter(getContext(), topics);
                                topicsList.setLayoutManager(new LinearLayoutManager(getContext()));
                                topicsList.setAdapter(topicAdapter);
                                topicAdapter.notifyDataSetChanged();
                            }catch(Exception e){
                                CommonUtil.log(CommonUtil.LogLevel.ERROR, "sub_course=", e.toString());
                            }

                        }
                    }catch (JSONException exception){
                        exception.printStackTrace();
                        CommonUtil.handleError(getContext(), requestType, response, exception);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sub_courses_fragment, container, false);
        loadingDialog = new Dialog(getActivity());

        topicsList = (RecyclerView) rootView.findViewById(R.id.topics_recyclerview);
        noItemsText = (TextView) rootView.findViewById(R.id.subcourses_no_itm_txt);

        noNetworkImage = (ImageView) rootView.findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Only the "load" query type triggers a topic request
    public void executeQuery(String type, String course_id){
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "SubCoursesFrag", "inside executeQuery");
        // The type is compared without regard to case, so "LOAD" also loads topics.
        if(type.equalsIgnoreCase("load")){
            loadTopics(course_id);
        }
    }

    void loadTopics(String course_id) {
        // The id is saved before the context check, so a later retry uses it even if this call
        // returned early.
        subCourseId = course_id;
        // A detached fragment has no context for the connectivity check or the request, so nothing
        // is sent.
        if (getContext() == null) {
            return;
        }

        if (ConnectivityHelper.getInstance(getContext()).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("action", "get_topics");

            params.add("sub_course_id", course_id);
            topicsTask = new ServiceRequestTask(getContext(), CommonUtil.getWebUrl(getContext()) + "/app/classroom_b2b_services/mob_services_11.php", params, CommonUtil.RequestType.GET_TOPICS, this);
            CommonUtil.showLoadingFull(loadingDialog, getContext(), topicsTask, "Loading Topics...", false, false);
            // Both status views are hidden before the request starts, which clears any earlier
            // error state while loading.
            noNetworkImage.setVisibility(View.GONE);
            noItemsText.setVisibility(View.GONE);
            topicsTask.execute();
        } else {
            // This uses the same rule as onResponse: the image shows when there are no topics, and
            // a snackbar shows when topics are already listed.
            if (topics.size() == 0) {
                noNetworkImage.setVisibility(View.VISIBLE);
                noItemsText.setVisibility(View.GONE);
            }else {
                CommonUtil.showSnackbar(rootView, getString(R.string.error_connectivity_details));
            }
        }
    }
    @Override
    public void onClick(View v) {
        // The no-network image acts as a retry button for the saved sub-course id.
        if (v.getId() == noNetworkImage.getId()){
            loadTopics(subCourseId);
        }
    }
}
