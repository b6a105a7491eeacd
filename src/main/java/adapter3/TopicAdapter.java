/*
 * Shows one row per topic with its counts of videos, tests and notes, and turns a count tap into a
 * request and a list dialog. A tap stores the topic name, then loadVideos, loadTests or loadNotes
 * posts a form to one service with type 2, 1 or 3 and shows the shared progress dialog. onResponse
 * closes it, parses the JSON reply into the matching list and opens a dialog titled with the
 * stored name. The lists and static dialogs are reused across taps, and onTestLaunched closes the
 * test dialog when the test list reports a launch.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.RequestType;

import okhttp3.FormBody;
import listeners.ResponseListener;
import model.Article;
import model.Chapter;
import model.Lesson;
import model.Video;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> implements View.OnClickListener, ResponseListener, TestListAdapter.OnTestActionListener {
    /**
     * These fields are static, so every TopicAdapter shares the last dialog of each kind; the
     * static dismiss helpers and onTestLaunched act on whichever was created last.
     */
    public static AlertDialog notesDialog;
    public static AlertDialog testDialog;
    public static AlertDialog videoDialog;
    /**
     * Scratch slots for the item being built in the current parse loop; each iteration replaces
     * them, and after a loop they hold the last item added.
     */
    Video currentVideo;
    Context context;
    Chapter currentNote;
    Lesson currentTest;
    /**
     * Six row accent colors, picked by position modulo 6 in onBindViewHolder.
     */
    int[] colors;
    /**
     * Topics held as Article objects: getTag is the shown name, getFooter is the id sent as
     * topicid, and getExcerpt, getContent and getHeading are the video, test and notes counts as
     * strings.
     */
    List<Article> topics;
    ServiceRequestTask notesTask;
    ServiceRequestTask testTask;
    /**
     * One dialog serves all three loads; each load shows it with its own message, and each of the
     * three response branches closes it.
     */
    private final Dialog progressDialog;
    /**
     * Set by the click handlers before a load starts and read later as the title of the dialog
     * that the response opens.
     */
    String selectedTopicName;
    ServiceRequestTask videoTask;
    /**
     * Filled by onResponse and handed to the dialog list adapters; each successful reply clears
     * the matching list first, so a tap on another topic does not add to the old entries.
     */
    List<Video> videos = new ArrayList<>();
    List<Lesson> tests = new ArrayList<>();
    List<Chapter> notes = new ArrayList<>();

    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        View blankView1;
        View blankView2;
        TextView notesCount;
        View sideView;
        TextView testsCount;
        TextView topicName;
        TextView videosCount;

        public TopicViewHolder(View view) {
            super(view);
            this.topicName = (TextView) view.findViewById(R.id.topic_name);
            this.videosCount = (TextView) view.findViewById(R.id.videos_count);
            this.notesCount = (TextView) view.findViewById(R.id.notes_count);
            this.testsCount = (TextView) view.findViewById(R.id.tests_count);
            this.blankView1 = view.findViewById(R.id.blank_view1);
            this.blankView2 = view.findViewById(R.id.blank_view2);
            this.sideView = view.findViewById(R.id.side_view);
        }
    }

    /**
     * Requests the notes for the topic at index i. With no network it only shows a toast, and the
     * progress dialog is not shown.
     */
    private void loadNotes(int i) {
        if (ConnectivityHelper.getInstance(this.context).isNetworkAvailable()) {
            FormBody.Builder requestParamsBuilder = new FormBody.Builder();
            requestParamsBuilder.add("action", "get_topics_data");
            requestParamsBuilder.add("topicid", this.topics.get(i).getFooter());
            requestParamsBuilder.add("user_id", PrefsHelper.getString(this.context, "user_id"));
            // Type 3 selects notes here; loadTests sends 1 and loadVideos sends 2 to the same
            // action and URL.
            requestParamsBuilder.add("type", "3");
            // This adapter is the ResponseListener, so the reply arrives in onResponse under
            // RequestType.GET_NOTES.
            this.notesTask = new ServiceRequestTask(this.context, CommonUtil.getWebUrl(this.context) + "/app/classroom_b2b_services/mob_services_11.php", requestParamsBuilder, RequestType.GET_NOTES, this);
            // Shown before execute so it stays up for the whole request; onResponse closes it.
            CommonUtil.showLoadingSimple(this.progressDialog, this.context, "Loading Notes...", false);
            this.notesTask.execute(new String[0]);
            return;
        }
        CommonUtil.showToast(this.context, this.context.getString(R.string.error_connectivity_details));
    }

    /**
     * Same flow as loadNotes with type 1 and RequestType.GET_TESTS; onResponse parses the reply
     * into Lesson objects.
     */
    private void loadTests(int i) {
        if (ConnectivityHelper.getInstance(this.context).isNetworkAvailable()) {
            FormBody.Builder requestParamsBuilder = new FormBody.Builder();
            requestParamsBuilder.add("action", "get_topics_data");
            requestParamsBuilder.add("topicid", this.topics.get(i).getFooter());
            requestParamsBuilder.add("type", "1");
            requestParamsBuilder.add("user_id", PrefsHelper.getString(this.context, "user_id"));
            this.testTask = new ServiceRequestTask(this.context, CommonUtil.getWebUrl(this.context) + "/app/classroom_b2b_services/mob_services_11.php", requestParamsBuilder, RequestType.GET_TESTS, this);
            CommonUtil.showLoadingSimple(this.progressDialog, this.context, "Loading Tests...", false);
            // execute gets an empty argument array because the URL, form and listener were all
            // given to the constructor.
            this.testTask.execute(new String[0]);
            return;
        }
        CommonUtil.showToast(this.context, this.context.getString(R.string.error_connectivity_details));
    }

    /**
     * Builds the progress dialog up front so the three loads can reuse it. The order of the colors
     * array sets each row's color: position 0 gets red, 1 gets yellow, on through 5 with dark
     * gray, and then the cycle repeats.
     */
    public TopicAdapter(Context context, List<Article> list) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "SubCoursesAdapter", "inside SubCoursesAdapter");
        this.progressDialog = new Dialog(context);
        this.topics = list;
        this.context = context;
        this.colors = new int[]{ContextCompat.getColor(context, R.color.red), ContextCompat.getColor(context, R.color.yellow), ContextCompat.getColor(context, R.color.green), ContextCompat.getColor(context, R.color.purple), ContextCompat.getColor(context, R.color.blue), ContextCompat.getColor(context, R.color.dark_gray)};
    }

    /**
     * Same flow as loadNotes with type 2 and RequestType.GET_VIDEOS.
     */
    private void loadVideos(int i) {
        if (ConnectivityHelper.getInstance(this.context).isNetworkAvailable()) {
            FormBody.Builder requestParamsBuilder = new FormBody.Builder();
            requestParamsBuilder.add("action", "get_topics_data");
            requestParamsBuilder.add("topicid", this.topics.get(i).getFooter());
            requestParamsBuilder.add("user_id", PrefsHelper.getString(this.context, "user_id"));
            requestParamsBuilder.add("type", "2");
            this.videoTask = new ServiceRequestTask(this.context, CommonUtil.getWebUrl(this.context) + "/app/classroom_b2b_services/mob_services_11.php", requestParamsBuilder, RequestType.GET_VIDEOS, this);
            CommonUtil.showLoadingSimple(this.progressDialog, this.context, "Loading Videos...", false);
            this.videoTask.execute(new String[0]);
            return;
        }
        CommonUtil.showToast(this.context, this.context.getString(R.string.error_connectivity_details));
    }

    /**
     * Each error helper closes CommonUtil.alertDialog and is called from the listener that
     * onResponse passes to CommonUtil.showDialog for an empty reply.
     */
    private static void dismissVideoError(View view) {
        CommonUtil.alertDialog.dismiss();
    }

    private static void dismissTestError(View view) {
        CommonUtil.alertDialog.dismiss();
    }

    private static void dismissNotesError(View view) {
        CommonUtil.alertDialog.dismiss();
    }

    /**
     * Runs from the notes dialog's cancel image, which is how that dialog closes, since back
     * presses and outside taps are turned off for it.
     */
    private static void dismissNotesDialog(View view) {
        notesDialog.dismiss();
    }

    /**
     * Required by View.OnClickListener but does nothing; the count labels get their own listeners
     * in onBindViewHolder.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * The name is stored before loading because the dialog is built later in onResponse and uses
     * it as its title.
     */
    private void onVideosClick(int i, View view) {
        this.selectedTopicName = this.topics.get(i).getTag();
        loadVideos(i);
    }

    private void onTestsClick(int i, View view) {
        this.selectedTopicName = this.topics.get(i).getTag();
        loadTests(i);
    }

    private void onNotesClick(int i, View view) {
        this.selectedTopicName = this.topics.get(i).getTag();
        loadNotes(i);
    }

    /**
     * Bound to the test dialog's cancel image; that dialog also closes on back because it is
     * cancelable.
     */
    private static void dismissTestDialog(View view) {
        testDialog.dismiss();
    }

    private static void dismissVideoDialog(View view) {
        videoDialog.dismiss();
    }

    /**
     * Builds and shows the notes list and assigns the dialog to the static notesDialog, so that
     * dismissNotesDialog reaches it.
     */
    private void showNotesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.notes_list_dialog, null);
        ((TextView) inflate.findViewById(R.id.notes_dialog_title)).setText(this.selectedTopicName);
        ListView listView = (ListView) inflate.findViewById(R.id.notes_list);
        ((ImageView) inflate.findViewById(R.id.notes_dialog_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismissNotesDialog(view);
            }
        });
        // The adapter gets the notes list field, which onResponse filled just before calling this
        // method.
        listView.setAdapter(new NotesAdapter(this.context, this.notes));
        builder.setView(inflate);
        // Back presses and outside taps are both blocked, so the cancel image is the way out.
        builder.setCancelable(false);
        notesDialog = builder.create();
        notesDialog.setCanceledOnTouchOutside(false);
        notesDialog.show();
    }

    private void showTestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.test_list_dialog, null);
        ((TextView) inflate.findViewById(R.id.test_dialog_title)).setText(this.selectedTopicName);
        ListView listView = (ListView) inflate.findViewById(R.id.test_list);
        ((ImageView) inflate.findViewById(R.id.tests_dialog_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismissTestDialog(view);
            }
        });
        TestListAdapter testListAdapter = new TestListAdapter(this.context, this.tests);
        // Registering this adapter lets onTestLaunched close the dialog once a test is started
        // from the list.
        testListAdapter.setActionListener(this);
        listView.setAdapter(testListAdapter);
        builder.setView(inflate);
        // Unlike the notes and video dialogs, this one can be closed with back.
        builder.setCancelable(true);
        testDialog = builder.create();
        // Also stored in DialogHolder.dialog, as the video dialog is; the notes dialog is not.
        DialogHolder.dialog = testDialog;
        testDialog.show();
    }

    /**
     * Same shape as showNotesDialog, with a VideoDialogAdapter over the videos list.
     */
    private void showVideoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.video_dialog, null);
        ((TextView) inflate.findViewById(R.id.video_dialog_title)).setText(this.selectedTopicName);
        ListView listView = (ListView) inflate.findViewById(R.id.video_list);
        ((ImageView) inflate.findViewById(R.id.videos_dialog_cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismissVideoDialog(view);
            }
        });
        listView.setAdapter(new VideoDialogAdapter(this.context, this.videos));
        builder.setView(inflate);
        builder.setCancelable(false);
        videoDialog = builder.create();
        videoDialog.setCanceledOnTouchOutside(false);
        DialogHolder.dialog = videoDialog;
        videoDialog.show();
    }

    /**
     * Handles the replies for all three loads, chosen by requestType. Each branch closes the
     * progress dialog and shows an error dialog for an empty reply; otherwise it parses the JSON.
     * A "success" value of 0 returns with no dialog at all.
     */
    @Override
    public void onResponse(String response, RequestType requestType, boolean succeeded) {
        boolean isSuccess = true;
        switch (requestType) {
            case GET_VIDEOS:
                CommonUtil.closeDialog(this.progressDialog);
                // An empty string means there is no usable reply, so the user gets an error dialog
                // whose button runs dismissVideoError.
                boolean isEmpty = response.isEmpty();
                View.OnClickListener videoErrorListener = new View.OnClickListener() {
                    public void onClick(View view) {
                        dismissVideoError(view);
                    }
                };
                if (isEmpty) {
                    CommonUtil.showDialog(this.context, "Error", "Something went wrong. Please try later", videoErrorListener, 1);
                    return;
                }
                CommonUtil.closeDialog(this.progressDialog);
                try {
                    JSONObject json = new JSONObject(response);
                    // getInt throws JSONException when "success" is missing or not a number, which
                    // leads to the handleRequestError branch below.
                    if (json.getInt("success") == 0) {
                        isSuccess = false;
                    }
                    if (isSuccess) {
                        // The list is cleared before parsing. If any item lacks video_link or
                        // video_name, getString throws, the list keeps only the items read so far,
                        // and no dialog opens.
                        this.videos.clear();
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            this.currentVideo = new Video();
                            this.currentVideo.setVideoLink(item.getString("video_link"));
                            this.currentVideo.setVideoName(item.getString("video_name"));
                            this.videos.add(this.currentVideo);
                        }
                        showVideoDialog();
                        return;
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.handleRequestError(this.context, requestType, response, e);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case GET_TESTS:
                CommonUtil.closeDialog(this.progressDialog);
                boolean isEmpty2 = response.isEmpty();
                View.OnClickListener testErrorListener = new View.OnClickListener() {
                    public void onClick(View view) {
                        dismissTestError(view);
                    }
                };
                if (!isEmpty2) {
                    CommonUtil.closeDialog(this.progressDialog);
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("success") == 0) {
                            isSuccess = false;
                        }
                        if (isSuccess) {
                            this.tests.clear();
                            JSONArray data = json.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.getJSONObject(i);
                                this.currentTest = new Lesson();
                                // Lesson setters are reused for test fields: test_id is the code,
                                // test_name the title, total_ques the author, time the summary,
                                // marks the image URL, ttakenid the description and cat_id the
                                // video URL. These seven keys are required, and a missing one ends
                                // the parse through JSONException.
                                this.currentTest.setLessonCode(item.getString("test_id"));
                                this.currentTest.setLessonTitle(item.getString("test_name"));
                                this.currentTest.setAuthor(item.getString("total_ques"));
                                this.currentTest.setSummary(item.getString("time"));
                                this.currentTest.setImageUrl(item.getString("marks"));
                                this.currentTest.setDescription(item.getString("ttakenid"));
                                this.currentTest.setVideoUrl(item.getString("cat_id"));
                                // The remaining keys are optional and checked with has, so a test
                                // without "lang" keeps whatever version the new Lesson starts
                                // with.
                                if (item.has("lang")) {
                                    this.currentTest.setVersion(item.getInt("lang"));
                                }
                                if (item.has("handle")) {
                                    this.currentTest.setDurationSeconds(item.getInt("handle"));
                                }
                                if (item.has("analysis_link")) {
                                    this.currentTest.setNotes(item.getString("analysis_link"));
                                }
                                if (item.has("is_header")) {
                                    this.currentTest.setRating(item.getInt("is_header"));
                                }
                                if (item.has("isMock")) {
                                    this.currentTest.setSortOrder(item.getInt("isMock"));
                                }
                                if (item.has("attempted")) {
                                    this.currentTest.setViewCount(item.getInt("attempted"));
                                }
                                if (item.has("cat_name")) {
                                    this.currentTest.setAudioUrl(item.getString("cat_name"));
                                }
                                if (item.has("section_count")) {
                                    this.currentTest.setPosition(item.getInt("section_count"));
                                }
                                if (item.has("start_date")) {
                                    this.currentTest.setCategory(item.getString("start_date"));
                                }
                                this.tests.add(this.currentTest);
                            }
                            showTestDialog();
                            return;
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.handleRequestError(this.context, requestType, response, e);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    CommonUtil.showDialog(this.context, "Error", "Something went wrong. Please try later", testErrorListener, 1);
                    return;
                }
            case GET_NOTES:
                CommonUtil.closeDialog(this.progressDialog);
                boolean isEmpty3 = response.isEmpty();
                View.OnClickListener notesErrorListener = new View.OnClickListener() {
                    public void onClick(View view) {
                        dismissNotesError(view);
                    }
                };
                if (!isEmpty3) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("success") == 0) {
                            isSuccess = false;
                        }
                        if (isSuccess) {
                            this.notes.clear();
                            JSONArray data = json.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.getJSONObject(i);
                                this.currentNote = new Chapter();
                                // Each note keeps file_link as its title, file_name as its
                                // subtitle and id as its summary; all three keys are required.
                                this.currentNote.setTitle(item.getString("file_link"));
                                this.currentNote.setSubtitle(item.getString("file_name"));
                                this.currentNote.setSummary(item.getString("id"));
                                this.notes.add(this.currentNote);
                            }
                            showNotesDialog();
                            return;
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.handleRequestError(this.context, requestType, response, e);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    CommonUtil.showDialog(this.context, "Error", "Something went wrong. Please try later", notesErrorListener, 1);
                    return;
                }
            // The loads here only issue the three types above, and any other type is ignored.
            default:
                return;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(TopicViewHolder topicViewHolder, @SuppressLint("RecyclerView") final int i) {
        topicViewHolder.topicName.setText(this.topics.get(i).getTag());
        // Row color cycles by position: index 7 gives 7 % 6 = 1, which is the second color.
        topicViewHolder.sideView.setBackgroundColor(this.colors[i % 6]);
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "SubCoursesAdapter", "Name=" + this.topics.get(i).getTag() + " V=" + this.topics.get(i).getExcerpt() + " N=" + this.topics.get(i).getHeading() + " T=" + this.topics.get(i).getContent());
        // The counts arrive as strings and a zero count is "0". Its label is hidden with GONE
        // and the first spacer is made VISIBLE. A non-zero count shows the label and gets a
        // click handler.
        topicViewHolder.blankView1.setVisibility(View.GONE);
        // Because the reset above runs first, blankView1 ends up visible when any count is zero:
        // counts V=3, T=0, N=2 leave the tests label gone and blankView1 shown. Only the exact
        // string "0" counts as zero, so "00" or " 0" would show a label.
        if (this.topics.get(i).getExcerpt().equalsIgnoreCase("0")) {
            topicViewHolder.videosCount.setVisibility(View.GONE);
            topicViewHolder.blankView1.setVisibility(View.VISIBLE);
        } else {
            topicViewHolder.videosCount.setVisibility(View.VISIBLE);
            topicViewHolder.videosCount.setText(" Videos (" + this.topics.get(i).getExcerpt() + ")");
            // The listener captures this bind's position i, so a tap loads the topic at that
            // index; a later rebind sets a new listener whenever the count is non-zero.
            topicViewHolder.videosCount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onVideosClick(i, view);
                }
            });
        }
        if (this.topics.get(i).getContent().equalsIgnoreCase("0")) {
            // A hidden label may keep a listener from an earlier bind, but GONE views take no
            // taps.
            topicViewHolder.testsCount.setVisibility(View.GONE);
            topicViewHolder.blankView1.setVisibility(View.VISIBLE);
        } else {
            topicViewHolder.testsCount.setVisibility(View.VISIBLE);
            topicViewHolder.testsCount.setText(" Tests (" + this.topics.get(i).getContent() + ")");
            topicViewHolder.testsCount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onTestsClick(i, view);
                }
            });
        }
        if (this.topics.get(i).getHeading().equalsIgnoreCase("0")) {
            topicViewHolder.notesCount.setVisibility(View.GONE);
            topicViewHolder.blankView1.setVisibility(View.VISIBLE);
        } else {
            topicViewHolder.notesCount.setVisibility(View.VISIBLE);
            topicViewHolder.notesCount.setText(" Notes (" + this.topics.get(i).getHeading() + ")");
            topicViewHolder.notesCount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onNotesClick(i, view);
                }
            });
        }
        // The second spacer is shown when at least two of the three counts are zero
        if ((this.topics.get(i).getExcerpt().equalsIgnoreCase("0") && this.topics.get(i).getContent().equalsIgnoreCase("0")) || (this.topics.get(i).getContent().equalsIgnoreCase("0") && this.topics.get(i).getHeading().equalsIgnoreCase("0")) || (this.topics.get(i).getHeading().equalsIgnoreCase("0") && this.topics.get(i).getExcerpt().equalsIgnoreCase("0"))) {
            // For example, when all three counts are "0", every label is hidden and both spacers
            // are shown.
            topicViewHolder.blankView2.setVisibility(View.VISIBLE);
        } else {
            topicViewHolder.blankView2.setVisibility(View.GONE);
        }
        // Visibility values are logged as Android's constants, 0 for VISIBLE and 8 for GONE.
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "SubCoursesAdapter", "Visibility Name=" + this.topics.get(i).getTag() + " V=" + topicViewHolder.videosCount.getVisibility() + " N=" + topicViewHolder.notesCount.getVisibility() + " T=" + topicViewHolder.testsCount.getVisibility() + " b1=" + topicViewHolder.blankView1.getVisibility() + " b2=" + topicViewHolder.blankView2.getVisibility());
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Rows are inflated against the RecyclerView without being attached, because RecyclerView
        // adds them itself.
        return new TopicViewHolder(LayoutInflater.from(this.context).inflate(R.layout.topics_row, viewGroup, false));
    }

    @Override
    public void onTestLaunched() {
        // testDialog is static and null until the first test dialog is built, so it is checked
        // before dismissing.
        if (testDialog != null && testDialog.isShowing()) {
            testDialog.dismiss();
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the topics list passed to the constructor.
        return this.topics.size();
    }
}
