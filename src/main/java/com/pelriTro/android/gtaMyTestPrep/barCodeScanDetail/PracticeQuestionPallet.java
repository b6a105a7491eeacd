/*
 * Shows a practice test's question ids as a numbered grid built from the JSON passed in the
 * launching intent, marking the ones this user has already opened according to the local test
 * database. A tap records the question as viewed and posts an encrypted request to the service for
 * that question's test JSON. The reply arrives in onResponse, and handleQuestionsResponse either
 * opens PracticeQuestionType1 directly or first downloads the first question's audio with
 * AudioDownloadTask. The tap handler sets testId, categoryId, questionList, questionPosition and
 * selectedQuestionId before the request is sent, and they are read later when the next screen's
 * intent is built.
 */
package com.pelriTro.android.gtaMyTestPrep.barCodeScanDetail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.testdata.TestDatabase;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import listeners.ResponseListener;

import model.Question;

import prefs.PrefsHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PracticeQuestionPallet extends AppCompatActivity implements QuestionNumberAdapter.NumberClickListener, ResponseListener, Serializable {

    /**
     * Holds the inflated grid, and its root view is where every snackbar in this class is shown.
     */
    LinearLayout questionContainer;
    /**
     * Created in showQuestionNumbers with one entry per id in "qids", in order, and null until
     * then; the whole list goes to the next screen as "ques_list".
     */
    ArrayList<Question> questionList;
    /**
     * intentData is the raw JSON from the "data" extra, or "" when absent; testName, testId and
     * categoryId are parsed from it.
     */
    String intentData, testName, testId, categoryId, emptyString = "";
    QuestionNumberAdapter questionAdapter;
    /**
     * Adapter position of the last tapped number, sent on as the string extra "q_number".
     */
    int questionPosition;
    Boolean isSelected = false;
    /**
     * Kept as a field so the error report in handleQuestionsResponse can include the parameters of
     * the request that failed.
     */
    FormBody.Builder requestParams;
    ServiceRequestTask apiTask;
    String requestQuery = "";
    TestDatabase testDatabase;
    String selectedQuestionId;
    /**
     * Created in onCreate, shown while a request runs and closed on every reply path, including
     * after an audio download.
     */
    private Dialog progressDialog;

    /**
     * postParams is a query string; it is encrypted, then base64-encoded, and sent as the single
     * form field "JSONParameters". This activity is passed as the listener, so the reply comes
     * back through onResponse tagged BARCODE_PRACTICE_CREATE_JSON.
     */
    private void requestQuestionJson(String postParams) {

        requestParams = new FormBody.Builder()
                .add("JSONParameters", CommonUtil.base64Convert(CommonUtil.encryptValue(postParams), true));

        apiTask = new ServiceRequestTask(
                this,
                CommonUtil.getServicesUrl(this) + "/testPlatforms/createTestJSON.php",
                requestParams,
                CommonUtil.RequestType.BARCODE_PRACTICE_CREATE_JSON,
                this
        );

        // When offline no task runs and no dialog is shown, only a toast.
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            CommonUtil.showLoadingWithTask(progressDialog, getApplicationContext(), "Loading...", apiTask, false);
            apiTask.execute();
        } else {
            CommonUtil.showToast(this, "Please check your internet connection");
        }
    }

    private void showQuestionNumbers() {
        // With no intent data nothing is drawn and questionList stays null.
        if (!intentData.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(intentData);
                testName = jsonObject.getString("s_name");
                testId = jsonObject.getString("testid");
                categoryId = jsonObject.getString("category_id");
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "ques=", "s q=" + jsonObject.getString("qids"));
                // "qids" is a comma-separated list, so wrapping it in brackets lets it parse as a
                // JSON array: "12,15,20" becomes [12,15,20], three entries.
                String qidsArray = "[" + jsonObject.getString("qids") + "]";
                JSONArray questionIds = new JSONArray(qidsArray);
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "ques=", "arr1=" + questionIds);
                questionList = new ArrayList<>();
                String viewedQuestions = testDatabase.getViewedQuestions(PrefsHelper.getString(PracticeQuestionPallet.this, "user_id"), testId);

                // Mark the questions this user has already opened
                for (int i = 0; i < questionIds.length(); i++) {
                    Question question = new Question();
                    question.setQuestionId(questionIds.get(i).toString());

                    // Commas on both sides make the lookup match whole ids only: for viewed
                    // ",5,12" the test string ",5,12," contains ",12," but not ",2,", so id 2 is
                    // not marked by 12.
                    if ((viewedQuestions + ",").contains("," + questionIds.get(i).toString() + ",")) {
                        question.setViewed(true);
                        questionList.add(question);
                    } else {
                        question.setViewed(false);
                        questionList.add(question);
                    }
                }
                LayoutInflater inflater = (LayoutInflater)
                        getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View tempView = inflater.inflate(R.layout.question_numbers_view, null);
                RecyclerView quesRecycler = tempView.findViewById(R.id.ques_recycler);
                TextView testNameTxt = tempView.findViewById(R.id.test_name);
                ImageView closeBtn = tempView.findViewById(R.id.close);
                RelativeLayout header = tempView.findViewById(R.id.header1);
                header.setVisibility(View.VISIBLE);
                testNameTxt.setText(Html.fromHtml(testName));
                // Six numbers per row, so 14 questions fill rows of 6, 6 and 2.
                quesRecycler.setLayoutManager(new GridLayoutManager(this, 6));
                questionAdapter = new QuestionNumberAdapter(PracticeQuestionPallet.this, questionList, false);
                quesRecycler.setAdapter(questionAdapter);
                // Taps on a number are routed to onNumberClicked below.
                questionAdapter.setNumberClickListener(this);
                questionContainer.addView(tempView);


                closeBtn.setOnClickListener(view -> onBackButtonClicked(view));

            } catch (Exception e) {
                // Any missing key or malformed "qids" ends here, leaving the screen without a
                // grid; a failure before the list is created leaves it null, which loadQuestionAt
                // checks for.
                e.printStackTrace();
            }
        }
    }


    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    /**
     * Only the first section and its first question, both keyed "1", are read.
     */
    private void handleQuestionsResponse(String response) {
        try {

            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("success") && jsonObject.getInt("success") == 1) {
                JSONObject totalJson = jsonObject.getJSONObject("testData");
                JSONObject sectionsJson = totalJson.getJSONObject("sectionsData");
                JSONObject questions = sectionsJson.getJSONObject("1").getJSONObject("questions");
                JSONObject firstQuestion = questions.getJSONObject("1");
                if (firstQuestion.has("questionAudio") && !firstQuestion.getString("questionAudio").isEmpty()) {
                    // The audio path is base64-decoded then decrypted, the reverse of the encoding
                    // applied to the request. The dialog stays open through the download and is
                    // closed in onPostExecute.
                    String audioUrl = jsonObject.getJSONObject("testData").getJSONObject("sectionsData").getJSONObject("1").getJSONObject("questionAudioTrackPaths").getString("1");
                    String downloadUrl = CommonUtil.decryptValue(CommonUtil.base64Convert(audioUrl, false));
                    new AudioDownloadTask(response, PracticeQuestionPallet.this).execute(downloadUrl, "audio.mp3");

                } else {
                    CommonUtil.closeDialog(progressDialog);
                    // Without audio the next screen gets have_audio false and an empty audio_path;
                    // finish() removes this grid from the back stack.
                    Intent intent = new Intent(getApplicationContext(), PracticeQuestionType1.class);
                    intent.putExtra("data", response);
                    intent.putExtra("intent_data", intentData);
                    intent.putExtra("testid", testId);
                    intent.putExtra("quesId", selectedQuestionId);
                    intent.putExtra("data", response);
                    intent.putExtra("have_audio", false);
                    intent.putExtra("q_number", "" + questionPosition);
                    intent.putExtra("audio_path", "");
                   intent.putExtra("ques_list", questionList);
                    intent.putExtra("category_id", categoryId);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Reached when "success" is absent or not 1; the server's message is shown, or a
                // generic one when it has none.
                CommonUtil.closeDialog(progressDialog);
                String message = CommonUtil.getMessageFromJson(response).isEmpty() ? "Something went wrong" : CommonUtil.getMessageFromJson(response);
                CommonUtil.showSnackbar(questionContainer.getRootView(), message);
            }
        } catch (Exception exception) {
            // Any missing key in the nested path also lands here, and the raw response is reported
            // along with the request parameters.
            CommonUtil.closeDialog(progressDialog);
            exception.printStackTrace();
            CommonUtil.showSnackbar(questionContainer.getRootView(), exception.getMessage());
            Log.e("palletdebug", exception.getMessage());
            CommonUtil.reportError(this, CommonUtil.RequestType.QUESTION_DETAIL, requestParams, response, exception);
        }
    }
    @Override
    public void onResponse(String responseBody, CommonUtil.RequestType requestType, boolean succeeded) {
        //createTestJSON.php
        switch (requestType) {
            case BARCODE_PRACTICE_CREATE_JSON:
                // The reply is checked for success here and again inside handleQuestionsResponse;
                // any other request type is ignored.
                if (CommonUtil.isSuccess(responseBody)) {
                    this.handleQuestionsResponse(responseBody);
                } else {
                    CommonUtil.closeDialog(progressDialog);
                    String message = CommonUtil.getMessageFromJson(responseBody).isEmpty() ? "Something went wrong" : CommonUtil.getMessageFromJson(responseBody);
                    CommonUtil.showSnackbar(questionContainer.getRootView(), message);
                }
                break;
            default:
                //No operation
        }
    }

    /**
     * Returns without a request when the list is null or empty or the position is unset; any other
     * position must lie inside the list.
     */
    public void loadQuestionAt(int position) {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "getQuesByPos", "pos=" + position);
        if (questionList == null || position == RecyclerView.NO_POSITION)
            return;
        else {
            if (questionList.size() == 0)
                return;
        }
        // For testId 7, question id 42 and category 3 this gives
        // "testId=7&practiceQuestionId=42&whichCategory=3&practiceQuestionTest=1&calledFromApp=1".
        requestQuery = "testId=" + testId + "&practiceQuestionId=" + questionList.get(position).getQuestionId() + "&whichCategory=" + categoryId + "&practiceQuestionTest=1&calledFromApp=1";
        requestQuestionJson(requestQuery);
    }

    /**
     * Takes the download URL as the first argument and the file name as the second; the download
     * runs off the main thread, while onPostExecute runs on it and reads the enclosing activity's
     * fields.
     */
    class AudioDownloadTask extends AsyncTask<String, String, String> {

        File audioFile;
        String fileName;
        Context context;
        String responseJson;
        String audioDirectory;


        public AudioDownloadTask(String response, Context context) {
            this.context = context;
            responseJson = response;
            // Builds a per-user directory from the stored user id and creates it if absent before
            // any download starts.
            audioDirectory = CommonUtil.buildFilePath(context, PrefsHelper.getString(context, "user_id") + "/Pte/Audio/", "");
            CommonUtil.createDirectoryIfMissing(audioDirectory);
        }

        @Override
        protected String doInBackground(String... url) {
            try {
                // Removing an earlier copy first means the existence check in onPostExecute
                // reflects this download, not audio left from a previous question.
                new File(audioDirectory + url[1]).delete();
                URL u = new URL(url[0]);
                URLConnection conn = u.openConnection();
                conn.connect();
                // URLConnection reports -1 when the server gives no length.
                int contentLengthOfFile = conn.getContentLength();

                // The stream is read from the same connection, so one request is made for one
                // file.
                fileName = url[1];
                try (InputStream inputStream = new BufferedInputStream(conn.getInputStream());
                     OutputStream outputStream = new FileOutputStream(audioDirectory + fileName)) {

                byte data[] = new byte[1024];

                long totalFileLength = 0;
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    totalFileLength += count;
                    // Percentage read so far: 512 of 2048 bytes gives 25.
                    int progressValue = (int) ((totalFileLength * 100) / contentLengthOfFile);

                    // Progress values reach onProgressUpdate, which only passes them to the
                    // superclass.
                    publishProgress("" + progressValue);
                    outputStream.write(data, 0, count);
                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();
                }

            } catch (Exception e) {
                // Any failure is logged and the partial file removed; onPostExecute still runs and
                // moves on only if the audio file exists at the target path.
                new File(audioDirectory + url[1]).delete();
                Log.e("tatat", String.valueOf(e.getMessage()));
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {

            {
                // Rebuilds the path from the user id and appends the subfolder itself; the file
                // name checked is the same "audio.mp3" literal passed at the execute call, and
                // this path is sent as "audio_path".
                audioDirectory = CommonUtil.buildFilePath(getApplicationContext(), PrefsHelper.getString(getApplicationContext(), "user_id"), "");
                audioFile = new File(audioDirectory + "/Pte/Audio/audio.mp3");
                // When the file is missing, the dialog is closed and a message is shown instead of
                // navigating.
                if (audioFile.exists()) {
                    CommonUtil.closeDialog(progressDialog);
                    Intent intent = new Intent(getApplicationContext(), PracticeQuestionType1.class);
                    intent.putExtra("data", responseJson);
                    intent.putExtra("intent_data", intentData);
                    intent.putExtra("testid", testId);
                    intent.putExtra("quesId", selectedQuestionId);
                    intent.putExtra("q_number", "" + questionPosition);
                    intent.putExtra("have_audio", true);
                    intent.putExtra("ques_list", questionList);
                    intent.putExtra("category_id", categoryId);
                    intent.putExtra("audio_path", audioDirectory + "/Pte/Audio/audio.mp3");
                    startActivity(intent);
                    finish();
                } else {
                    CommonUtil.closeDialog(progressDialog);
                    CommonUtil.showSnackbar(questionContainer.getRootView(), "Something went wrong");
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public void onBackPressed() {
        // The close button in the grid header reaches this method too.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.practice_question_layout);
        // The dialog and database are set up, and the container found, before showQuestionNumbers,
        // which reads the database and adds its view to the container.
        progressDialog = new Dialog(this);
        testDatabase = new TestDatabase(this);
        testDatabase.openDatabase();
        questionContainer = findViewById(R.id.question_container);
        // A missing extra becomes "", which showQuestionNumbers treats as nothing to show.
        intentData = getIntent().getStringExtra("data") != null ? getIntent().getStringExtra("data") : "";
        showQuestionNumbers();
    }

    @Override
    public void onNumberClicked(View view, int position) {
        TextView textNumber = (TextView) view;
        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.question_selected_circle);
        textNumber.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
        textNumber.setBackground(drawable);
        // The view is stored before any request, so the number is marked viewed the next time this
        // screen opens even if loading fails.
        testDatabase.recordViewedQuestion(PrefsHelper.getString(PracticeQuestionPallet.this, "user_id"), testId, questionList.get(position).getQuestionId());
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "itemClicked=", "=" + position);
        // Guards a missing list or an unset position.
        if (this.questionList == null || position == RecyclerView.NO_POSITION)
            return;
        isSelected = true;
        // Position and id are saved before loading because they are read only when the reply
        // arrives and the next intent is built.
        questionPosition = position;
        selectedQuestionId = questionList.get(position).getQuestionId();
        loadQuestionAt(position);
    }
}
