/*
 * Shows what a scanned barcode unlocks. On each resume it posts the barcode id to the server, and
 * the JSON reply either jumps straight to a video player or a test, or fills four option cards:
 * book solution, test, audio and writing sheets. fetchTestDetails starts the request, onResponse
 * sorts out network failures, empty replies and error replies, and parseResponse stores the four
 * per-card JSON objects and the omr, practice and link values in fields. The click handler and
 * openSelectedTest read those fields later, so the cards only become clickable after a parsed
 * reply has set them. The retry views call fetchTestDetails again.
 */
package com.pelriTro.android.gtaMyTestPrep.barCodeScanDetail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.VideoPlayerExo;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLinkNew;
import com.pelriTro.android.gtaMyTestPrep.test_solution.BookSolution;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.RequestType;

import okhttp3.FormBody;
import listeners.ResponseListener;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import prefs.GlobalState;
import prefs.PrefsHelper;
import app.media.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the cards and retry views and as the ResponseListener for the
 * barcode request, so each server reply and each tap comes back to this one activity.
 */
public class BarcodeDetails extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    RelativeLayout parentLayout;
    LinearLayout contentLayer;
    CardView bookSolutionLayer, audioLayer, writingSheetsLayer, takeTestLayer, newLayer;
    /**
     * Holds one entry, built in parseResponse from the writing object when that option is enabled;
     * the writing-sheets click only checks whether it is non-empty.
     */
    List<UserProfile> writingTests;

    /**
     * Kept after the request is built so that a JSON parse failure in onResponse can pass the same
     * parameters to CommonUtil.reportCrash.
     */
    FormBody.Builder requestParams;

    String testName = "";
    /**
     * Set from the reply in parseResponse and 0 when the key is absent; openSelectedTest checks
     * isOmr before practice, so a reply with both set to 1 goes to SelectTestType.
     */
    int isOmr;
    int practice;
    /**
     * Both links default to an empty string and are passed to SelectTestType only in the omr
     * branch of openSelectedTest.
     */
    String loginLink;
    String rUrl;

    private String barcodeId;
    /**
     * Entries 0 to 3 of the reply's type array, in that order; they stay null until the first
     * parsed reply and are replaced by each later one.
     */
    private JSONObject bookSolutionJson, takeTestJson, audioJson, writingJson;
    private ImageView noNetworkIcon, bookSolutionIcon, audioIcon, writingSheetsIcon, takeTestIcon;
    private TextView errorText, noItemText, bookSolutionText, audioText, writingSheetsText, takeTestText;
    private Dialog progressDialog;
    /**
     * Stops the direct jump to the test from repeating when onResume fetches again, for example
     * when the user comes back from a screen that did not finish this activity.
     */
    private boolean autoOpened;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_details);
        // Created once and reused by every fetch as the full-screen loading indicator.
        progressDialog = new Dialog(this);
        // Sent to the server as testid, and used as the fallback test id for the book solution and
        // practice screens.
        barcodeId = getIntent().getStringExtra("barcodeId");
        // Views must be bound here because onResume, which Android calls after onCreate, fetches
        // at once and then works with them.
        initViews();
    }

    /**
     * Method to initialize views
     */
    public void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists only because the toolbar was set as the action bar on the line
        // before; the empty title is replaced by the test name once a reply is parsed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        parentLayout = findViewById(R.id.parent);
        contentLayer = findViewById(R.id.content_layer);
        bookSolutionLayer = findViewById(R.id.book_sol_layer);
        audioLayer = findViewById(R.id.audio_layer);
        writingSheetsLayer = findViewById(R.id.writing_sheets_layer);
        takeTestLayer = findViewById(R.id.take_test_layer);
        newLayer = findViewById(R.id.new_layer);
        // The launching intent must carry is_omr as a string, since the call fails when the extra
        // is absent; only the exact value "1" shows the extra layer.
        if (getIntent().getStringExtra("is_omr").equals("1")) {
            newLayer.setVisibility(View.VISIBLE);
        } else {
            newLayer.setVisibility(View.GONE);
        }
        bookSolutionIcon = findViewById(R.id.book_solution);
        audioIcon = findViewById(R.id.audio);
        writingSheetsIcon = findViewById(R.id.writing_sheets);
        takeTestIcon = findViewById(R.id.take_test);

        bookSolutionText = findViewById(R.id.book_solution_text);
        audioText = findViewById(R.id.audio_text);
        writingSheetsText = findViewById(R.id.writing_sheets_text);
        takeTestText = findViewById(R.id.take_test_text);

        noNetworkIcon = findViewById(R.id.no_network);
        errorText = findViewById(R.id.error_message);
        noItemText = findViewById(R.id.no_item_txt);
        // Only the two retry views get listeners here; the four option cards get theirs in
        // parseResponse, once there is data behind them.
        noNetworkIcon.setOnClickListener(this);
        errorText.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches on every resume, not just the first, so coming back to this screen always
        // reloads the card states from the server.
        fetchTestDetails();
    }

    /**
     * Method is used to fetch test details
     */
    private void fetchTestDetails() {
        // Clears any error left from an earlier attempt before retrying.
        errorText.setVisibility(View.GONE);
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            // The form carries the barcode id, the same is_omr string the intent was launched
            // with, and the stored beta_id preference.
            requestParams = new FormBody.Builder()
                    .add("testid", barcodeId)
                    .add("is_omr", getIntent().getStringExtra("is_omr"))
                    .add("beta_id", PrefsHelper.getString(this, "beta_id"));
            String url = CommonUtil.getWebUrl(this) +
                    "/app/common_services/mode_test_questions.php/testid_barcode";

            // The reply comes back through onResponse on this activity, tagged BARCODE_BOOK so
            // that it is routed to the barcode handling.
            ServiceRequestTask serviceRequestTask = new ServiceRequestTask(this, url, requestParams, RequestType.BARCODE_BOOK, this);
            CommonUtil.showLoadingFull(progressDialog, this, serviceRequestTask, "Please wait...", false, false);
            // All three result views are hidden while loading; onResponse or parseResponse then
            // decides which one to show.
            contentLayer.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            serviceRequestTask.execute();
        } else {
            // Offline, no request is made; the no-network icon is shown instead, and tapping it
            // retries through onClick.
            contentLayer.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
            CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // The card cases read the JSON fields that parseResponse fills, which is why parseResponse
        // attaches the card listeners only after setting those fields.
        switch (v.getId()) {
            case R.id.audio_layer:
                try {
                    // An enabled audio option opens BarcodeAudio with the whole audio object as
                    // text; the transcript flag is true only when the book solution option is also
                    // enabled. A disabled option shows its server-supplied disabled_message.
                    if (audioJson.getInt("success") == 1) {
                        startActivity(new Intent(this, BarcodeAudio.class)
                                .putExtra("av_data", audioJson + "")
                                .putExtra("test_name", testName)
                                .putExtra("test_id", audioJson.getString("test_id"))
                                .putExtra("transcript", bookSolutionJson.getInt("success") == 1));
                    } else {
                        CommonUtil.showSnackbar(parentLayout, audioJson.getString("disabled_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.take_test_layer:
                openSelectedTest();
                break;

            case R.id.writing_sheets_layer:
                try {
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "ws=", "hit=" + writingJson.getInt("success"));
                    // The writing option branches on chk_status: 0 with a stored writing test does
                    // nothing further, 0 with none shows a no-data toast, 1 shows the server's
                    // sheet_message, and any other value does nothing.
                    if (writingJson.getInt("success") == 1) {
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "ws=", "chk=" + writingJson.getInt("chk_status") + " lot=" + writingJson.getInt("lot_id"));
                        if (writingJson.getInt("chk_status") == 0) {
                            CommonUtil.log(CommonUtil.LogLevel.ERROR, "ws=", "writingTestList =" + writingTests.size());
                            // When this card is clickable and enabled, parseResponse has already
                            // put one entry in writingTests, so this return is the usual outcome
                            // for chk_status 0.
                            if (writingTests != null && writingTests.size() > 0) {
                                return;
                            }
                            CommonUtil.showToast(this, "No data found.");
                        } else if (writingJson.getInt("chk_status") == 1) {
                            CommonUtil.showSnackbar(parentLayout, writingJson.getString("sheet_message"));
                        } else {
                            return;
                        }
                    } else {
                        CommonUtil.showSnackbar(parentLayout, writingJson.getString("disabled_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.book_sol_layer:
                try {
                    // test_id falls back to the scanned barcodeId when the book solution object
                    // has none.
                    if (bookSolutionJson.getInt("success") == 1) {
                        startActivity(new Intent(this, BookSolution.class)
                                .putExtra("data", bookSolutionJson + "")
                                .putExtra("test_id", bookSolutionJson.has("test_id") ? bookSolutionJson.getString("test_id") : barcodeId));
                    } else {
                        CommonUtil.showSnackbar(parentLayout, bookSolutionJson.getString("disabled_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.no_network:
            case R.id.error_message:
                // Both retry views check connectivity first, so an offline tap only repeats the
                // snackbar instead of starting a request.
                if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                    fetchTestDetails();
                } else {
                    CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);
                }
                break;
        }
    }

    @Override
    public void onResponse(String responseStr, RequestType requestType, boolean isSuccess) {
        // The loading dialog is closed first so that it goes away on every outcome, including the
        // early returns below.
        CommonUtil.closeDialog(progressDialog);

        // A failure while the device is offline shows the no-network state, which can be tapped to
        // retry; a failure while online falls through to the checks below.
        if (!isSuccess && !CommonUtil.isOnline(this)) {
            switch (requestType) {
                case BARCODE_BOOK:
                    contentLayer.setVisibility(View.GONE);
                    noNetworkIcon.setVisibility(View.VISIBLE);
                    noItemText.setVisibility(View.GONE);
                    break;
            }
            return;
        }
        // An empty body shows the error text view, which is tappable and retries the fetch.
        if (responseStr.isEmpty()) {
            switch (requestType) {
                case BARCODE_BOOK:
                    noItemText.setVisibility(View.GONE);
                    contentLayer.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(CommonUtil.getMessageFromJson(responseStr));
                    break;
            }
            return;
        }

        switch (requestType) {
            case BARCODE_BOOK:
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // Accepted replies go to parseResponse. An error flag of 1 and any other reply
                    // both show a dialog whose OK button closes this activity; the two differ only
                    // in which text view receives the message.
                    if (CommonUtil.isSuccess(responseStr)) {
                        parseResponse(responseStr);
                        Log.e("Link1", responseStr);
                    } else if (jsonObject.has("error") && jsonObject.getInt("error") == 1) {
                        noItemText.setVisibility(View.GONE);
                        contentLayer.setVisibility(View.GONE);
                        errorText.setText(Html.fromHtml(CommonUtil.getMessageFromJson(responseStr)));
                        CommonUtil.showCustomDialog(this, "",
                                CommonUtil.getMessageFromJson(responseStr),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtil.dismissAlertDialog();
                                        finish();
                                    }
                                }, null, 0, "OK", "", 0
                        );
                    } else {
                        noItemText.setText(Html.fromHtml(CommonUtil.getMessageFromJson(responseStr)));
                        CommonUtil.showCustomDialog(this, "", CommonUtil.getMessageFromJson(responseStr), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtil.dismissAlertDialog();
                                finish();
                            }
                        }, null, 0, "OK", "", 0);
                    }
                } catch (JSONException e) {
                    // Only a reply that is not valid JSON is reported through
                    // CommonUtil.reportCrash with the request parameters; other exceptions only
                    // show the error state.
                    noItemText.setVisibility(View.GONE);
                    contentLayer.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(Html.fromHtml(CommonUtil.getMessageFromJson(responseStr)));
                    e.printStackTrace();
                    CommonUtil.reportCrash(this, requestType, requestParams, responseStr, e);
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                } catch (Exception e) {
                    noItemText.setVisibility(View.GONE);
                    contentLayer.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(Html.fromHtml(CommonUtil.getMessageFromJson(responseStr)));
                    e.printStackTrace();
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                }
                break;
        }
    }

    /**
     * Method to parse json response
     *
     * @param responseStr the json response text from network
     */
    public void parseResponse(String responseStr) {
        // Empty means there is no video; a non-empty video_link in the reply takes priority over
        // everything else.
        String videoLink = "";
        try {
            JSONObject jsonObj = new JSONObject(responseStr);
            if (jsonObj.has("video_link")) {
                videoLink = jsonObj.getString("video_link");
            }
            // With a video link this activity always finishes, whether or not the player could be
            // started, so the card screen is not shown for such a barcode.
            if (!TextUtils.isEmpty(videoLink)) {
                if (ConnectivityHelper.getInstance(BarcodeDetails.this).isNetworkAvailable()) {
                    Intent intent = new Intent(BarcodeDetails.this, VideoPlayerExo.class);
                    intent.putExtra("link", videoLink);

                    startActivity(intent);
                } else {
                    CommonUtil.showToast(BarcodeDetails.this, GlobalState.networkUnavailableMessage);
                }
                finish();
                return;
            }
            // Optional flags and links default to 0 or an empty string when the reply omits them;
            // openSelectedTest reads them later.
            isOmr = jsonObj.has("is_omr") ? jsonObj.getInt("is_omr") : 0;
            practice = jsonObj.has("practice") ? jsonObj.getInt("practice") : 0;
            loginLink = jsonObj.has("login_link") ? jsonObj.getString("login_link") : "";
            rUrl = jsonObj.has("r_url") ? jsonObj.getString("r_url") : "";
            // The type array is required: a reply without it throws here, and the outer catch
            // shows the error state.
            final JSONArray resJsonArray = jsonObj.getJSONArray("type");
            testName = jsonObj.has("test_name") ? jsonObj.getString("test_name") : "";
            setTitle(testName);
            // A non-empty array must hold at least four objects, in the fixed order book solution,
            // test, audio, writing sheets. A shorter one throws into the error state; a two-entry
            // array, for example, fails on index 2 after the first two fields are already set.
            if (resJsonArray.length() > 0) {
                bookSolutionJson = resJsonArray.getJSONObject(0);
                takeTestJson = resJsonArray.getJSONObject(1);
                audioJson = resJsonArray.getJSONObject(2);
                writingJson = resJsonArray.getJSONObject(3);

                CommonUtil.log(CommonUtil.LogLevel.ERROR, "ws=", "hit success0=" + bookSolutionJson.toString());
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "ws=", "hit success1=" + takeTestJson.toString());
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "ws=", "hit success2=" + audioJson.toString());
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "ws=", "hit success3=" + writingJson.toString());

                // On the first response, a test that is enabled, has type 1 and has c_test "1"
                // skips this screen and goes straight to openSelectedTest. The four option cards
                // are then not shown or made clickable.
                if (!autoOpened && takeTestJson.has("success") && takeTestJson.getInt("success") == 1 &&
                        takeTestJson.has("type") && takeTestJson.getInt("type") == 1 &&
                        takeTestJson.has("c_test") && takeTestJson.getString("c_test").equalsIgnoreCase("1")) {
                    autoOpened = true;
                    openSelectedTest();
                } else {
                    // Each card below is filled and made clickable only when its object's type
                    // matches its slot number, 0 to 3; otherwise the card keeps its layout
                    // defaults and ignores taps. The success flag picks the bright or dull icon
                    // and colour. Disabled cards still get a listener, so a tap can show their
                    // disabled_message.
                    contentLayer.setVisibility(View.VISIBLE);

                    if (bookSolutionJson.has("type") && bookSolutionJson.getInt("type") == 0) {
                        bookSolutionText.setText(bookSolutionJson.has("type_name") ? bookSolutionJson.getString("type_name") : "Book Solution");
                        if (bookSolutionJson.has("success") && bookSolutionJson.getInt("success") == 1) {
                            bookSolutionIcon.setImageResource(R.drawable.ic_barcode_bulb);
                            bookSolutionText.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                        } else {
                            bookSolutionIcon.setImageResource(R.drawable.ic_barcode_bulb_dull);
                            bookSolutionText.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                        }
                        bookSolutionLayer.setOnClickListener(this);
                    }

                    if (takeTestJson.has("type") && takeTestJson.getInt("type") == 1) {
                        takeTestText.setText(takeTestJson.has("type_name") ? takeTestJson.getString("type_name") : "Test");
                        if (takeTestJson.has("success") && takeTestJson.getInt("success") == 1) {
                            takeTestIcon.setImageResource(R.drawable.ic_barcode_take_test);
                            takeTestText.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                        } else {
                            takeTestIcon.setImageResource(R.drawable.ic_barcode_take_test_dull);
                            takeTestText.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                        }
                        takeTestLayer.setOnClickListener(this);
                    }

                    if (audioJson.has("type") && audioJson.getInt("type") == 2) {
                        audioText.setText(audioJson.has("type_name") ? audioJson.getString("type_name") : "Audio");
                        if (audioJson.has("success") && audioJson.getInt("success") == 1) {
                            audioIcon.setImageResource(R.drawable.ic_barcode_audio);
                            audioText.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                        } else {
                            audioIcon.setImageResource(R.drawable.ic_barcode_audio_dull);
                            audioText.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                        }
                        audioLayer.setOnClickListener(this);
                    }

                    if (writingJson.has("type") && writingJson.getInt("type") == 3) {
                        writingSheetsText.setText(writingJson.has("type_name") ? writingJson.getString("type_name") : "Writing Sheets");
                        if (writingJson.has("success") && writingJson.getInt("success") == 1) {
                            CommonUtil.log(CommonUtil.LogLevel.ERROR, "ws=", "hit success0=" + writingJson);
                            // A fresh single-entry list replaces any earlier one on each reply;
                            // each field is copied only when its key is present, and a missing key
                            // leaves that setter uncalled.
                            writingTests = new ArrayList<>();
                            UserProfile testDTO = new UserProfile();
                            if (writingJson.has("test_id")) {
                                testDTO.setTestId(writingJson.getString("test_id"));
                            }
                            if (writingJson.has("test_name")) {
                                testDTO.setTestName(writingJson.getString("test_name"));
                            }
                            if (writingJson.has("product_id")) {
                                testDTO.setProductId(writingJson.getString("product_id"));
                            }
                            if (writingJson.has("ttaken_id")) {
                                testDTO.setTtakenId(writingJson.getString("ttaken_id"));
                            }
                            if (writingJson.has("test_code")) {
                                testDTO.setTestCode(writingJson.getString("test_code"));
                            }
                            if (writingJson.has("test_status")) {
                                testDTO.setTestStatus(writingJson.getString("test_status"));
                            }
                            if (writingJson.has("Schedule_day")) {
                                testDTO.setScheduleDay(writingJson.getString("Schedule_day"));
                            }
                            if (writingJson.has("Schedule_month")) {
                                testDTO.setScheduleMonth(writingJson.getString("Schedule_month"));
                            }
                            writingTests.add(testDTO);
                            CommonUtil.log(CommonUtil.LogLevel.ERROR, "ws=", "hit success=" + writingJson);
                            writingSheetsIcon.setImageResource(R.drawable.ic_barcode_writing);
                            writingSheetsText.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                        } else {
                            CommonUtil.log(CommonUtil.LogLevel.ERROR, "ws=", "hit success else=" + writingJson);
                            writingSheetsIcon.setImageResource(R.drawable.ic_barcode_writing_dull);
                            writingSheetsText.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                        }
                        writingSheetsLayer.setOnClickListener(this);
                    }
                }

            } else {
                // An empty type array means nothing is attached to this barcode; the server
                // message is shown as HTML in the no-item text instead of the cards.
                noItemText.setText(Html.fromHtml(CommonUtil.getMessageFromJson(responseStr)));
                noItemText.setVisibility(View.VISIBLE);
                contentLayer.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure while reading the reply, including a missing required key, replaces the
            // screen with the tappable error text.
            noItemText.setVisibility(View.GONE);
            contentLayer.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(Html.fromHtml(CommonUtil.getMessageFromJson(responseStr)));
            e.printStackTrace();
            CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
        }
    }

    /**
     * method to handle of take a test layer click
     */
    private void openSelectedTest() {
        // Routing order: a disabled test only shows disabled_message; otherwise isOmr 1 wins over
        // practice 1, and only when both are 0 does the handle flag choose between TestInfo and
        // the web analysis page. For example, isOmr 0, practice 0, handle 1 and ttakenid 0 opens
        // TestInfo with language 1 and then finishes this activity.
        try {
            if (takeTestJson.getInt("success") == 1) {
                if (isOmr == 1) {
                    Intent intent = new Intent(this, SelectTestType.class);
                    // The same test object is passed under two keys for the receiving screen.
                    intent.putExtra("TypeOneArr", takeTestJson + "");
                    intent.putExtra("loginUrl", loginLink);
                    intent.putExtra("rUrl", rUrl);
                    intent.putExtra("type_one", takeTestJson + "");
                    intent.putExtra("is_omr", getIntent().getStringExtra("is_omr"));
                    startActivity(intent);
                } else if (practice == 1) {
                    startActivity(new Intent(this, InstructionPTE.class)
                            .putExtra("data", takeTestJson + "")
                            .putExtra("test_id", takeTestJson.has("test_id") ? takeTestJson.getString("test_id") : barcodeId)
                    );
                    // Returning here skips the finish below, so this activity stays under the
                    // practice instructions screen.
                    return;
                } else {
                    if (takeTestJson.getInt("handle") == 1) {
                        // A positive ttakenid opens nothing and keeps this screen open.
                        if (takeTestJson.getInt("ttakenid") > 0) {
                            return;
                        } else {
                            Intent intent = new Intent(this, TestInfo.class);
                            intent.putExtra("test_id", takeTestJson.getString("testid"));
                            intent.putExtra("lang", 1);
                            intent.putExtra("isMock", takeTestJson.getString("isMock"));
                            intent.putExtra("main_cat_id", takeTestJson.getString("category_id"));
                            intent.putExtra("no_entry_in_database", true);
                            intent.putExtra("main_cat_name", takeTestJson.getString("cat_name"));
                            startActivity(intent);
                        }
                    } else {
                        // For any handle other than 1, the test opens as a web page titled with
                        // s_name; a missing analysis_link passes an empty link.
                        Intent analysisLinkIntent = new Intent(BarcodeDetails.this, WebLinkNew.class);
                        analysisLinkIntent.putExtra("header_text", takeTestJson.getString("s_name"));
                        analysisLinkIntent.putExtra("link", takeTestJson.has("analysis_link") ? takeTestJson.getString("analysis_link") : "");
                        analysisLinkIntent.putExtra("is_header", takeTestJson.has("is_header") ? takeTestJson.getInt("is_header") : 0);
                        startActivity(analysisLinkIntent);
                    }
                }
                // Reached after the omr, TestInfo and web branches, so the user does not come back
                // to the cards from those screens.
                finish();
            } else {
                CommonUtil.showSnackbar(parentLayout, takeTestJson.getString("disabled_message"));
            }
        } catch (JSONException e) {
            // A test object that lacks one of the keys read above makes this tap have no visible
            // effect, because the error is only logged.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button, and the keyboard is hidden in case
            // it was open.
            case android.R.id.home:
                onBackPressed();
                CommonUtil.hideKeyboard(this);
                break;

            default:
                flag = false;
                break;
        }
        // Only the home item is consumed; all other items go to the default handling.
        if (flag) return true;
        else return super.onOptionsItemSelected(item);
    }
}
