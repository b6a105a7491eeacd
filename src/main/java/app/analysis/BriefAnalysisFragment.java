/*
 * Shows the result of a submitted test and the remedial tests offered for it, with all data
 * fetched from web services and delivered back through a single onResponse callback. onCreateView
 * picks a layout from the main_cat_id argument: for category 107197 it binds a small set of views
 * and calls clearTestData; otherwise it calls bindViews and then loadBriefAnalysis, which picks
 * loadScoreCard or loadScoreCardGmat from the isMock argument. onResponse branches on the request
 * type. A successful BRIEF_ANALYSIS reply chains loadRemedialTests, whose reply fills
 * remedialItems and the list adapter. Taps on list rows come back through onTakeTestClick, which
 * either asks the server to generate the test (answered as REMEDIAL_GENERATE) or opens its
 * analysis screen. The fragment arguments in testBundle, the shared loadingDialog and the view
 * fields tie these steps together.
 */
package app.analysis;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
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
import androidx.recyclerview.widget.RecyclerView;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.testdata.TestDatabase;
import adapter3.RemedialAdapter;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysisRemedial;
import com.pelriTro.android.gtaMyTestPrep.classes.TestPlatformWebView;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import prefs.GlobalState;
import prefs.PrefsHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import listeners.ResponseListener;

import model.RemedialTest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 Purpose- Shows the brief analysis of a submitted test and the list of remedial tests for it.
 */
@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class BriefAnalysisFragment extends Fragment implements ResponseListener, RemedialAdapter.RemedialClickListener {
    LayoutInflater layoutInflater;
    static DecimalFormat decimalFormat;
    // Message panel shown in place of the analysis when a score card reply carries a success code
    // other than 0 or 1; the isMock score card path hides it before loading.
    RelativeLayout subscribedLayout;
    // Local database handle; every delete and count in this class selects rows by test_id and
    // user_id.
    TestDatabase dbHelper;
    Button subscribeButton;
    Button shareButton;
    // Views of the standard layout, bound in bindViews; attemptedCountText is bound only for the
    // category 107197 layout and stays null otherwise.
    TextView percentileText,percentileValue,attemptedCountText, attemptedText, attemptCountValue, scoreValue, scoreText, accuracyValue, accuracyText, percentageValue, percentageText
            , totalQuestionsValue, totalQuestionsText, correctValue, correctText, avgTimeValue, avgTimeText;
    // Text views drawn with the icon font; clockIcon exists only in the category 107197 layout.
    CustomTextviews starIcon, trophyIcon, thumbsUpIcon, statIcon,clockIcon;
    LinearLayout remedialLayout;
    String testName;
    RecyclerView remedialRecycler;
    // Remedial tests from the REMEDIAL_TESTWISE reply, in server order; adapter positions passed
    // to onTakeTestClick index into this list, and loadRemedialTests clears it before each new
    // request.
    List<RemedialTest> remedialItems = new ArrayList<>();
    RelativeLayout briefAnalysisSection;
    // Holds the most recent score card or remedial list request, which is also handed to
    // showLoadingFull along with the dialog.
    ServiceRequestTask apiTask;
    Context context;
    // Fragment arguments, read with the keys test_id, ttakenId, main_cat_id and isMock; each load
    // method dereferences it without a null check, so arguments must be set before the view is
    // created.
    Bundle testBundle;
    // Created in onCreateView and shared by every request; the first line of onResponse closes it
    // whichever request answered.
    private Dialog loadingDialog;
    View rootView;
    // userId must be read from preferences before clearTestData runs, because it is built into
    // every delete condition there.
    String userId, testId;
    ImageView noNetworkIcon;
    // Cells of the sectional score table: in each row tv_1 holds the verbal value, tv_2 the row
    // label and tv_3 the quantitative value.
    TextView verbalScoreValue, quantitativeScoreValue, verbalAttemptedValue, quantitativeAttemptedValue, verbalCorrectValue, quantitativeCorrectValue,
            scaledScoreLabel, quantitativeScaledValue, verbalScaledValue, totalScoreCardView, verbalTitle, middleTitle, quantitativeTitle, scoreLabel, attemptedLabel, correctLabel;
    // Created only when a BRIEF_ANALYSIS reply reports rating 0, and dismissed when a remedial row
    // is tapped so it does not sit over the next screen.
    private RatingDialog ratingDialog;
    private TextView remedialTestLabel;
    public static List<String> stringList = new ArrayList<>();

    // Row containers of the sectional table; each one holds its own tv_1, tv_2 and tv_3, which is
    // why the cell lookups in bindViews are made on the row and not on the root view.
    View titleRow, scoreRow, attemptedRow, correctRow, scaledScoreRow;


    // Requests the score card for the taken test; the reply comes back to onResponse as
    // BRIEF_ANALYSIS. Prefixing "" turns a missing argument into the text "null" rather than a
    // null value.
    private void loadScoreCard(Context context) {
        FormBody.Builder ob_request_params = new FormBody.Builder();
        ob_request_params.add("test_taken_id", "" + testBundle.getString("ttakenId"));
        ob_request_params.add("category_id", "" + testBundle.getString("main_cat_id"));

        // Offline, the analysis stays hidden and the no-network icon appears; tapping it calls
        // loadBriefAnalysis, which repeats the whole load.
        if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {

            apiTask = new ServiceRequestTask(context, CommonUtil.getServicesUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/score_card", ob_request_params, CommonUtil.RequestType.BRIEF_ANALYSIS, this);
            noNetworkIcon.setVisibility(View.GONE);
            // Hidden while loading; onResponse makes it visible again before handling any reply
            // type.
            briefAnalysisSection.setVisibility(View.GONE);
            CommonUtil.showLoadingFull(loadingDialog, getActivity(), apiTask, "Please wait...", false, false);
            apiTask.execute();
        } else {
            briefAnalysisSection.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
        }
    }

    // Score card request used when isMock is 1; the reply arrives as SCORE_CARD_GMAT and fills the
    // sectional table rather than the single-value fields. The subscribed panel is hidden on both
    // branches so only the table or the no-network icon shows.
    private void loadScoreCardGmat(Context context) {
        if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
            FormBody.Builder ob_request_params = new FormBody.Builder();
            // Values go in exactly as read from the arguments, without the "" prefix used in
            // loadScoreCard.
            ob_request_params.add("ttaken_id", testBundle.getString("ttakenId"));
            ob_request_params.add("test_id", testBundle.getString("test_id"));

            ServiceRequestTask gmatTask = new ServiceRequestTask(context, CommonUtil.getServicesUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/score_card_gmat", ob_request_params,
                    CommonUtil.RequestType.SCORE_CARD_GMAT, this);

            noNetworkIcon.setVisibility(View.GONE);
            briefAnalysisSection.setVisibility(View.GONE);
            CommonUtil.showLoadingFull(loadingDialog, getActivity(), gmatTask, "Please wait...", false, false);
            subscribedLayout.setVisibility(View.GONE);
            gmatTask.execute();

        } else {
            briefAnalysisSection.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
            subscribedLayout.setVisibility(View.GONE);
        }
    }

    // Binds the standard layout, styles its labels and icons, fills the fixed labels of the
    // sectional table and sets up sharing. It must run before loadBriefAnalysis on this path,
    // because the load methods and onResponse write to these fields.
    private void bindViews(View analysisView) {
        noNetworkIcon = (ImageView) analysisView.findViewById(R.id.no_network);
        // Retry hook: tapping the icon re-runs loadBriefAnalysis, which deletes the resume rows
        // again and sends a fresh score card request.
        noNetworkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBriefAnalysis();
            }
        });
        briefAnalysisSection = analysisView.findViewById(R.id.brief_analysis_section);
        subscribedLayout = analysisView.findViewById(R.id.subscribed);
        messageText = analysisView.findViewById(R.id.text_msg);

        subscribeButton = analysisView.findViewById(R.id.subscribe_btn);
        shareButton = analysisView.findViewById(R.id.share);
        // The share button starts hidden; its click listener set further down only matters once
        // the button becomes visible.
        shareButton.setVisibility(View.GONE);

        scoreValue = analysisView.findViewById(R.id.score_value);
        scoreText = analysisView.findViewById(R.id.score_txt);
        accuracyValue = analysisView.findViewById(R.id.accuracy_value);
        accuracyText = analysisView.findViewById(R.id.accuracy_txt);
        percentageValue = analysisView.findViewById(R.id.percentage_val);
        percentageText = analysisView.findViewById(R.id.percentage_txt);
        percentileText = analysisView.findViewById(R.id.percentile_txt);
        percentileValue = analysisView.findViewById(R.id.percentile_value);
        totalQuestionsValue = analysisView.findViewById(R.id.total_que);
        totalQuestionsText = analysisView.findViewById(R.id.total_que_txt);
        attemptCountValue = analysisView.findViewById(R.id.attempt_count);
        attemptedText = analysisView.findViewById(R.id.attempted_txt);
        correctValue = analysisView.findViewById(R.id.correct_val);
        correctText = analysisView.findViewById(R.id.correct_txt);
        avgTimeValue = analysisView.findViewById(R.id.avg_time_per_que_val);
        avgTimeText = analysisView.findViewById(R.id.avg_time_per_que);

        statIcon = analysisView.findViewById(R.id.stat_icon);
        starIcon = analysisView.findViewById(R.id.star_icon);
        trophyIcon = analysisView.findViewById(R.id.trophy_icon);
        thumbsUpIcon = analysisView.findViewById(R.id.thumbsup_icon);
        // Each icon view is switched to the icon font so its text draws as a glyph; the 0 is
        // passed through unchanged to applyFont.
        starIcon.applyFont(CommonUtil.FontType.B2B_ICONS, 0);
        statIcon.applyFont(CommonUtil.FontType.B2B_ICONS, 0);
        trophyIcon.applyFont(CommonUtil.FontType.B2B_ICONS, 0);
        thumbsUpIcon.applyFont(CommonUtil.FontType.B2B_ICONS, 0);

        /****View Binding GMAT***/

        dbHelper = CommonUtil.getDatabase(getActivity());

        titleRow = analysisView.findViewById(R.id.row_title);
        scoreRow = analysisView.findViewById(R.id.row_score);
        attemptedRow = analysisView.findViewById(R.id.row_attempted);
        correctRow = analysisView.findViewById(R.id.row_correct);
        scaledScoreRow = analysisView.findViewById(R.id.row_scaled_score);
        totalScoreCardView = analysisView.findViewById(R.id.total_scorecard);
        // tv_1, tv_2 and tv_3 repeat in every row, so a lookup on the root view would return the
        // first row's cell each time; scoping each lookup to its row gives each field its own
        // cell.
        verbalTitle = (TextView) titleRow.findViewById(R.id.tv_1);
        middleTitle = (TextView) titleRow.findViewById(R.id.tv_2);
        quantitativeTitle = (TextView) titleRow.findViewById(R.id.tv_3);
        verbalScoreValue = (TextView) scoreRow.findViewById(R.id.tv_1);
        scoreLabel = (TextView) scoreRow.findViewById(R.id.tv_2);
        quantitativeScoreValue = (TextView) scoreRow.findViewById(R.id.tv_3);
        verbalAttemptedValue = (TextView) attemptedRow.findViewById(R.id.tv_1);
        attemptedLabel = (TextView) attemptedRow.findViewById(R.id.tv_2);
        quantitativeAttemptedValue = (TextView) attemptedRow.findViewById(R.id.tv_3);
        verbalCorrectValue = (TextView) correctRow.findViewById(R.id.tv_1);
        correctLabel = (TextView) correctRow.findViewById(R.id.tv_2);
        quantitativeCorrectValue = (TextView) correctRow.findViewById(R.id.tv_3);
        verbalScaledValue = (TextView) scaledScoreRow.findViewById(R.id.tv_1);
        scaledScoreLabel = (TextView) scaledScoreRow.findViewById(R.id.tv_2);
        quantitativeScaledValue = (TextView) scaledScoreRow.findViewById(R.id.tv_3);

        remedialTestLabel = analysisView.findViewById(R.id.tv_remedialTest);
        improveTestLabel = analysisView.findViewById(R.id.tv_imoprovetest);


        CommonUtil.applyTextStyle(getContext(), improveTestLabel, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTextStyle(getContext(), remedialTestLabel, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        remedialLayout = analysisView.findViewById(R.id.lin_remedialTest);
        remedialRecycler = analysisView.findViewById(R.id.recycler_remedial);
        // Title row: verbal on the left, quantitative on the right, middle cell set to INVISIBLE
        // rather than GONE so it keeps its width and the three columns stay aligned with the rows
        // below.
        verbalTitle.setText("Verbal");
        verbalTitle.setTypeface(null, Typeface.BOLD);
        quantitativeTitle.setTypeface(null, Typeface.BOLD);
        middleTitle.setVisibility(View.INVISIBLE);
        quantitativeTitle.setText("Quantitative");
        scoreLabel.setText("Score");
        attemptedLabel.setText("Attempted");
        correctLabel.setText("Correct");
        scaledScoreLabel.setText("Scaled Score");
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a plain-text share intent with an empty subject and opens the system
                // chooser so the user picks the target app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");

                // The message ends with the domain link from CommonUtil and the current testId,
                // which loadBriefAnalysis or clearTestData refreshed from the arguments.
                String shareMessage = "Hey! Just took a test on PrepWorld. Cool Experience.\nWant to try it?\nDownload PrepWorld App:" + CommonUtil.getDomain4Url(getActivity()) + "\nTest:" + testId;
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(Intent.createChooser(shareIntent, "Share Via"));
            }
        });

    }

    TextView messageText;

    // Removes every locally stored row of this test for the current user from six tables, then
    // requests the score card. For testId "55" and userId "9" each condition reads test_id = '55'
    // AND user_id = '9', an exact match, unlike the like conditions in loadBriefAnalysis.
    private void clearTestData() {
        testId = testBundle.getString("test_id");
        dbHelper.deleteRows("resume_question", "test_id = '" + testId + "' AND user_id = '" + userId + "'", null);
        dbHelper.deleteRows("resume_test", "test_id = '" + testId + "' AND user_id = '" + userId + "'", null);
        dbHelper.deleteRows("test_json", "test_id = '" + testId + "' AND user_id = '" + userId + "'", null);
        dbHelper.deleteRows("test_info", "test_id = '" + testId + "' AND user_id = '" + userId + "'", null);
        dbHelper.deleteRows("test_details", "test_id = '" + testId + "' AND user_id = '" + userId + "'", null);
        dbHelper.deleteRows("ttaken_table", "test_id = '" + testId + "' AND user_id = '" + userId + "'", null);
        // Uses the context saved in onAttach, which the fragment lifecycle delivers before
        // onCreateView, so it is set when this runs from the category 107197 path.
        loadScoreCard(context);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onCreateView's database lookup and clearTestData's request, both of which run
        // before getActivity is used elsewhere in this path.
        this.context = context;
    }

    TextView timeText;

    @Override
    public void onResponse(String response, CommonUtil.RequestType type, boolean fromCache) {
        CommonUtil.closeDialog(loadingDialog);
        if (getActivity() == null)
            return;
        if (isDetached())
            return;
        if (!isAdded())
            return;
        briefAnalysisSection.setVisibility(View.VISIBLE);
        // For BRIEF_ANALYSIS the success code selects the screen: 0 shows a dialog that closes the
        // activity, 1 fills the values, and 2 or any other code swaps in the message panel with
        // the server's HTML message.
        switch (type) {
            case BRIEF_ANALYSIS:
                if (!response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 0) {
                            CommonUtil.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message")), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonUtil.alertDialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1);
                        } else if (jsonObject.getInt("success") == 2) {
                            briefAnalysisSection.setVisibility(View.GONE);
                            subscribeButton.setVisibility(View.GONE);
                            subscribedLayout.setVisibility(View.VISIBLE);
                            messageText.setText(Html.fromHtml(jsonObject.getString("message")));
                            messageText.setVisibility(View.VISIBLE);
                        } else if (jsonObject.getInt("success") == 1) {
                            // Must match the layout chosen in onCreateView: only
                            // attemptedCountText and timeText exist in the category 107197 layout,
                            // and the standard fields are null there. With attempt 7 and total_que
                            // 10 the text reads "7 out of 10".
                            if (testBundle.getString("main_cat_id").equals("107197")) {
                                attemptedCountText.setText(jsonObject.getInt("attempt") + " out of " + jsonObject.getInt("total_que"));
                                timeText.setText(jsonObject.getString("avg_time_per_que"));
                            } else {
                                // String fields are copied as sent; integer fields go through
                                // getInt and the "" prefix. A missing or non-numeric key throws
                                // JSONException, which the catch below swallows, leaving that
                                // field and all later ones unchanged.
                                scoreValue.setText(jsonObject.getString("score"));
                                accuracyValue.setText(jsonObject.getString("accuracy"));
                                percentageValue.setText(jsonObject.getString("percentage"));
                                percentileValue.setText("" + jsonObject.getInt("correct"));
                                totalQuestionsValue.setText("" + jsonObject.getInt("total_que"));
                                attemptCountValue.setText("" + jsonObject.getInt("attempt"));
                                correctValue.setText("" + jsonObject.getInt("correct"));
                                avgTimeValue.setText(jsonObject.getString("avg_time_per_que"));
                            }
                            // The rating key is optional; only the value 0 opens the rating
                            // dialog, built from the test_id, main_cat_id and ttakenId arguments,
                            // and any other value just logs.
                            if (jsonObject.has("rating")) {

                                if (jsonObject.getInt("rating") == 0) {
                                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "ratetest", "if");
                                    ratingDialog = new RatingDialog(getActivity(), testBundle.getString("test_id"), testBundle.getString("main_cat_id"), testBundle.getString("ttakenId"));
                                    ratingDialog.showRatingDialog();
                                } else {
                                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "ratetest", "else");
                                }

                            }

                            // The remedial list is only requested after a success 1 reply, so a
                            // failed score card never shows remedial tests.
                            loadRemedialTests(getActivity());
                        } else {
                            briefAnalysisSection.setVisibility(View.GONE);
                            subscribeButton.setVisibility(View.GONE);
                            subscribedLayout.setVisibility(View.VISIBLE);
                            messageText.setText(Html.fromHtml(jsonObject.getString("message")));
                            messageText.setVisibility(View.VISIBLE);

                        }

                    } catch (Exception e) {
                        // A parse failure is only printed; the analysis section stays visible with
                        // whatever values were set before the failing key.
                        e.printStackTrace();
                    }
                } else {
                    // An empty reply clears the local rows of this test, which also starts a new
                    // score card request inside clearTestData, and then closes the activity.
                    CommonUtil.showDialog(getActivity(), "", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearTestData();
                            CommonUtil.alertDialog.dismiss();
                            getActivity().finish();
                        }
                    }, 1);
                }
                break;
            case SCORE_CARD_GMAT:
                if (!response.isEmpty()) {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 0) {
                            CommonUtil.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message")), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonUtil.alertDialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1);
                        } else if (jsonObject.getInt("success") == 1) {
                            // Only the first entry of the score array is read; getJSONObject(0)
                            // throws on an empty array and the catch below handles it.
                            // get(...).toString() shows numbers and strings alike.
                            JSONArray array = jsonObject.getJSONArray("score");
                            JSONObject obj = array.getJSONObject(0);
                            totalScoreCardView.setText(obj.get("total").toString());
                            verbalScoreValue.setText(obj.get("verbal_score").toString());
                            quantitativeScoreValue.setText(obj.get("quantitative_score").toString());
                            verbalAttemptedValue.setText(obj.get("verbal_attempted").toString());
                            quantitativeAttemptedValue.setText(obj.get("quantitative_attempted").toString());

                            verbalCorrectValue.setText(obj.get("verbal_correct").toString());
                            quantitativeCorrectValue.setText(obj.get("quantitative_correct").toString());
                            verbalScaledValue.setText(obj.get("verbal_scaled_score").toString());
                            quantitativeScaledValue.setText(obj.get("quantitative_scaled_score").toString());

                        } else {
                            briefAnalysisSection.setVisibility(View.GONE);
                            subscribeButton.setVisibility(View.GONE);
                            subscribedLayout.setVisibility(View.VISIBLE);
                            messageText.setText(Html.fromHtml(jsonObject.getString("message")));
                            messageText.setVisibility(View.VISIBLE);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On this path an empty reply closes the activity without touching the local
                    // rows.
                    CommonUtil.showDialog(getActivity(), "", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtil.alertDialog.dismiss();
                            getActivity().finish();
                        }
                    }, 1);
                }
                break;
            // Reply to the generation request sent by onTakeTestClick. Connectivity is checked
            // again here, and when the device is offline a snackbar is shown and nothing is
            // opened.
            case REMEDIAL_GENERATE:
                if (getActivity() == null)
                    return;

                if (!ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                    CommonUtil.showSnackbar(briefAnalysisSection, getActivity().getString(R.string.error_connectivity_details));
                    return;
                }

                try {
                    Intent intent;
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 0) {
                        CommonUtil.showToast(getActivity(), CommonUtil.getMessageFromJson(response));
                    } else {

                        // handle 0 opens the server's HTML link in the web view with testName as
                        // header and is_header defaulting to 0; any other handle opens the native
                        // TestInfo screen.
                        if (jsonObject.getInt("handle") == 0) {
                            intent = new Intent(getActivity(), TestPlatformWebView.class);
                            intent.putExtra("link", jsonObject.getString("html_link"));
                            intent.putExtra("header_text", testName);
                            if (jsonObject.has("is_header")) {
                                intent.putExtra("is_header", jsonObject.getInt("is_header"));
                            } else {
                                intent.putExtra("is_header", 0);
                            }
                            getActivity().startActivity(intent);

                        } else {
                            // sqlEscapeString wraps the id in single quotes and doubles any quote
                            // inside it, so "12" becomes '12'. A like pattern without % or _
                            // matches the same rows as =, except that SQLite compares ASCII
                            // letters without case.
                            String quotedTestId = DatabaseUtils.sqlEscapeString(jsonObject.getString("test_id"));
                            // A resume_test row for this test and user means it was started
                            // before, so TestInfo opens with Resume and the language and ttakenId
                            // stored locally; otherwise it opens with Start.
                            if (dbHelper.countRows("resume_test", "test_id like " + quotedTestId + " AND user_id = '" + PrefsHelper.getString(getActivity(), "user_id") + "'") > 0) {

                                String language = dbHelper.getFirstColumnValue("resume_test", "language", "test_id like " + quotedTestId + " AND user_id = '" + PrefsHelper.getString(getActivity(), "user_id") + "'");
                                String ttakenId = dbHelper.getFirstColumnValue("ttaken_table", "ttakenId", "test_id = " + quotedTestId + " AND user_id = '" + PrefsHelper.getString(getActivity(), "user_id") + "'");

                                PrefsHelper.putString(getActivity(), "main_cat_id", testBundle.getString("main_cat_id"));

                                final Intent intent1 = new Intent(getActivity(), TestInfo.class);
                                intent1.putExtra("main_cat_id", testBundle.getString("main_cat_id"));
                                intent1.putExtra("main_cat_name", jsonObject.has("category_name") ? jsonObject.getString("category_name") : "");
                                intent1.putExtra("ttakenId", ttakenId);
                                intent1.putExtra("btn", "Resume");
                                intent1.putExtra("testattempted", "");
                                // languageFlag is true only when the stored language equals
                                // "english", ignoring case.
                                intent1.putExtra("languageFlag", "english".equalsIgnoreCase(language));
                                intent1.putExtra("test_id", jsonObject.getString("test_id"));
                                intent1.putExtra("boolFlag", true);
                                intent1.putExtra("no_entry_in_database", false);
                                intent1.putExtra("test_name", testName);
                                intent1.putExtra("isMock", jsonObject.getInt("isMock"));
                                intent1.putExtra("lang", jsonObject.getInt("lang"));
                                // The date passed on is today, formatted as a three-letter English
                                // month, a dash, a two-digit day, a comma and a four-digit year.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH);
                                String formattedDate = dateFormat.format(new Date()).toString();
                                intent1.putExtra("date", formattedDate);
                                getActivity().startActivity(intent1);

                            } else {
                                // The Start path takes ttakenId from the server's ttaken_id, since
                                // there is no local ttaken_table row yet.
                                PrefsHelper.putString(getActivity(), "main_cat_id", testBundle.getString("main_cat_id"));

                                intent = new Intent(getActivity(), TestInfo.class);
                                intent.putExtra("btn", "Start");
                                intent.putExtra("test_id", jsonObject.getString("test_id"));
                                intent.putExtra("isMock", jsonObject.getInt("isMock"));
                                intent.putExtra("lang", jsonObject.getInt("lang"));
                                intent.putExtra("ttakenId", jsonObject.getString("ttaken_id"));
                                intent.putExtra("test_name", testName);
                                intent.putExtra("main_cat_id", testBundle.getString("main_cat_id"));
                                getActivity().startActivity(intent);

                            }
                        }
                        // Set after any reply whose success code is not 0, even when the handle
                        // branch threw before launching; onCreateView resets it to false and
                        // onResume only logs it.
                        GlobalState.isPaused = true;
                    }
                } catch (JSONException ex) {
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "JSONException", "ex=" + ex.toString());
                    ex.printStackTrace();
                } catch (Exception e) {
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "Exception", "e=" + e.toString());
                    e.printStackTrace();
                }
                break;
            // Reply to loadRemedialTests. An empty reply returns at once and leaves the list as it
            // was.
            case REMEDIAL_TESTWISE:
                briefAnalysisSection.setVisibility(View.VISIBLE);

                if (response.isEmpty())
                    return;

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Each entry becomes a RemedialTest. test_name and subject_id are required: a
                    // missing one throws, the catch hands off to handleRequestError, and the
                    // adapter is never set, even for rows already added. Other keys fall back to
                    // defaults; ttakenid falls back to "0", which onTakeTestClick reads as not
                    // attempted.
                    if (jsonObject.getInt("success") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tempObj = jsonArray.getJSONObject(i);
                            RemedialTest remedialTest = new RemedialTest();
                            remedialTest.setTestName(tempObj.getString("test_name"));
                            remedialTest.setSubjectId(tempObj.getString("subject_id"));
                            remedialTest.setTotalQuestions(tempObj.has("total_questions") ? tempObj.getInt("total_questions") : 0);
                            remedialTest.setTotalTime(tempObj.has("total_time") ? tempObj.getInt("total_time") : 0);
                            remedialTest.setTestId(tempObj.has("test_id") ? tempObj.getString("test_id") : "");
                            remedialTest.setTtakenId(tempObj.has("ttakenid") ? tempObj.getString("ttakenid") : "0");
                            remedialTest.setWeakTopics(tempObj.has("weak_topics") ? tempObj.getString("weak_topics") : "");
                            remedialTest.setSectionCount(tempObj.has("section_count") ? tempObj.getInt("section_count") : 0);
                            remedialTest.setCategoryName(tempObj.has("category_name") ? tempObj.getString("category_name") : "");
                            remedialTest.setLang(tempObj.has("lang") ? tempObj.getInt("lang") : 0);
                            remedialTest.setIsMock(tempObj.has("isMock") ? tempObj.getInt("isMock") : 0);
                            remedialTest.setDate(tempObj.has("date") ? tempObj.getString("date") : "Aug 24, 2018");
                            remedialItems.add(remedialTest);
                            // The list becomes visible once the first entry is added; with an
                            // empty data array its visibility is left as it was and an empty
                            // adapter is attached.
                            remedialLayout.setVisibility(View.VISIBLE);
                        }
                        try {
                            // The adapter gets this fragment as click listener, so row taps reach
                            // onTakeTestClick with a position into remedialItems; the 1 is passed
                            // through as the adapter's mode argument.
                            RemedialAdapter remedialAdapter = new RemedialAdapter(getContext(), remedialItems, 1);
                            remedialAdapter.setClickListener(this);
                            remedialRecycler.setAdapter(remedialAdapter);
                        } catch (Exception ex) {
                            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Remedial test=", ex.toString());
                        }
                    } else {
                        // Any success code other than 1 hides the remedial section.
                        remedialLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.handleRequestError(getActivity(), type, response, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    private TextView improveTestLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GlobalState.isPaused = false;
        loadingDialog = new Dialog(getContext());
        dbHelper = CommonUtil.getDatabase(context);

        testBundle = getArguments();
        testId = testBundle.getString("test_id");
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "cat id", "id= " + testBundle.getString("main_cat_id"));
        ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable();

        // Category 107197 uses the compact PTE layout
        if (testBundle.getString("main_cat_id").equals("107197")) {
            testId = testBundle.getString("test_id");
            rootView = inflater.inflate(R.layout.pte_brief_analysis, container, false);
            attemptedCountText = rootView.findViewById(R.id.attempted_txt);
            thumbsUpIcon = rootView.findViewById(R.id.thumbsup_icon);
            timeText = rootView.findViewById(R.id.time_txt);
            thumbsUpIcon.applyFont(CommonUtil.FontType.B2B_ICONS, 0);
            clockIcon = (CustomTextviews) rootView.findViewById(R.id.clock_icon);
            clockIcon.applyFont(CommonUtil.FontType.B2B_ICONS, 0);
            noNetworkIcon = rootView.findViewById(R.id.no_network);
            // Same retry as in bindViews; on this layout loadBriefAnalysis sees category 107197
            // and runs clearTestData again.
            noNetworkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadBriefAnalysis();
                }
            });
            briefAnalysisSection = rootView.findViewById(R.id.brief_analysis_section);
            subscribedLayout = rootView.findViewById(R.id.subscribed);
            messageText = rootView.findViewById(R.id.text_msg);
            subscribeButton = rootView.findViewById(R.id.subscribe_btn);
            // Read before clearTestData, which builds userId into every delete condition.
            userId = PrefsHelper.getString(context, "user_id");
            clearTestData();

        } else {
            rootView = inflater.inflate(R.layout.brief_analysis_remedial, container, false);
            bindViews(rootView);
            loadBriefAnalysis();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Only logs the class name followed by the paused flag; no data is reloaded on resume.
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "fragment name0=", getClass().getSimpleName() + GlobalState.isPaused);

        super.onResume();

    }

    @Override
    public void onTakeTestClick(final View view, final int position) {
        if (ratingDialog != null) {
            ratingDialog.dismissDialog();
        }
        testName = remedialItems.get(position).getTestName();

        if (remedialItems != null && position >= 0 && remedialItems.size() >= 1) {
            // No attempt yet: ask the server to generate the remedial test
            if (remedialItems.get(position).getTtakenId().equalsIgnoreCase("") || remedialItems.get(position).getTtakenId().equalsIgnoreCase("0")) {
                if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {

                    // Generation request: action remedial_generate with the user, category,
                    // subject of the tapped row, type 1 and the current test's ttakenid and
                    // test_id. It goes to the web URL rather than the services URL, and the reply
                    // returns as REMEDIAL_GENERATE.
                    FormBody.Builder requestParamsBuilder = new FormBody.Builder();
                    requestParamsBuilder.add("action", "remedial_generate");
                    requestParamsBuilder.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
                    requestParamsBuilder.add("category_id", "" + testBundle.getString("main_cat_id"));
                    requestParamsBuilder.add("subject_id", remedialItems.get(position).getSubjectId());
                    requestParamsBuilder.add("type", "1");
                    requestParamsBuilder.add("ttakenid", "" + testBundle.getString("ttakenId"));
                    requestParamsBuilder.add("test_id" , "" + testBundle.getString("test_id"));

                    ServiceRequestTask remedialTestGenerationTask = new ServiceRequestTask(getActivity(),
                            CommonUtil.getWebUrl(getActivity()) + "/app/common_services/remedial_test_services.php",
                            requestParamsBuilder, CommonUtil.RequestType.REMEDIAL_GENERATE, BriefAnalysisFragment.this);
                    // The simple loading variant gets no task reference; onResponse closes it when
                    // the reply arrives.
                    CommonUtil.showLoadingSimple(loadingDialog, getActivity(), "Please wait...", false);
                    remedialTestGenerationTask.execute();
                } else {
                    CommonUtil.showToast(getActivity(), GlobalState.networkUnavailableMessage);
                }

            } else {
                // An attempted remedial test opens its analysis. Sectional analysis is requested
                // only for more than one section: a section count of 3 gives true, while 1 or the
                // default 0 gives false.
                Intent remedialBriefAnalysisIntent = new Intent(context, GeneralAnalysisRemedial.class);

                if (remedialItems.get(position).getSectionCount() > 1) {
                    remedialBriefAnalysisIntent.putExtra("show_sectional_analysis", true);
                } else {
                    remedialBriefAnalysisIntent.putExtra("show_sectional_analysis", false);
                }
                    remedialBriefAnalysisIntent.putExtra("main_cat_name", remedialItems.get(position).getCategoryName());
                    remedialBriefAnalysisIntent.putExtra("main_cat_id", testBundle.getString("main_cat_id"));
                    remedialBriefAnalysisIntent.putExtra("boolFlag", false);
                    remedialBriefAnalysisIntent.putExtra("testattempted", "");
                    // no_entry_in_database is true when this user has no local test_json row for
                    // the remedial test, false when at least one exists.
                    if (dbHelper.countRows("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(remedialItems.get(position).getTestId()) + " AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'") > 0) {
                        remedialBriefAnalysisIntent.putExtra("no_entry_in_database", false);
                    } else {
                        remedialBriefAnalysisIntent.putExtra("no_entry_in_database", true);
                    }
                    remedialBriefAnalysisIntent.putExtra("test_name", testName);
                    remedialBriefAnalysisIntent.putExtra("date", remedialItems.get(position).getDate());
                    remedialBriefAnalysisIntent.putExtra("ttakenId", remedialItems.get(position).getTtakenId());
                    remedialBriefAnalysisIntent.putExtra("isMock", remedialItems.get(position).getIsMock());
                    remedialBriefAnalysisIntent.putExtra("lang", remedialItems.get(position).getLang());
                    remedialBriefAnalysisIntent.putExtra("test_id", remedialItems.get(position).getTestId());

                    // The activity can be gone if the fragment was detached before the tap was
                    // handled.
                    if (getActivity() != null)
                    {
                        getActivity().startActivity(remedialBriefAnalysisIntent);

                    }
            }
        }
    }

    @Override
    public void onWeakTopicsClick(final View view, final int position) {

    }


    // Requests the remedial tests of the current attempt, answered as REMEDIAL_TESTWISE. The list
    // is cleared first so a repeat load does not append a second copy of each entry. Offline, the
    // analysis section is hidden and the no-network icon shown; tapping it reruns the whole load
    // through loadBriefAnalysis.
    public void loadRemedialTests(Context context) {

        if (remedialItems != null) {

            remedialItems.clear();

        }
        FormBody.Builder requestParamsBuilder = new FormBody.Builder();
        requestParamsBuilder.add("action", "remedial_testwise");
        requestParamsBuilder.add("ttakenid", "" + testBundle.getString("ttakenId"));
        requestParamsBuilder.add("test_id", "" + testBundle.getString("test_id"));
        if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
            apiTask = new ServiceRequestTask(context, CommonUtil.getWebUrl(getActivity()) + "/app/common_services/remedial_test_services.php", requestParamsBuilder, CommonUtil.RequestType.REMEDIAL_TESTWISE, this);
            noNetworkIcon.setVisibility(View.GONE);
            briefAnalysisSection.setVisibility(View.GONE);
            CommonUtil.showLoadingFull(loadingDialog, getActivity(), apiTask, "Please wait...", false, false);
            apiTask.execute();
        } else {
            briefAnalysisSection.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
        }


    }

    // Entry point for the standard layout and for every retry tap. It stops when there is no
    // activity, then refreshes the arguments, number format, database handle and userId before
    // choosing a request. Category 107197 goes through clearTestData; any other category deletes
    // only the resume rows and then loads the score card.
    public void loadBriefAnalysis() {
        if (getActivity() == null)
            return;
        final Context context = getActivity();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        testBundle = getArguments();
        testId = testBundle.getString("test_id");
        decimalFormat = new DecimalFormat(("#.#"));
        dbHelper = CommonUtil.getDatabase(context);
        userId = PrefsHelper.getString(context, "user_id");

        if (testBundle.getString("main_cat_id").equals("107197")) {
            clearTestData();

        } else {
            // The like conditions quote the raw testId, so they match it exactly unless the id
            // contains % or _.
            dbHelper.deleteRows("resume_question", "test_id like '" + testId + "' AND user_id = '" + userId + "'", null);
            dbHelper.deleteRows("resume_test", "test_id like '" + testId + "' AND user_id = '" + userId + "'", null);

            // Bundle.getInt returns 0 for a missing key, so only an explicit isMock of 1 picks the
            // sectional score card; 0 or no value uses loadScoreCard.
            if (testBundle.getInt("isMock") == 1) {
                loadScoreCardGmat(context);
            } else
                loadScoreCard(context);
        }
    }
}
