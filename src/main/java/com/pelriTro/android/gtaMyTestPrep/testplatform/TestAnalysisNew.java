/*
 * Shows the score card for one finished test and drives a chain of server calls that follows it.
 * onCreate posts a scorecard request. The BRIEF_ANALYSIS reply fills the counts, score and
 * percentage ring, marks the test in the local test_info and test_details tables and triggers the
 * test JSON load. That reply stores the test record and posts the finished call, whose reply asks
 * for an images zip link that CacheImagesTask downloads into cacheDir and unzips. platformIntent
 * gathers extras along this chain and is reused to open TestPlatform for review or feedback, while
 * ttakenId names the report PDF and the certificate request used for sharing.
 */
package com.pelriTro.android.gtaMyTestPrep.testplatform;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.backgroundservices.BackgroundUploading;
import com.pelriTro.android.gtaMyTestPrep.classes.TutorAssignedTests;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.customViews.TouchImageView;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.testdata.TestDatabase;
import prefs.PrefsHelper;
import prefs.ZipExtractor;
import model.QuestionData;

import imaging.ImageLoader;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

import listeners.ResponseListener;

import receivers.NetworkReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that serves as the ResponseListener for its ServiceRequestTasks, the click listener for
 * its own views and the NetworkReceiver listener that delivers attempt ids.
 */
public class TestAnalysisNew extends AppCompatActivity implements ResponseListener, View.OnClickListener, NetworkReceiver.NetworkListener {

    /**
     * Test id from the launching intent's test_id extra; it is used in every local table filter
     * and in the report URLs.
     */
    String testId;
    TestDatabase database;
    int totalQuestions;
    /**
     * Launch extras read in onCreate; their came_from_sas and test_id keys steer request
     * parameters throughout the screen.
     */
    Bundle extras;
    ProgressDialog progressDialog;
    String pendingUrl = null;
    boolean isLeft = false;


    Typeface typeface;
    /**
     * Static, so it is shared across instances; onCreate sets it to "#.#", so renderPercentageRing
     * shows at most one decimal place, e.g. 66.67 becomes 66.7.
     */
    static DecimalFormat percentFormat;
    /**
     * userOrSasId holds the user_id preference, or sas_linked_id when came_from_sas is non-zero.
     * fileUrl first holds the zip link from the server and is replaced by the bare zip file name
     * once CacheImagesTask writes it.
     */
    String userOrSasId, fileUrl;
    TextView scoreLabel, correctLabel, incorrectLabel, attemptedLabel;
    Double score;
    String feedbackTitle, totalMarksText;
    /**
     * Filled by checkExternalStorage; CacheImagesTask downloads only when both are true.
     */
    boolean externalReadable = false, externalWritable = false;
    /**
     * Static folder from CommonUtil.getExternalDirPath, set in onCreate; the images zip is written
     * and unzipped here.
     */
    private static String cacheDir;
    private static String cachedZipName;
    Button reportButton, analysisButton;
    private ProgressDialog downloadDialog;
    File reportFile;
    /**
     * reportDir is reassigned in onCreate, onResume, the report click and the DownloadReportTask
     * constructor, so its value depends on which of these ran last. fetchedTtakenId starts empty
     * and replaces ttakenId only when a non-empty id arrives.
     */
    String reportUrl, reportDir, reportFileName, fetchedTtakenId = "";
    /**
     * Set by CacheImagesTask when storage is unusable or the download throws; a true value makes
     * its onPostExecute skip unzipping.
     */
    boolean downloadFailed;
    /**
     * Registered in onResume and unregistered in onPause; the null check in onPause covers a pause
     * that comes before any resume.
     */
    private NetworkReceiver connectionReceiver;
    ImageView homeIcon, percentageChart;
    CustomTextviews logoIcon, menuIcon, backIcon;

    TextView titleText, testNameText, dateStampText, queAnalysisText, reviewTestText, correctValue, incorrectValue, attemptedValue,
            scoreValue;
    CustomTextviews shareIcon;
    LinearLayout shareContentHolder;
    TextView shareTitle;

    private Dialog loadingDialog;
    /**
     * Intent to TestPlatform built in onCreate. Replies add testattempted, tot_score, score,
     * ttaken and stamptime to it, and it is reused by openTestPlatform when no local row exists
     * and for the feedback launch in onResume.
     */
    Intent platformIntent;
    /**
     * Each holds the last request of its kind; attemptedTask is first the scorecard request and
     * later the finished request.
     */
    ServiceRequestTask loadTask, attemptedTask, downloadLinkTask;
    /**
     * scoreJson holds the LOAD_TEST reply, resultJson the finished reply and successJson the
     * scorecard reply.
     */
    JSONObject scoreJson, resultJson, successJson;
    /**
     * cameFromSas is true when the came_from_sas extra equals 1, and cameFromTest when the
     * came_from_test extra is true. feedbackShown keeps onResume from starting the feedback screen
     * more than once per instance.
     */
    boolean cameFromSas = false, cameFromTest = false, feedbackShown = false;
    String userType = "";
    Toolbar toolbar;
    Double totalMarks;
    int totalAttempted, correctCount, wrongCount;
    /**
     * Attempt id for this result. It is null until the score card, onTtakenIdReceived or the
     * test_info lookup in onResume supplies it, and both the report and the certificate requests
     * depend on it.
     */
    String ttakenId;

    /**
     * Certificate image link from the GET_CERTIFICATE_LINK reply; the share dialog opens only when
     * it is non-empty.
     */
    private String shareImageUrl = "";

    /**
     * File Uri of the saved certificate image. It stays null until an image loads and is written,
     * and shareReport does nothing while it is null.
     */
    private Uri shareImageUri;

    /**
     * Draws a 300 by 300 progress ring into a new bitmap and sets it on imageView. A grey full
     * circle forms the track, and a green arc from the top covers the share of 360 degrees given
     * by percentage. The value is written in the middle in the Bebas typeface. For 75 the sweep is
     * 360 * 75 / 100 = 270 degrees, which is three quarters of the ring.
     */
    private void renderPercentageRing(ImageView imageView, float percentage) {
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint paint = new Paint();

        // for the back arc
        paint.setColor(Color.parseColor("#cfcfcf"));
        paint.setStrokeWidth(40);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Centre 150,150 and radius 130 with a 40 pixel stroke place the ring between radii 110
        // and 150, so its outer edge touches the bitmap border.
        c.drawCircle(150, 150, 130, paint);

        // for front arc
        paint.setColor(Color.parseColor("#4fd174"));

        paint.setStrokeWidth(40);
        paint.setStyle(Paint.Style.FILL);
        RectF rect = new RectF();
        paint.setStyle(Paint.Style.STROKE);
        // The 20..280 rectangle has the same centre and 130 radius as the track circle, so the
        // green arc lies exactly over the track.
        rect.set(20, 20, 280, 280);
        // Android measures angles clockwise from three o'clock, so start angle 270 is twelve
        // o'clock and the arc grows clockwise from the top.
        c.drawArc(rect, 270, (360 * percentage) / 100, false, paint);

        // for text
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#b1b1b1"));
        paint.setTextSize(60);
        paint.setTypeface(typeface);

        // The float's text form decides the label. 75.0 splits into 75 and 0 and is shown as 75%,
        // while 66.67 keeps a fraction and goes through percentFormat to become 66.7%.
        String percent = "" + percentage;
        String[] separated = percent.split("\\.");

        if (separated.length > 1) {
            if (!separated[1].equalsIgnoreCase("0")) {
                // Text is centred horizontally on x 150. y 170 is the baseline, placed a third of
                // the 60 pixel text size below the centre, which roughly centres the digits
                // vertically.
                c.drawText(percentFormat.format(percentage) + "%", 150, 170, paint);
            } else {
                c.drawText(separated[0] + "%", 150, 170, paint);
            }
        } else if (separated.length == 1) {
            c.drawText(separated[0] + "%", 150, 170, paint);
        }
        imageView.setImageBitmap(bmp);
    }

    // Renders any drawable into a bitmap of at least 1x1 pixels
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable already holds a bitmap, so that bitmap is returned as it is, without
        // drawing.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1, so each side falls back to 1 pixel; a
        // drawable of 0 by -1 gives a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width > 0 ? width : 1, height > 0 ? height : 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable draws into an empty rectangle; here they
        // cover the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @SuppressLint("WrongViewCast")
    private void showShareDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareReport();
            }
        }).setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        View shareView = getLayoutInflater().inflate(R.layout.dialog_show_share_image, null);
        alertDialog.setView(shareView);

        // Title removal has to be requested before the dialog is shown, because the window feature
        // cannot change once the window is displayed.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final ProgressBar progressbar = shareView.findViewById(R.id.progressbar);
        alertDialog.getWindow().setBackgroundDrawable(null);
        alertDialog.show();
        // Looked up on the dialog after show(), once the custom view is attached to its window.
        final TouchImageView imageView = alertDialog.findViewById(R.id.touch_image_view);

        ImageLoader.with(this)
                .load(shareImageUrl).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                Bitmap bitmap = drawableToBitmap(resource);

                // Each load writes a new timestamped file. The returned Uri, which is null if
                // writing failed, becomes the one shareReport sends.
                shareImageUri = saveBitmapToDownloads(bitmap);
                imageView.setImageBitmap(bitmap);
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResponse(String data, CommonUtil.RequestType requestType, boolean succeeded) {
        switch (requestType) {
            case GET_FILE_DOWNLOADLINK:
                // The loading dialog shown in onCreate stays up through the whole chain and is
                // closed here, at its last step.
                CommonUtil.dismissDialog(loadingDialog);
                // An empty body, or a reply that CommonUtil.isSuccess rejects, ends the chain
                // without a message; only a lost connection gets a toast.
                if (!TextUtils.isEmpty(data)) {
                    if (ConnectivityHelper.getInstance(this).isConnected()) {
                        if (CommonUtil.isSuccess(data)) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                fileUrl = jsonObject.getString("link");
                                // fileUrl must be set before the task starts, because its
                                // background work reads the field.
                                new CacheImagesTask().execute();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        CommonUtil.showToast(this, "Check your internet connection");
                    }
                }
                break;

            case TEST_ATTEMTED:
                // An empty body shows an error dialog whose button dismisses it and closes the
                // activity.
                if (data.toString().isEmpty()) {
                    CommonUtil.showDialog(this, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.alertDialog.dismiss();
                            finish();
                        }
                    }, 1);

                    CommonUtil.dismissDialog(loadingDialog);
                } else {
                    try {
                        resultJson = new JSONObject(data);

                        // The raw finished reply rides on platformIntent, so TestPlatform receives
                        // it when opened through that intent.
                        platformIntent.putExtra("testattempted", data);
                        // Asks the exam prep service for the zip_images link of this test; the
                        // reply comes back as GET_FILE_DOWNLOADLINK.
                        FormBody.Builder downLoadLinkParams = new FormBody.Builder();
                        downLoadLinkParams.add("lang_id", "2");
                        downLoadLinkParams.add("test_id", extras.getString("test_id"));

                        if (ConnectivityHelper.getInstance(this).isConnected()) {
                            downloadLinkTask = new ServiceRequestTask(this, CommonUtil.getExamPrepUrl(this) + "zip_images",
                                    downLoadLinkParams,
                                    CommonUtil.RequestType.GET_FILE_DOWNLOADLINK, this);
                            downloadLinkTask.execute();
                        } else {
                            CommonUtil.showToast(this, "Check your internet connection");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case BRIEF_ANALYSIS:
                if (data.toString().isEmpty()) {
                    CommonUtil.showDialog(this, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.alertDialog.dismiss();
                            finish();
                        }
                    }, 1);

                    CommonUtil.dismissDialog(loadingDialog);
                    break;
                } else {
                    try {
                        successJson = new JSONObject(data);
                        // Only success 1 fills the score card. A success of 0 shows the server
                        // message and closes the activity when dismissed; any other value shows
                        // the message and leaves the screen open.
                        if (successJson.getInt("success") != 1) {
                            if (successJson.getInt("success") == 0) {
                                CommonUtil.dismissDialog(loadingDialog);
                                CommonUtil.showDialogWithType(this, "Message", successJson.getString("message"), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtil.dismissAlertDialog();
                                        finish();
                                    }
                                }, 1, 0);
                            } else {
                                CommonUtil.dismissDialog(loadingDialog);
                                CommonUtil.showSimpleDialog(this, "", successJson.getString("message"));
                            }
                        } else {
                            // Score_Card supplies correct, wrong, score, ttaken_id, total_marks,
                            // total_attempted, total_questions, test_name, test_add and
                            // percentage. correct and wrong arrive as strings and are parsed.
                            JSONObject jsonObject = successJson.getJSONObject("Score_Card");
                            correctCount = Integer.parseInt(jsonObject.getString("correct"));

                            // A score that cannot be read as a double is ignored here, so score
                            // keeps its earlier value.
                            try {
                                score = jsonObject.getDouble("score");
                            } catch (Exception e) {

                            }

                            // Inside this block a JSONException only prints its trace. Other
                            // exceptions, such as a NumberFormatException from parseInt, reach the
                            // outer catch, which closes the loading dialog and shows a retry
                            // message.
                            try {
                                ttakenId = jsonObject.getString("ttaken_id");
                                totalMarks = jsonObject.getDouble("total_marks");
                                totalMarksText = String.valueOf(jsonObject.get("total_marks"));
                                // The share option appears only when the score is above 60 percent
                                // of total marks and the launch did not come from came_from_sas.
                                // 65 of 100 gives 65 and shows it; 60 of 100 does not.
                                if (((score / totalMarks) * 100) > 60) {
                                    if (!cameFromSas) {
                                        shareContentHolder.setVisibility(View.VISIBLE);
                                    }
                                }


                                wrongCount = Integer.parseInt(jsonObject.getString("wrong"));
                                totalAttempted = jsonObject.getInt("total_attempted");
                                testNameText.setText(jsonObject.getString("test_name"));
                                dateStampText.setText(CommonUtil.convertDateTimeToDisplay(jsonObject.getString("test_add")));

                                float percentage = (float) jsonObject.getDouble("percentage");

                                correctValue.setText("" + correctCount);
                                incorrectValue.setText("" + wrongCount);
                                // The attempted field shows total_questions minus total_attempted,
                                // so 50 questions with 42 attempted shows 8.
                                attemptedValue.setText("" + (jsonObject.getInt("total_questions") - totalAttempted));

                                // A whole score such as 45.0 is shown without its fraction, e.g.
                                // 45/100, while 45.5 stays 45.5/100. totalMarksText keeps the
                                // server's own text for the total.
                                String scoreText = "" + score;
                                String[] separated = scoreText.split("\\.");

                                if (!separated[1].equalsIgnoreCase("0")) {
                                    scoreValue.setText("" + score + "/" + totalMarksText);
                                } else {
                                    scoreValue.setText("" + separated[0] + "/" + totalMarksText);
                                }

                                // A whole percentage such as 80.0 is passed as the number parsed
                                // from its integer part, 80; either way renderPercentageRing gets
                                // the same value.
                                String percent = "" + percentage;
                                String[] percentParts = percent.split("\\.");
                                if (!percentParts[1].equalsIgnoreCase("0")) {
                                    renderPercentageRing(percentageChart, percentage);
                                } else {
                                    renderPercentageRing(percentageChart, Float.parseFloat(percentParts[0]));
                                }
                                // Enabling the button and giving it the green style happen in
                                // onTtakenIdReceived and onResume, once an attempt id is known.
                                reportButton.setVisibility(View.VISIBLE);
                                platformIntent.putExtra("tot_score", totalMarks);
                                platformIntent.putExtra("score", score);
                                platformIntent.putExtra("ttaken", ttakenId);
                                platformIntent.putExtra("stamptime", jsonObject.getString("test_add"));

                                // Both local rows for this test and user get DTflag Y. test_info
                                // also stores test_attempted, the attempt id and the time stamp,
                                // which onResume reads back through its DTflag = 'Y' filter.
                                ContentValues detailsValues = new ContentValues();
                                detailsValues.put("DTflag", "Y");
                                ContentValues infoValues = new ContentValues();
                                infoValues.put("DTflag", "Y");

                                infoValues.put("test_attempted", "Y");
                                infoValues.put("ttakenId", ttakenId);
                                infoValues.put("stamptime", jsonObject.getString("test_add"));
                                // Values are passed through DatabaseUtils.sqlEscapeString, which
                                // quotes them and doubles any single quotes, before they are
                                // joined into the where clause.
                                database.updateTable("test_info", infoValues, "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(testId)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(PrefsHelper.getString(getApplicationContext(), "user_id"))), null);
                                database.updateTable("test_details", detailsValues, "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(testId)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(PrefsHelper.getString(getApplicationContext(), "user_id"))), null);
                                // Next step of the chain: the LOAD_TEST reply stores the test JSON
                                // and then calls markTestAttempted.
                                loadTestJson();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.dismissDialog(loadingDialog);
                        CommonUtil.showSimpleDialog(this, "", "Something went wrong, please try again later.");
                    }
                }
                break;

            case GET_CERTIFICATE_LINK:
                // Only a reply that CommonUtil.isSuccess accepts is read. If parsing fails,
                // shareImageUrl keeps its prior value, so an earlier link can still open the
                // dialog.
                if (CommonUtil.isSuccess(data)) {
                    try {
                        shareImageUrl = new JSONObject(data).getString("link");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!shareImageUrl.isEmpty()) {
                        showShareDialog();
                    }
                }
                break;

            case LOAD_TEST:
                // On an empty body an error dialog finishes the activity when dismissed, and the
                // loading dialog closes.
                if (data.toString().isEmpty()) {

                    CommonUtil.showDialog(this,
                            "Error",
                            "Something went wrong. Please try later",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtil.alertDialog.dismiss();

                                    finish();
                                }
                            }, 1);

                    CommonUtil.dismissDialog(loadingDialog);
                    break;
                } else {
                    try {
                        scoreJson = new JSONObject(data);
                        // total_time_in_sec is read twice: once for the formatted time text and
                        // once as the raw seconds stored with the record.
                        long tot_sec = scoreJson.getLong("total_time_in_sec");
                        String timeinhhMMss = CommonUtil.formatSecondsToTime("" + tot_sec);
                        String test_name = scoreJson.getString("test_name");
                        totalQuestions = Integer.parseInt(scoreJson.getString("totalquestions"));

                        // Stores the whole test JSON locally with the user id, the test id, the
                        // isMock and lang extras, the name, the question count, both time forms, a
                        // 0, and the main_cat_id extra or an empty string when that extra is
                        // absent.
                        database.insertTestRecord(PrefsHelper.getString(this, "user_id"), testId, scoreJson.toString(), getIntent().getExtras().getInt("isMock"), getIntent().getExtras().getInt("lang"), test_name, totalQuestions, timeinhhMMss, scoreJson.getLong("total_time_in_sec"), 0, getIntent().hasExtra("main_cat_id") ? getIntent().getStringExtra("main_cat_id") : "");
                        // Reached only after the record is stored; any exception above skips the
                        // finished call and ends the chain without a message.
                        markTestAttempted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
        }
    }

    /**
     * Writes bitmap as a PNG named share_image_ plus the current milliseconds into the public
     * Downloads folder and returns a file Uri for it, or null when an IOException occurs. The
     * timestamp gives each call its own file.
     */
    public Uri saveBitmapToDownloads(Bitmap bitmap) {
        Uri fileUri = null;
        try {
            // File in the public Downloads directory
            File imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");

            // Ensure the parent directories exist
            File parentDir = imageFile.getParentFile();
            if (!parentDir.exists()) {
                // mkdirs creates every missing directory on the path. If it cannot, opening the
                // stream below throws an IOException and the method returns null.
                parentDir.mkdirs();
            }

            // Write the bitmap to the file
            FileOutputStream out = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();

            // Get the file URI
            fileUri = Uri.fromFile(imageFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileUri; // Return the file URI
    }

    /**
     * Maps the external storage state to the two flags. Mounted makes both true, mounted read-only
     * makes only the readable flag true, and any other state makes both false.
     */
    protected void checkExternalStorage() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalReadable = externalWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            externalReadable = true;
            externalWritable = false;
        } else {
            externalReadable = externalWritable = false;
        }
    }

    /**
     * Closes closeable when it is not null and ignores any IOException. The download tasks call it
     * in finally so streams close on both normal and failed paths; closing an already closed
     * stream again has no effect.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Downloads the report PDF at urls[0] into reportDir under the name urls[1] and shows progress
     * in the activity's downloadDialog. When done, it opens the file only if progress reached 100;
     * otherwise it deletes reportFile.
     */
    class DownloadReportTask extends AsyncTask<String, String, String> {

        /**
         * Not shown by this task. It records the same progress as downloadDialog, and
         * onPostExecute reads it to decide whether the download succeeded.
         */
        ProgressDialog progressDialog;

        Context context;

        public DownloadReportTask(Context c) {
            context = c;
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // Overwrites the activity's shared reportDir with the user's My_Reports/Reports
            // folder, built with the user id twice, and creates the folder if it is missing;
            // doInBackground and onPostExecute both use this folder.
            reportDir = CommonUtil.buildFilePath(c, PrefsHelper.getString(c, "user_id") + "/" + PrefsHelper.getString(c, "user_id") + "/My_Reports/Reports/", "");
            CommonUtil.createDirectoryIfMissing(reportDir);
        }

        @Override
        protected String doInBackground(String... urls) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                // getContentLength returns -1 when the server sends no length; in that case no
                // partial progress is published and 100 is reported only after the loop ends.
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream());
                reportFileName = urls[1];
                output = new FileOutputStream(reportDir + reportFileName);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // total is a long, so total * 100 stays exact beyond the int range. With
                    // 204800 bytes expected and 102400 read, progress is 50.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) {
                        publishProgress("" + (int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // Without a known length, progress is set to 100 here, after a complete read, so
                // onPostExecute still treats the file as done.
                if (fileLength <= 0) {
                    publishProgress("100");
                }
            } catch (Exception e) {

            } finally {
                // Exceptions above are swallowed, so progress stays below 100 and onPostExecute
                // deletes the file; closeQuietly here closes any stream that an exception left
                // open.
                closeQuietly(output);
                closeQuietly(input);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            // onCreateDialog(0) returns the shared downloadDialog after reconfiguring and showing
            // it, and the dialog is then dismissed at once.
            onCreateDialog(0).dismiss();

            // Success means this task's progress reached 100. With a known length the loop reaches
            // 100 on the last chunk; with an unknown length 100 is set after the loop.
            if (progressDialog.getProgress() != 100) {
                reportFile.delete();
            } else {
                // reportDir here is the folder set by this task's constructor, joined with the
                // name passed as urls[1].
                CommonUtil.openPdfFile(TestAnalysisNew.this, reportDir + reportFileName);
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Each update goes to both dialogs: the visible downloadDialog and the task's own
            // dialog, which serves as the success marker.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
            downloadDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows downloadDialog reset to 0 before the download starts, unless the activity is
            // finishing.
            onCreateDialog(0).show();
        }
    }

    /**
     * Downloads the zip at fileUrl into cacheDir and, when nothing failed, extracts it there with
     * ZipExtractor. The work runs only when external storage is both readable and writable;
     * otherwise downloadFailed is set and nothing is written. Progress goes to the activity's
     * progressDialog.
     */
    class CacheImagesTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            try {
                checkExternalStorage();

                if (externalReadable && externalWritable) {

                    URL url = new URL(fileUrl);

                    int contentLength = url.openConnection().getContentLength();

                    long total = 0;
                    input = new BufferedInputStream(url.openStream());
                    // The last URL segment becomes the local file name, so a link ending in
                    // /test_12.zip gives test_12.zip.
                    String[] separated = fileUrl.split("/");
                    String fname = separated[separated.length - 1];

                    // For a zip name, fileUrl and the static cachedZipName become the bare name,
                    // so onPostExecute can build cacheDir + fileUrl as the archive path.
                    if (fname.contains(".zip")) {
                        fileUrl = fname;
                        cachedZipName = fname;
                    }

                    File pfile = new File(cacheDir);
                    // Creates cacheDir and any missing parents when it does not exist yet.
                    if (!pfile.isDirectory()) {
                        pfile.mkdirs();
                    }

                    output = new FileOutputStream(cacheDir + fname);

                    byte data[] = new byte[4096];

                    int count;
                    while ((count = input.read(data)) != -1) {
                        // Progress is total * 100 / contentLength, worked out in long; 2048 bytes
                        // read of 8192 gives 25.
                        total += count;
                        // publishing the progress....
                        publishProgress((int) (total * 100 / contentLength));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                    // Returns a success message JSON, but onPostExecute ignores the result and
                    // checks downloadFailed instead.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "success");
                    return jsonObject.toString();
                } else {
                    downloadFailed = true;
                }
            } catch (Exception e) {
                downloadFailed = true;
                e.printStackTrace();
            } finally {
                closeQuietly(output);
                closeQuietly(input);
            }
            // Reached after a failure or when storage is unusable; downloadFailed is already true
            // by then.
            return "";
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            try {
                progressDialog.dismiss();
                String file = cacheDir + fileUrl;
                String destDir = cacheDir;

                // Extraction runs on the main thread after the download; if it throws, a retry
                // message is shown.
                if (!downloadFailed)
                    new ZipExtractor(file, destDir).unzip();
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtil.showSimpleDialog(TestAnalysisNew.this, "", "Something went wrong, please try again later.");
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets up a horizontal, non-cancelable bar, so the 0..100 values from doInBackground
            // show as a percentage.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Caching images");
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Posts action test_json with the test_id extra; the reply arrives as LOAD_TEST in onResponse.
     * When offline it only shows a toast, and the chain stops.
     */
    public void loadTestJson() {
        FormBody.Builder loadTestJsonParams = new FormBody.Builder();
        loadTestJsonParams.add("action", "test_json");
        loadTestJsonParams.add("testid", extras.getString("test_id"));
        if (ConnectivityHelper.getInstance(this).isConnected()) {
            loadTask = new ServiceRequestTask(this, CommonUtil.getBaseUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php",
                    loadTestJsonParams,
                    CommonUtil.RequestType.LOAD_TEST, this);
            loadTask.execute();
        } else {
            CommonUtil.showToast(this, "Check your internet connection");
        }
    }

    /**
     * Hands the saved certificate image to other apps with a message ending in the share_link
     * preference; it does nothing until showShareDialog has saved an image.
     */
    public void shareReport() {
        if (shareImageUri != null) {
            CommonUtil.shareFileToApps(this, getPackageName(), shareImageUri, "Hi, Checkout this unique ExamPrep App for CBSE IX-XII. Click here: " + PrefsHelper.getString(this, "share_link"));
        }
    }

    /**
     * Opens TestPlatform for review. If test_info has a row for this test and userOrSasId, a fresh
     * intent carries the test id, came_from_sas, the attempt id and an empty testattempted.
     * Otherwise platformIntent is reused with the extras gathered by earlier replies, plus
     * test_mode 1 and no_entry_in_database true.
     */
    protected void openTestPlatform() {
        try {
            Intent intent;
            String[] columns = {"testxmlid", "test_id", "test_name", "totalsections", "totalquestions", "totalscore", "attempted", "correct", "score", "stamptime", "test_attempted", "ttakenId", "DTflag"};
            Cursor cursor = database.query("test_info", columns, "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(testId)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(userOrSasId)), null);
            // Only the row count matters, so the cursor is closed before the activity starts.
            boolean hasEntry = cursor.getCount() > 0;
            cursor.close();
            if (hasEntry) {
                intent = new Intent(this, TestPlatform.class);
                intent.putExtra("boolFlag", false);
                intent.putExtra("test_id", testId);
                intent.putExtra("came_from_sas", extras.getInt("came_from_sas"));
                intent.putExtra("testattempted", "");
                intent.putExtra("ttakenId", ttakenId);
            } else {
                intent = platformIntent;
                intent.putExtra("test_mode", 1);
                intent.putExtra("boolFlag", false);
                intent.putExtra("test_id", testId);
                intent.putExtra("no_entry_in_database", true);
                intent.putExtra("came_from_sas", extras.getInt("came_from_sas"));


            }

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the finished call. Normal users send action finished with userOrSasId as userid. When
     * came_from_sas is non-zero it sends finished_sas, with the sas_beta_id preference as userid
     * and userOrSasId as sas_id. The reply returns as TEST_ATTEMTED.
     */
    public void markTestAttempted() {
        FormBody.Builder attemptedTestParams = new FormBody.Builder();
        if (extras.getInt("came_from_sas") == 0) {
            attemptedTestParams.add("action", "finished");
            attemptedTestParams.add("userid", userOrSasId);
        } else {
            attemptedTestParams.add("action", "finished_sas");
            attemptedTestParams.add("userid", PrefsHelper.getString(this, "sas_beta_id"));
            attemptedTestParams.add("sas_id", userOrSasId);
        }

        attemptedTestParams.add("testid", extras.getString("test_id"));
        if (ConnectivityHelper.getInstance(this).isConnected()) {
            attemptedTask = new ServiceRequestTask(this, CommonUtil.getBaseUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php",
                    attemptedTestParams,
                    CommonUtil.RequestType.TEST_ATTEMTED, this);
            attemptedTask.execute();
        } else {
            CommonUtil.showToast(this, "Check your internet connection");
        }
    }

    @Override
    public void onTtakenIdReceived(String response) {
        CommonUtil.log(CommonUtil.LogLevel.e, "Error", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("success") == 1) {
                fetchedTtakenId = jsonObject.has("ttakenid") ? jsonObject.getString("ttakenid") : "";
                if (!fetchedTtakenId.isEmpty()) {
                    this.ttakenId = fetchedTtakenId;
                }
                reportButton.setEnabled(true);
                reportButton.setBackgroundResource(R.drawable.dark_green_btn_states);
            }
        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.e, "Error", Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.txt_iconlogo:
            case R.id.txt_iconbk:
                finish();
                intent = new Intent(this, B2bDashboard.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.home:
                if (getIntent().hasExtra("came_from_sas") && getIntent().getIntExtra("came_from_sas", 0) == 1) {
                    intent = new Intent(this, TutorAssignedTests.class);
                } else
                    intent = new Intent(this, B2bDashboard.class);

                // NEW_TASK with CLEAR_TOP removes activities above an existing target instance;
                // unlike the logo and back path, this path does not call finish on this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;


            case R.id.analysis:
                CommonUtil.log(CommonUtil.LogLevel.e, "TAN analysis", "clicked");

                try {


                    if (ConnectivityHelper.getInstance(this).isConnected()) {
                        openTestPlatform();
                    } else {
                        CommonUtil.showToast(this, getString(R.string.error_no_network));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;


            case R.id.share_icon:
            case R.id.share_content_holder:
                // Without an attempt id there is nothing to request a certificate for, so the
                // click is ignored.
                if (ttakenId == null) {
                    return;
                }
                FormBody.Builder certificateParams = new FormBody.Builder();
                certificateParams.add("action", "k12_certificate");
                certificateParams.add("ttaken_id", ttakenId);
                if (ConnectivityHelper.getInstance(this).isConnected()) {
                    new ServiceRequestTask(this, CommonUtil.getBaseUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php", certificateParams, CommonUtil.RequestType.GET_CERTIFICATE_LINK, this).execute();
                } else {
                    Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.report:

                CommonUtil.log(CommonUtil.LogLevel.e, "click", "clicked");

                reportDir = CommonUtil.buildFilePath(this, PrefsHelper.getString(this, "user_id"), "");
                // The report path is the user folder, the user id again, My_Reports/Reports and
                // Report_<ttakenId>.pdf. An existing file opens directly, without any network use.
                reportFile = new File(reportDir + "/" + PrefsHelper.getString(this, "user_id") + "/My_Reports/Reports/" + "Report_" + ttakenId + ".pdf");
                if (reportFile.exists()) {
                    CommonUtil.openPdfFile(this, reportDir + "/" + PrefsHelper.getString(this, "user_id") + "/My_Reports/Reports/" + "Report_" + ttakenId + ".pdf");
                } else {
                    if (ConnectivityHelper.getInstance(this).isConnected()) {
                        // When came_from_sas is 0 the PDF comes from the web report path built
                        // from the test id and attempt id; otherwise it comes from a fixed URL
                        // built from sas_beta_id and the attempt id. Both are saved as
                        // Report_<ttakenId>.pdf.
                        if (extras.getInt("came_from_sas") == 0) {
                            reportUrl = CommonUtil.getWebUrl(this) + "/app/reports/new_report/k12-report" + testId + "_" + ttakenId + ".pdf";
                            new DownloadReportTask(TestAnalysisNew.this).execute(reportUrl, "Report_" + ttakenId + ".pdf");
                        } else {
                            reportUrl = CommonUtil.getFixedUrl(this, "http://reports.example/School_PDF/Graph-Reports/k12_sas/Report" + PrefsHelper.getString(this, "sas_beta_id") + "_" + ttakenId + ".pdf");
                            new DownloadReportTask(TestAnalysisNew.this).execute(reportUrl, "Report_" + ttakenId + ".pdf");
                        }
                    } else {
                        CommonUtil.showToast(this, getString(R.string.error_no_network));
                    }
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.score_card_new);
        loadingDialog = new Dialog(this);
        userType = "" + PrefsHelper.getInt(this, "user_type");
        platformIntent = new Intent(this, TestPlatform.class);


        shareContentHolder = (LinearLayout) findViewById(R.id.share_content_holder);
        shareTitle = (TextView) findViewById(R.id.share_title);
        shareIcon = (CustomTextviews) findViewById(R.id.share_icon);
        shareIcon.applyFont(CommonUtil.FontType.AWESOME, Typeface.NORMAL);
        shareIcon.setOnClickListener(this);
        shareContentHolder.setOnClickListener(this);
        CommonUtil.log(CommonUtil.LogLevel.e, "User_type", PrefsHelper.getValue(this, "user_type") + " type");

        if (getIntent().hasExtra("came_from_sas")) {
            cameFromSas = getIntent().getIntExtra("came_from_sas", 0) == 1;
        }


        if (getIntent().hasExtra("came_from_test") && getIntent().getExtras().getBoolean("came_from_test"))
            cameFromTest = true;
        else
            cameFromTest = false;

        // When online, queues BackgroundUploading work through enqueueWork with a plain intent.
        if (ConnectivityHelper.getInstance(this).isConnected()) {
            BackgroundUploading.enqueueWork(this, new Intent(this, BackgroundUploading.class));
        }

        CommonUtil.initialize(this);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/bebas_o.ttf");
        progressDialog = new ProgressDialog(this);

        downloadDialog = new ProgressDialog(this);
        reportButton = (Button) findViewById(R.id.report);
        analysisButton = (Button) findViewById(R.id.analysis);
        reportDir = CommonUtil.buildFilePath(this, PrefsHelper.getString(this, "user_id"), "");
        extras = getIntent().getExtras();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ViewGroup actionbar = (ViewGroup) getLayoutInflater().inflate(R.layout.common_actionbar, null);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setCustomView(actionbar);

        titleText = (TextView) actionbar.findViewById(R.id.text);
        backIcon = (CustomTextviews) actionbar.findViewById(R.id.txt_iconbk);
        logoIcon = (CustomTextviews) actionbar.findViewById(R.id.txt_iconlogo);
        menuIcon = (CustomTextviews) actionbar.findViewById(R.id.txt_icnmenu);
        titleText.setText("Scorecard");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        homeIcon = (ImageView) actionbar.findViewById(R.id.home);
        CommonUtil.applyFont(this, titleText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        menuIcon.setVisibility(View.GONE);
        homeIcon.setVisibility(View.VISIBLE);
        homeIcon.setOnClickListener(this);
        logoIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        backIcon.applyFont(CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);
        logoIcon.applyFont(CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);

        percentageChart = (ImageView) findViewById(R.id.chart_percentage);
        testNameText = (TextView) findViewById(R.id.txt_testname);
        dateStampText = (TextView) findViewById(R.id.txt_date_stamp);
        queAnalysisText = (TextView) findViewById(R.id.que_analysisss);
        reviewTestText = (TextView) findViewById(R.id.reviewTest_text);

        correctValue = (TextView) findViewById(R.id.correct_val);
        incorrectValue = (TextView) findViewById(R.id.incorrect_val);
        attemptedValue = (TextView) findViewById(R.id.attempted_val);
        scoreValue = (TextView) findViewById(R.id.score_value);

        scoreLabel = (TextView) findViewById(R.id.score_txt);
        correctLabel = (TextView) findViewById(R.id.correct_txt);
        incorrectLabel = (TextView) findViewById(R.id.incorrect_txt);
        attemptedLabel = (TextView) findViewById(R.id.attempted_txt);

        CommonUtil.applyFont(this, testNameText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(this, dateStampText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(this, correctValue, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.BEBAS, Typeface.NORMAL);
        CommonUtil.applyFont(this, incorrectValue, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.BEBAS, Typeface.NORMAL);
        CommonUtil.applyFont(this, attemptedValue, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.BEBAS, Typeface.NORMAL);
        CommonUtil.applyFont(this, scoreValue, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.BEBAS, Typeface.NORMAL);

        percentFormat = new DecimalFormat("#.#");

        // Normal users are keyed by user_id; launches with came_from_sas use sas_linked_id for
        // local rows and requests.
        if (extras.getInt("came_from_sas") == 0)
            userOrSasId = PrefsHelper.getString(this, "user_id");
        else
            userOrSasId = PrefsHelper.getString(this, "sas_linked_id");

        database = CommonUtil.getDatabase(this);
        testId = getIntent().getExtras().getString("test_id");
        cacheDir = CommonUtil.getExternalDirPath(this);
        // Removes any resume_test rows for this test and user, matching test_id with like against
        // the escaped id.
        database.deleteRows("resume_test", "test_id like " + DatabaseUtils.sqlEscapeString(String.valueOf(testId)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(userOrSasId)), null);
        String[] columns = {"testxmlid", "test_id", "test_name", "totalsections", "totalquestions", "totalscore", "attempted", "correct", "score", "stamptime", "test_attempted", "ttakenId", "DTflag"};
        database.query("test_info", columns, "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(testId)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(userOrSasId)), "id").close();


        // Builds the scorecard request. Normal users send action scorecard with userid; otherwise
        // it sends scorecard_sas, with sas_beta_id as userid and the linked id as sas_id. The
        // reply comes back as BRIEF_ANALYSIS.
        FormBody.Builder scoreCardParams = new FormBody.Builder();
        if (extras.getInt("came_from_sas") == 0) {
            scoreCardParams.add("action", "scorecard");
            scoreCardParams.add("userid", userOrSasId);
        } else {
            scoreCardParams.add("action", "scorecard_sas");
            scoreCardParams.add("userid", PrefsHelper.getString(this, "sas_beta_id"));
            scoreCardParams.add("sas_id", userOrSasId);
        }

        scoreCardParams.add("testid", getIntent().getExtras().getString("test_id"));
        if (ConnectivityHelper.getInstance(this).isConnected()) {
            attemptedTask = new ServiceRequestTask(this, CommonUtil.getBaseUrl(this) + "/app/sas_wts_Services/k12_app_services_20.php",
                    scoreCardParams,
                    CommonUtil.RequestType.BRIEF_ANALYSIS, this);
            attemptedTask.execute();
            // The full-screen loading dialog is tied to attemptedTask and stays up until
            // GET_FILE_DOWNLOADLINK or an error path closes it.
            CommonUtil.showLoadingFull(loadingDialog, TestAnalysisNew.this, attemptedTask, "Please wait...", false, false);
        } else {
            CommonUtil.showToast(this, "Check your internet connection");
        }

        reportButton.setOnClickListener(this);
        analysisButton.setOnClickListener(this);

        // onResume runs after this and rebuilds the same path with the attempt id it finds,
        // updating the label again.
        reportFile = new File(reportDir + "/" + PrefsHelper.getString(this, "user_id") + "/My_Reports/Reports/" + "Report_" + ttakenId + ".pdf");
        if (reportFile.exists()) {
            reportButton.setText("View Report");
        } else {
            reportButton.setText("Download Report");
        }

        CommonUtil.applyFont(this, scoreLabel, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(this, correctLabel, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(this, incorrectLabel, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(this, attemptedLabel, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        CommonUtil.applyFont(this, reportButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(this, analysisButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                downloadDialog.setMessage("Downloading Report....");
                downloadDialog.setIndeterminate(false);
                downloadDialog.setProgress(0);
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.setCancelable(false);
                downloadDialog.setCanceledOnTouchOutside(false);
                if (!this.isFinishing())
                    downloadDialog.show();
                return downloadDialog;
            default:
                return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                break;
            default:
                retval = false;
                break;
        }

        if (!retval) {
            retval = super.onOptionsItemSelected(item);
        }

        return retval;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(NetworkReceiver.ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        connectionReceiver = new NetworkReceiver();
        registerReceiver(connectionReceiver, filter);
        connectionReceiver.setListener(this);

        // Looks up ttakenId for this test and for the sas_linked_id or user_id preference, matched
        // with like, only in rows the score card reply marked DTflag Y.
        String savedTtakenId = cameFromSas ? database.getColumnValue("test_info", "ttakenId", "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(testId)) + " AND " +
                "user_id" + " like " +
                DatabaseUtils.sqlEscapeString(String.valueOf(PrefsHelper.getString(getApplicationContext(), "sas_linked_id"))) + " AND " +
                "DTflag" + " = 'Y' ") :
                database.getColumnValue("test_info", "ttakenId", "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(testId)) + " AND " +
                        "user_id" + " like " +
                        DatabaseUtils.sqlEscapeString(String.valueOf(PrefsHelper.getString(getApplicationContext(), "user_id"))) + " AND " +
                        "DTflag" + " = 'Y' ");

        CommonUtil.log(CommonUtil.LogLevel.e, "ttakenid onResume", " " + savedTtakenId);
        // A stored id replaces the current ttakenId and enables the report button; a null or empty
        // result leaves both unchanged.
        if (savedTtakenId != null && !savedTtakenId.isEmpty()) {
            fetchedTtakenId = savedTtakenId;
            ttakenId = fetchedTtakenId;
            reportButton.setEnabled(true);
            reportButton.setBackgroundResource(R.drawable.dark_green_btn_states);
        }

        reportDir = CommonUtil.buildFilePath(this, PrefsHelper.getString(this, "user_id"), "");
        // Rebuilds the report path with the current attempt id, so the label reads View Report
        // once that PDF exists locally.
        reportFile = new File(reportDir + "/" + PrefsHelper.getString(this, "user_id") + "/My_Reports/Reports/" + "Report_" + ttakenId + ".pdf");
        if (reportFile.exists()) {
            reportButton.setText("View Report");
        } else {
            reportButton.setText("Download Report");
        }
        CommonUtil.log(CommonUtil.LogLevel.e, "conditions", "cameFromTestPlatfrom=" + cameFromTest + " file.exists()=" + reportFile.exists() + " opened=" + feedbackShown);

        // The feedback screen opens only when arriving from a test, when the report PDF exists and
        // when it has not opened before in this instance. feedbackShown is set after starting it,
        // so later resumes skip it.
        if (cameFromTest && reportFile.exists() && !feedbackShown) {
            QuestionData data = new QuestionData();

            data.setTitle(feedbackTitle);
            data.setTestId("" + testId);
            data.setType("user_rating");
            data.setMessage("we need your feedback");
            data.setCategory("feedback");
            // The rating request rides on platformIntent, which still carries the extras added by
            // earlier replies.
            platformIntent.putExtra("data", data);
            startActivity(platformIntent);
            feedbackShown = true;
        }
    }
}
