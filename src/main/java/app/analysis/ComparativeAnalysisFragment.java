/*
 * Fetches a comparison of the user's test result against the topper's and shows it as a table, two
 * circular photos, two percentile bars and a column chart in a WebView. When online,
 * loadComparison posts the user id and optional test ids from the arguments, hides every result
 * view and shows a loading dialog while the request runs. The task reports back through
 * onResponse, which closes that dialog and, by success code, shows a locked message, a plain
 * message, the full table or an error dialog that finishes the activity. Offline, noNetworkView is
 * shown and a tap on it retries. onCreateView must run first, since it binds every view field.
 */
package app.analysis;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.RequestType;

import app.network.ServiceRequestTask;
import app.network.ConnectivityHelper;

import okhttp3.FormBody;

import listeners.ResponseListener;

import imaging.ImageLoader;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import prefs.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComparativeAnalysisFragment extends Fragment implements ResponseListener {

    /**
     * Each row view holds the same tv_1, tv_2 and tv_3 children, used as label, user value and
     * topper value; the header row uses them for column titles.
     */
    View rootView, headerRow, percentileRow, scoreRow, avgTimeRow, accuracyRow;
    TextView  headerNameText, headerYouText, messageText,
            headerTopperText, percentileLabel, percentileYouText, percentileTopperText,
            scoreLabel, scoreYouText, scoreTopperText, avgTimeLabel, avgTimeYouText,
            avgTimeTopperText, accuracyLabel, accuracyYouText, accuracyTopperText;
    LinearLayout outputLayout;
    ProgressBar youProgress, topperProgress, webProgress;
    WebView webView;
    RelativeLayout subscribedLayout;
    ImageView noNetworkView, youImage, topperImage;
    Button subscribeButton;
    ScrollView resultContainer;
    /**
     * One dialog reused as the full-screen loader; loadComparison shows it and onResponse closes
     * it.
     */
    private Dialog progressDialog;
    ImageLoader imageLoader;

    /**
     * Compared against analysisPager's current item in onResponse.
     */
    private static final int COMPARISON_PAGE = 4;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.comparative_analysis, container,
                false);
        progressDialog = new Dialog(getContext());
        imageLoader = new ImageLoader(getActivity());
        resultContainer = (ScrollView)rootView.findViewById(R.id.parent);
        // Hidden until a reply with code 1 or 2 arrives, so the empty table is not shown while
        // loading.
        resultContainer.setVisibility(View.GONE);
        webProgress = (ProgressBar)rootView.findViewById(R.id.progress_web);
        youImage = (ImageView)rootView.findViewById(R.id.img_1);
        topperImage = (ImageView)rootView.findViewById(R.id.img_2);
        subscribedLayout = (RelativeLayout)rootView.findViewById(R.id.subscribed);
        outputLayout = (LinearLayout)rootView.findViewById(R.id.output);
        messageText = (TextView)rootView.findViewById(R.id.text_msg);
        subscribeButton = (Button)rootView.findViewById(R.id.subscribe_btn);

        noNetworkView = (ImageView) rootView.findViewById(R.id.no_network);
        // Tapping the offline image runs the whole request again.
        noNetworkView.setOnClickListener(view -> loadComparison(view));

        headerRow = rootView.findViewById(R.id.first_row);
        headerNameText = (TextView)headerRow.findViewById(R.id.tv_1);
        headerNameText.setTypeface(null, Typeface.BOLD);
        headerYouText = (TextView)headerRow.findViewById(R.id.tv_2);
        headerYouText.setTypeface(null, Typeface.BOLD);
        headerYouText.setTextColor(Color.parseColor("#202020"));
        headerTopperText = (TextView)headerRow.findViewById(R.id.tv_3);
        headerTopperText.setTypeface(null, Typeface.BOLD);
        headerTopperText.setTextColor(Color.parseColor("#202020"));

        percentileRow = rootView.findViewById(R.id.second_row);
        percentileLabel = (TextView)percentileRow.findViewById(R.id.tv_1);
        percentileYouText = (TextView)percentileRow.findViewById(R.id.tv_2);
        percentileTopperText = (TextView)percentileRow.findViewById(R.id.tv_3);
        youProgress = (ProgressBar)percentileRow.findViewById(R.id.progress_2);
        // Both percentile bars share a custom drawable; their values are set only once data
        // arrives, in showPercentiles.
        youProgress.setVisibility(View.VISIBLE);
        topperProgress = (ProgressBar)percentileRow.findViewById(R.id.progress_3);
        topperProgress.setVisibility(View.VISIBLE);

        youProgress.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.custom_progressbar));

        topperProgress.setProgressDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.custom_progressbar));

        scoreRow = rootView.findViewById(R.id.third_row);
        scoreLabel = (TextView)scoreRow.findViewById(R.id.tv_1);
        scoreYouText = (TextView)scoreRow.findViewById(R.id.tv_2);
        scoreTopperText = (TextView)scoreRow.findViewById(R.id.tv_3);

        avgTimeRow = rootView.findViewById(R.id.fourth_row);
        avgTimeLabel = (TextView)avgTimeRow.findViewById(R.id.tv_1);
        avgTimeYouText = (TextView)avgTimeRow.findViewById(R.id.tv_2);
        avgTimeTopperText = (TextView)avgTimeRow.findViewById(R.id.tv_3);

        accuracyRow = rootView.findViewById(R.id.fifth_row);
        accuracyLabel = (TextView)accuracyRow.findViewById(R.id.tv_1);
        accuracyYouText = (TextView)accuracyRow.findViewById(R.id.tv_2);
        accuracyTopperText = (TextView)accuracyRow.findViewById(R.id.tv_3);


        webView = (WebView)rootView.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // The chart page from loadChart builds its chart in script, so it draws nothing without
        // JavaScript.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is hidden once the chart page finishes loading.
                webProgress.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
        });

        return rootView;
    }

    /**
     * Callback from ServiceRequestTask; only FRIENDS_COMPARISON replies are handled, and any parse
     * error or missing key falls to the generic error dialog that finishes the activity.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onResponse(String result, RequestType requestType, boolean status) {

        // Without an activity there is no pager or dialog to work with, so the reply is dropped.
        if (getActivity() == null) {
            return;
        }

        // The loader is closed before the detach check, so it does not stay open when the reply is
        // then dropped.
        CommonUtil.closeDialog(progressDialog);
        if(isDetached()) {
            return;
        }
        // A reply is dropped unless its screen's pager is on COMPARISON_PAGE (index 4), so a late
        // reply cannot fill this page while another tab is showing.
        if(((ViewPager) getActivity().findViewById(R.id.analysisPager)).getCurrentItem() != COMPARISON_PAGE) return;

        // An empty reply is treated as a failed request; the dialog's button finishes the
        // activity.
        if(result.isEmpty()) {
            CommonUtil.showDialog(getActivity(),"",
                    "Something went wrong. Please try later", view -> dismissDialogAndFinish(view), 1);
        } else {
            if(requestType == RequestType.FRIENDS_COMPARISON) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Codes 1 and 2 both show the result area; any other code shows the server
                    // message and finishes the activity on dismiss.
                    if(jsonObject.getInt("success") == 1 || jsonObject.getInt("success") == 2) {
                        resultContainer.setVisibility(View.VISIBLE);
                        // Code 1 with user_subscribed 0 keeps the table hidden and shows a locked
                        // message with a subscribe button; for code 2 the first test
                        // short-circuits, so user_subscribed is never read.
                        if(jsonObject.getInt("success") != 2 && jsonObject.getInt("user_subscribed") == 0) {
                            subscribedLayout.setVisibility(View.VISIBLE);
                            outputLayout.setVisibility(View.GONE);
                            messageText.setText(Html.fromHtml(jsonObject.getString("message")));
                            subscribeButton.setOnClickListener(view -> showUnlockDialog(view));
                        } else if(jsonObject.getInt("success") == 2) {
                            subscribedLayout.setVisibility(View.VISIBLE);
                            outputLayout.setVisibility(View.GONE);
                            messageText.setText(Html.fromHtml(jsonObject.getString("message")));
                            messageText.setVisibility(View.VISIBLE);
                            subscribeButton.setVisibility(View.GONE);
                        } else {
                            // Reached only for code 1 with user_subscribed not 0: the full
                            // comparison.
                            subscribedLayout.setVisibility(View.GONE);
                            outputLayout.setVisibility(View.VISIBLE);

                            JSONObject imgObj = jsonObject.getJSONObject("image");

                            // Each photo loads as a centre-cropped bitmap, with no_image_icon
                            // while loading and on error, and is set as a circle in setResource.
                            Glide.with(getActivity()).load(imgObj.getString("you")).asBitmap().centerCrop().placeholder(R.drawable.no_image_icon)
                                    .error(R.drawable.no_image_icon)
                                    .into(new BitmapImageViewTarget(youImage) {
                                        @Override
                                        protected void setResource(Bitmap b) {
                                            // The bitmap can arrive after the activity starts
                                            // finishing; it is then dropped instead of being set.
                                            if (requireActivity().isFinishing()) {
                                                return;
                                            }
                                            RoundedBitmapDrawable rd =
                                                    RoundedBitmapDrawableFactory.create(requireActivity().getResources(), b);
                                            rd.setCircular(true);

                                            youImage.setImageDrawable(rd);
                                        }
                                    });

                            Glide.with(getActivity()).load(imgObj.getString("topper")).asBitmap().centerCrop().placeholder(R.drawable.no_image_icon)
                                    .error(R.drawable.no_image_icon)
                                    .into(new BitmapImageViewTarget(topperImage) {
                                        @Override
                                        protected void setResource(Bitmap b) {
                                            if (requireActivity().isFinishing()) {
                                                return;
                                            }
                                            RoundedBitmapDrawable rd =
                                                    RoundedBitmapDrawableFactory.create(requireActivity().getResources(), b);
                                            rd.setCircular(true);

                                            topperImage.setImageDrawable(rd);
                                        }
                                    });

                            headerNameText.setText("NAME");
                            headerYouText.setText("YOU");
                            headerTopperText.setText(jsonObject.getString("topper_name"));

                            percentileLabel.setText("Percentile");
                            // Percentiles are integers shown with a percent sign, so 87 reads
                            // "87%".
                            percentileYouText.setText(jsonObject.getJSONObject("percentile").getInt("you") + "%");
                            percentileTopperText.setText(jsonObject.getJSONObject("percentile").getInt("topper") + "%");

                            // Setting the bars is posted to the current thread's message queue, so
                            // it runs after this method returns.
                            new Handler().post(() -> showPercentiles(jsonObject));

                            scoreLabel.setText("Score");
                            // Score, average time and accuracy are shown as the server sends them,
                            // with no formatting.
                            scoreYouText.setText(jsonObject.getJSONObject("score").getString("you"));
                            scoreTopperText.setText(jsonObject.getJSONObject("score").getString("topper"));

                            avgTimeLabel.setText("Avg. Time");
                            avgTimeYouText.setText(jsonObject.getJSONObject("avg_time").getString("you"));
                            avgTimeTopperText.setText(jsonObject.getJSONObject("avg_time").getString("topper"));

                            accuracyLabel.setText("Accuracy");
                            accuracyYouText.setText(jsonObject.getJSONObject("accuracy").getString("you"));
                            accuracyTopperText.setText(jsonObject.getJSONObject("accuracy").getString("topper"));

                            // Each graph value is a comma-separated chart row handed to loadChart;
                            // see toChartRow for how it is normalised.
                            loadChart(jsonObject.getJSONObject("graph").getString("you"), jsonObject.getJSONObject("graph").getString("topper"));
                        }

                    } else {
                        // Concatenating with an empty string turns the parsed HTML into plain
                        // text, so the dialog shows the message without markup.
                        CommonUtil.showDialog(getActivity(),"",
                                ""+ Html.fromHtml(jsonObject.getString("message")),view -> dismissDialogAndExit(view), 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtil.showDialog(getActivity(),"",
                            "Something went wrong. Please try later", view -> dismissDialogAndFinish(view), 1);
                }
            }
        }
    }

    /**
     * Sets both bars from the percentile object; a missing key only logs, leaving the bars as they
     * were.
     */
    private void showPercentiles(JSONObject jsonObject) {

        try {
            youProgress.setProgress(jsonObject.getJSONObject("percentile").getInt("you"));
            topperProgress.setProgress(jsonObject.getJSONObject("percentile").getInt("topper"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Button handler for the server-message dialog: closes the shared dialog held by CommonUtil
     * and ends the activity.
     */
    private void dismissDialogAndExit(View view) {
        CommonUtil.alertDialog.dismiss();
        requireActivity().finish();
    }

    /**
     * Same steps as dismissDialogAndExit, but through getActivity, which returns null rather than
     * throwing when detached.
     */
    private void dismissDialogAndFinish(View v) {
        CommonUtil.alertDialog.dismiss();
        getActivity().finish();
    }


    /**
     * Subscribe button handler; shows the unlock_test text in a simple dialog and ignores the
     * tapped view.
     */
    private void showUnlockDialog(View view) {
        CommonUtil.showSimpleDialog(getContext(), "", requireContext().getResources().getString(R.string.unlock_test));
    }

    /**
     * Click adapter so the retry image can call loadComparison().
     */
    private void loadComparison(View view) {
        loadComparison();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void loadComparison() {
        // Does nothing when detached, since the network check, prefs and request all need the
        // activity.
        if(getActivity() == null) return;

        if(ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
            FormBody.Builder builder = new FormBody.Builder();
            // user_id is always sent; the other three fields only when arguments exist.
            builder.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
            if(getArguments() != null) {
                // Concatenation sends the text "null" when a key is absent; ttakenid is read from
                // key ttakenId and category_id from main_cat_id.
                builder.add("test_id", "" + getArguments().getString("test_id"));
                builder.add("ttakenid", "" + getArguments().getString("ttakenId"));
                builder.add("category_id", "" + getArguments().getString("main_cat_id"));
            }

            String internalUrl = CommonUtil.getServicesUrl(getActivity())
                    + "/app/exam_prep_app_upgraded/exam_prep.php/friendsInCommon";
            ServiceRequestTask requestTask = new ServiceRequestTask(getActivity(), internalUrl,
                    builder, RequestType.FRIENDS_COMPARISON, this);
            // All result views are hidden before the request, so a retry does not show old data
            // under the loader.
            resultContainer.setVisibility(View.GONE);
            subscribedLayout.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
            // The loader is shown before execute, so it is already up when the reply arrives.
            CommonUtil.showLoadingFull(progressDialog, getActivity(), requestTask, "Loading..", false, false);
            requestTask.execute();
        } else {
            subscribedLayout.setVisibility(View.GONE);
            // Offline, only the retry image shows.
            noNetworkView.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
        }
    }


    public void loadChart(String youStr, String topperStr) {


        // Builds a page that loads a remote charting script and draws a column chart: a header of
        // a label and three series (Attempt, Correct, Score), then one row for the user and one
        // for the topper, coloured by the three colours in order.
        String html =
                "<html>\n" +
                "  <head>\n" +
                "    <script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>\n" +
                "    <script type=\"text/javascript\">\n" +
                "      google.load(\"visualization\", \"1\", {'packages':['corechart','bar']});\n" +
                "      google.setOnLoadCallback(drawChart);\n" +
                "      function drawChart() {\n" +
                "        var data = google.visualization.arrayToDataTable([\n" +
                "          ['Toppers', 'Attempt', 'Correct', 'Score'],\n" +
                "          [" + toChartRow(youStr) + "],\n" +
                "          [" + toChartRow(topperStr) + "]\n" +
                "        ]);\n" +
                "\n" +
                "        var options = {\n" +
                "        title:'',\n" +
                "        subtitle:'Test subTitle',\n" +
                "            legend: {position: 'bottom', textStyle: {fontSize: 14}},\n" +
                "            chartArea:{height:\"50%\"}, \n" +
                "       colors: ['#EDEDED', '#50E3C2', '#FFCE7D'],\n" +
                "        tooltip: {isHtml: true},\n" +
                "        annotations: {\n" +
                "          alwaysOutside: true,\n" +
                "          textStyle: {\n" +
                "            fontSize: 16,\n" +
                "            color: '#666',\n" +  // greyish
                "            auraColor: 'none'\n" +
                "          }\n" +
                "        },\n" +
                "        hAxis: {\n" +
                "          title: \"Performer's Names\",\n" +
                "           viewWindow: {\n" +
                "            min: [7, 30, 0],\n" +
                "            max: [17, 30, 0]\n" +
                "          }\n" +
                "        },\n" +
                "        vAxis: {\n" +
                "          title: \"No. of Questions\"\n" +
                "        }\n" +
                "      };\n" +
                "\n" +
                "        var chart = new google.visualization.ColumnChart(document.getElementById('columnchart_material'));\n" +
                "\n" +
                "        chart.draw(data, options);\n" +
                "      }\n" +
                "    </script>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"columnchart_material\" style=\"\"></div>\n" +
                "  </body>\n" +
                "</html>";

        // Empty base and history URLs; the page renders from the string, and onPageFinished then
        // hides webProgress.
        webView.loadDataWithBaseURL("", html + "<br/>", "text/html", null, "");
    }

    /**
     * Normalises a comma-separated row by parsing it as a JSON array and writing it out again.
     * Example: 'You', 20, 15, 12 parses leniently and comes back as "You",20,15,12, with string
     * values double-quoted and escaped. Input that fails to parse returns an empty string, giving
     * an empty chart row.
     */
    private static String toChartRow(String row) {
        try {
            String json = new JSONArray("[" + row + "]").toString();
            // The substring drops the leading '[' and trailing ']'; for input "" the result "[]"
            // becomes "".
            return json.substring(1, json.length() - 1);
        } catch (JSONException e) {
            return "";
        }
    }
}
