/*
 * Shows a dialog that asks the user to rate a finished test attempt, pick reasons and leave a
 * comment, then sends them to the server. showRatingDialog builds the view and wires the rating
 * bar, save and skip controls. Each rating change swaps in the checkbox reasons for that star
 * band. Each checkbox flips its option's enabled flag through CheckChangeListener. Save validates
 * the input, stores the rating locally, then posts a form request whose result comes back through
 * onResponse. A static list of attempt ids keeps the dialog from being offered twice for one
 * attempt while the process lives.
 */
package app.analysis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import listeners.ResponseListener;

import model.Flag;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingDialog implements ResponseListener {

    private final Dialog progressDialog;
    private final String testId;
    private final String categoryId;
    private final Context context;
    /**
     * Whole stars from the last rating bar change. It stays 0 until the user rates, and
     * submitFeedback rejects 0.
     */
    private int rating;
    /**
     * Kept after sending so the error handler can report the request that failed.
     */
    private FormBody.Builder requestParams;
    private LinearLayout checkBoxContainer;
    private String comment = "";
    private String feedbackIds;
    private AlertDialog dialog;
    private ScrollView scrollView;
    private final String ttakenId;
    /**
     * Package-visible because CheckChangeListener reads and updates its entries by index. It is
     * replaced on each rating change, and parseOptions appends to it.
     */
    List<Flag> options = new ArrayList<>();
    private RelativeLayout ratingLayout;
    private TextView ratingTitle;
    /**
     * Shared by all instances; holds the last raw options response whose success flag was 1.
     */
    private static String lastOptionsJson;
    /**
     * Static, so it spans all dialogs for the life of the process. Once an attempt id is added,
     * the dialog is not shown again for that attempt.
     */
    private static final List<String> ratedTestIds = new ArrayList<>();

    public RatingDialog(Context context, String testId, String categoryId, String ttakenId) {
        progressDialog = new Dialog(context);
        this.context = context;
        this.testId = testId;
        this.categoryId = categoryId;
        this.ttakenId = ttakenId;
    }

    /**
     * Rounds to whole stars and rebuilds the reason checkboxes for that band. 1 to 3 stars give
     * the average set, 4 gives the good set and 5 gives the top set. 0 leaves the title blank with
     * no checkboxes. For example, 3.5 stars rounds to 4 and shows the good-rated reasons.
     */
    private void updateOptionsForRating(RatingBar ratingBar, float rating, boolean fromUser) {
        this.rating = Math.round(rating);
        ratingTitle.setText("");
        options.clear();
        // Old rows are removed before new ones are added, so the checkboxes match the current list
        // one to one.
        checkBoxContainer.removeAllViews();

        if (this.rating > 0 && this.rating <= 3) {
            ratingTitle.setText("Sorry about that! Please help us know what went wrong.");
            options = FeedbackOptions.getAverageRatedFeedback();


        } else if (this.rating == 4) {
            ratingTitle.setText("Please help us know what will make you give a 5?");
            options = FeedbackOptions.getGoodRatedFeedback();

        } else if (this.rating == 5) {
            ratingTitle.setText("Great! Please let us know what went perfect for you.");
            options = FeedbackOptions.getTopRatedFeedback();
        }

        // Each checkbox gets a listener that holds its index, which is how a tick reaches the
        // matching option.
        for (int i = 0; i < options.size(); i++) {
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.checkbox_row, null);
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            checkBox.setText(options.get(i).getLabel());
            checkBox.setOnCheckedChangeListener(new CheckChangeListener(this,i));
            checkBoxContainer.addView(view);
        }
    }

    /**
     * Joins the levels of the ticked options with commas; ticked levels 2 and 7 give "2,7". It
     * then checks, in order, for a rating of at least 1, at least one reason, and a comment unless
     * the rating is 5. Only the first failing check is shown.
     */
    private void submitFeedback(EditText commentText, View view) {
        comment = commentText.getText().toString().trim();
        feedbackIds = "";

        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).isEnabled()) {
                if (feedbackIds.length() > 0)
                    feedbackIds = feedbackIds + "," + options.get(i).getLevel();
                else
                    feedbackIds = feedbackIds + options.get(i).getLevel() + "";
            }
        }
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "BAF", "submit feedback_id=" + feedbackIds);

        if (rating < 1) {
            CommonUtil.showSimpleDialog(context, "", "Please Rate this Test");
        } else if (TextUtils.isEmpty(feedbackIds)) {
            CommonUtil.showSimpleDialog(context, "", "Please select a reason.");
        } else if (TextUtils.isEmpty(comment) && rating != 5) {
            CommonUtil.showSimpleDialog(context, "", "Suggestion field is mandatory.");
        } else {
            // The rating and comment are written to the local test row before the request is made.
            // They stay stored even if the request fails or no network is available.
            ContentValues contentValues = new ContentValues();
            contentValues.put("rating", rating);
            contentValues.put("comment", comment);
            CommonUtil.getDatabase(context).update("test_info", contentValues,
                    "test_id like ?", new String[]{testId});
            sendFeedback(rating, comment, feedbackIds);
        }

    }

    /**
     * Skipping only closes the dialog. The attempt id stays recorded, so the dialog is not offered
     * again for this attempt.
     */
    private void onSkip(View view) {
        dismissDialog();
    }

    /**
     * Builds the form body from the ids, the stored user id and the feedback. Without a network it
     * only shows a snackbar and returns, and the dialog stays open.
     */
    private void sendFeedback(int rating, String comment, String feedbackId) {
        requestParams = new FormBody.Builder();
        requestParams.add("test_id", testId);
        requestParams.add("category_id", categoryId);
        requestParams.add("user_id", PrefsHelper.getString(context, "user_id"));
        requestParams.add("ttakenid", ttakenId);
        requestParams.add("feedback_id", feedbackId + "");
        requestParams.add("rating", rating + "");
        requestParams.add("comment", comment);
        if (!ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
            CommonUtil.showNoInternetSnackbar(ratingLayout);
        } else {
            ServiceRequestTask requestTask = new ServiceRequestTask(context, CommonUtil.getServicesUrl(context) + "/app/common_services/module_rating_services.php/submit_feedback ", requestParams, CommonUtil.RequestType.SUBMIT_FEEDBACK, this);
            // The form is hidden while the request runs; onResponse shows it again when the
            // response is empty.
            scrollView.setVisibility(View.GONE);
            CommonUtil.showLoadingSimple(progressDialog, context, null, true);
            requestTask.execute();
        }
    }

    /**
     * Handles a feedback-options response. When success is 1, it caches the raw text and appends
     * one Flag per rating_data entry, mapping id to level, ismock to count, rating to order and
     * text to label. Entries are added to what the list already holds. Any parse failure,
     * including a missing key, is logged and passed to the shared request error handler.
     */
    private void parseOptions(String response, CommonUtil.RequestType type) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("success") == 1) {
                lastOptionsJson = response;
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "BAF", "FEEDBACK_OPTIONS=" + lastOptionsJson);
                JSONArray feedbacks = json.getJSONArray("rating_data");
                for (int i = 0; i < feedbacks.length(); i++) {
                    JSONObject feedback = feedbacks.getJSONObject(i);
                    Flag flag = new Flag();
                    flag.setLevel(feedback.getInt("id"));
                    flag.setCount(feedback.getInt("ismock"));
                    flag.setOrder(feedback.getInt("rating"));
                    flag.setLabel(feedback.getString("text"));
                    options.add(flag);
                }
            }
        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Exception", "e=" + e.toString());
            CommonUtil.handleRequestError(context, type, requestParams, response, e);
        }
    }

    // Returns true if this attempt was already offered the rating dialog, otherwise remembers it.
    private boolean isRatingTracked() {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "inside", "updateRatingTrack");
        try {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "inside", "TTAKEN_ID=" + ttakenId);
            // Any exception falls through to false, which lets the dialog show.
            if (!ratedTestIds.contains(ttakenId)) {
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "inside", "add to list");
                ratedTestIds.add(ttakenId);
            } else {
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "inside", "contains true list=" + ratedTestIds.toString());
                return true;
            }
        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "inside", "e=" + e.toString());
        }
        return false;
    }

    /**
     * The progress dialog is closed first for every response type; types other than the two
     * handled are ignored.
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean error) {
        CommonUtil.closeDialog(progressDialog);
        switch (requestType) {
            case SUBMIT_FEEDBACK:
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("success") == 1) {
                            // Android N and later take a flags argument when parsing HTML; older
                            // versions use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtil.showToast(context, "" + Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtil.showToast(context, "" + Html.fromHtml(json.getString("message")));
                            }
                            dismissDialog();
                        } else {
                            // When the server reports failure, the dialog is closed and the
                            // server's message is shown as a toast.
                            dismissDialog();
                            scrollView.setVisibility(View.VISIBLE);
                            CommonUtil.showToast(context, json.getString("message"));
                        }
                    } catch (JSONException e) {
                        // A malformed body goes to the shared error handler. Every parse failure
                        // closes the dialog.
                        e.printStackTrace();
                        CommonUtil.handleRequestError(context, requestType, requestParams, response, e);
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
                } else {
                    // An empty response keeps the dialog open and restores the hidden form so the
                    // user can try again.
                    scrollView.setVisibility(View.VISIBLE);
                    CommonUtil.showSnackbar(ratingLayout, "Something went wrong. Please try later");
                }
                break;
            case FEEDBACK_OPTIONS:
                parseOptions(response, requestType);
                break;
        }
    }

    /**
     * Closes the dialog if it is showing and clears the reference in finally, so the next
     * showRatingDialog builds a fresh view. Errors during dismissal are only printed.
     */
    public void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialog = null;
        }
    }

    /**
     * Does nothing while a dialog is already showing, or when this attempt id was seen before. The
     * view fields that the other methods use are assigned only here, before the handlers that
     * reach them are wired.
     */
    @SuppressLint("SetTextI18n")
    public void showRatingDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        }
        if (isRatingTracked())
            return;
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "ratetest", "called");
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        View alertDialogView = LayoutInflater.from(context).inflate(R.layout.rate_test, null);
        Button save = alertDialogView.findViewById(R.id.save_rating);
        CommonUtil.applyFont(context, save, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
        RatingBar ratingBar = alertDialogView.findViewById(R.id.qual_rel);
        TextView skip = alertDialogView.findViewById(R.id.skip_rating);
        ratingLayout = (RelativeLayout) alertDialogView.findViewById(R.id.rate_test);
        EditText commentEditText = alertDialogView.findViewById(R.id.comment_test);
        checkBoxContainer = alertDialogView.findViewById(R.id.check_box_container);
        ratingTitle = alertDialogView.findViewById(R.id.rating_title_txt);
        // Every rating change rebuilds the reasons and resets the title.
        ratingBar.setOnRatingBarChangeListener((bar, stars, fromUser) -> updateOptionsForRating(bar, stars, fromUser));

        TextView charCount = alertDialogView.findViewById(R.id.comment_char_count);
        CommonUtil.applyFont(context, skip, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyFont(context, charCount, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyFont(context, commentEditText, CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI, 0);
        TextView testName = alertDialogView.findViewById(R.id.test_name);
        scrollView = (ScrollView) alertDialogView.findViewById(R.id.scrollView1);
        CommonUtil.closeDialog(progressDialog);
        // Back presses and outside taps cannot close it. It closes only through dismissDialog,
        // which skip and onResponse call.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(alertDialogView);

        dialog = alertDialogBuilder.create();

        save.setOnClickListener(v -> submitFeedback(commentEditText, v));
        skip.setOnClickListener(this::onSkip);

        dialog.show();


    }


}
