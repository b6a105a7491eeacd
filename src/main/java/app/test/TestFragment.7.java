/*
 * Records the learner's answer for the current question into the answers array, either from typed
 * fields or from a four-column bubble grid shown in a dialog, and moves the section and question
 * counters forward. answerCounter is the shared index into answers and answeredFlags, so saving,
 * grid entry and marking all read and write the same slot. Submitting needs a network connection.
 * Outside HTML mode it either asks the WebView page to compute the result through its
 * calculateResult script or, for one stored category with recordings, zips the recordings folder
 * and uploads it with RecordingUploadTask, which runs calculateResult only after the server
 * reports success.
 */
package app.test;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import app.network.ConnectivityHelper;
import app.network.UrlChecker;
import prefs.PrefsHelper;
import prefs.ZipCompressor;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

// This file is one piece of a larger fragment for the test screen. It holds the code that saves
// answers, submits the test, marks questions and shows the answer-grid dialog, plus a background
// task that uploads recordings. Members it relies on that are declared elsewhere:
// saveScore2(int, int)
// releaseMedia()
// showSubmitDialog()
// PlaybackTask
public class TestFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, UrlChecker.Callback {

    Context appContext;
    /**
     * Section bounds used by the grid dialog's submit handler to decide whether to move within a
     * section, move to the next section, or offer submission.
     */
    protected int sectionCount, questionsInSection;
    /**
     * Zero-based section position; inSectionCounter is the zero-based question position inside it.
     */
    public int sectionIndex;
    public int inSectionCounter = 0;
    protected double [] maxScores;
    protected boolean htmlMode=false;
    public Button nextButton2;
    public EditText answerBox,answerField2,answerField3,answerField4;
    public TextView countView;
    /**
     * One slot per question, indexed by answerCounter, where the string "u" marks an unanswered
     * question.
     */
    public String[] answers;
    /**
     * Values shown in the four grid boxes when the grid dialog opens for a question whose answer
     * is not "u".
     */
    public String lastAnswerA="", lastAnswerB="", lastAnswer="", lastAnswerD="";
    /**
     * Reassigned every time the grid dialog is built, so these always point at the views of the
     * most recently opened dialog.
     */
    public TextView gridInput1, gridInput2, answeredCountText, passageButton;
    /**
     * Flat question index across all sections, raised together with inSectionCounter as the
     * learner advances.
     */
    public int answerCounter = 0;
    boolean hasAnswered = false;
    public static CountDownTimer countDownTimer;
    JSONArray questionArray;
    /**
     * Per-question mark state flipped by toggleMark and mirrored into the page through its mark
     * script.
     */
    public boolean [] answeredFlags;
    /**
     * Selects how saveCurrentAnswer reads the answer: 3 reads answerBox, 10 reads answerField2 and
     * answerField3, and any other value leaves the slot unchanged.
     */
    public int questionType;
    public int currentQuestion = 1;
    public WebView webView;
    String answerString="";
    String userId2;
    public String gridAnswer;
    public String answerText;
    public String answerId;
    public String testId;
    /**
     * Sent to the upload endpoint as the ttaken_id parameter.
     */
    String takenId="";
    public Chronometer chronometer;
    boolean hasSubmitted = false;
    /**
     * Together with the stored main_cat_id, decides whether submitTest takes the zip-and-upload
     * path.
     */
    public boolean hasRecordings = false;

    public int attemptedCount = 0;
    public boolean allowNavigation = false;
    private PlaybackTask submitTask;
    ImageView flagIcon;
    RelativeLayout rootLayout;

    public static CustomTextviews markIcon;
    /**
     * Runs only outside HTML mode and always ends by showing the submit dialog. An empty type-3
     * answer is stored as "u". For type 10 both fields are trimmed and joined with "^", so "12"
     * and " 5 " give "12^5", while "" and "5" give "^5". Only when both fields are empty is "u"
     * stored.
     */
    public void saveCurrentAnswer(){
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TVFND", "finishTest");
        if(!htmlMode) {
            if (questionType == 3) {
                String answer = answerBox.getText().toString();
                if (answer.length() == 0)
                    answers[answerCounter] = "u";
                else
                    answers[answerCounter] = answer;
            }  else if (questionType == 10) {

                String answer1 = answerField2.getText().toString();
                String answer2 = answerField3.getText().toString();
                answer1 = answer1.trim();
                answer2 = answer2.trim();
                String combinedAnswer = answer1 + "^" + answer2;
                if (answer1.length() == 0 && answer2.length() == 0)

                    answers[answerCounter] = "u";
                else
                    answers[answerCounter] = combinedAnswer;


            }
        }
        showSubmitDialog();
    }

    private Dialog loadingDialog;
    /**
     * Does nothing but show a snackbar when offline, and htmlMode is then left as it was.
     * Otherwise it releases media and shows the loading dialog before choosing a path. In HTML
     * mode it simply finishes the activity.
     */
    public void submitTest() {
        if (ConnectivityHelper.getInstance(getActivity())
                .isNetworkAvailable()) {
            releaseMedia();
            CommonUtil.showLoadingSimple(loadingDialog, getActivity(),
                    "Please wait...", false);

            if (!htmlMode) {
                // The recordings path is taken only for one hardcoded main_cat_id value and only
                // when hasRecordings is set. Every other case goes straight to calculateResult.
                if(PrefsHelper.getString(appContext,"main_cat_id").equals("107197") &&
                        hasRecordings) {
                    // With testId "55" and userId2 "9", the folder is "pte_rec/55_9" under the
                    // external dir path, and the zip is written beside it as "pte_rec/55_9.zip".
                    File sourceFolder = new File(CommonUtil.getExternalDirPath(appContext)+"pte_rec/"+testId+"_"+userId2);
                    File[] recordings = sourceFolder.listFiles();
                    // listFiles returns null when the folder is missing or cannot be read. Both
                    // null and empty skip the upload. This early return also skips resetting
                    // htmlMode below.
                    if (recordings == null || recordings.length == 0) {
                        // Posting to the WebView queues the javascript: URL on the UI thread,
                        // where it calls the page's calculateResult function.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:calculateResult()");
                            }
                        });
                        return;
                    }
                    String[] filesToZip = new String[recordings.length];
                    for (int i = 0; i < recordings.length; i++) {
                        filesToZip[i] = recordings[i].getPath();
                    }
                    // The zip is built synchronously on the calling thread, so the archive is
                    // complete before the upload task opens it.
                    new ZipCompressor(filesToZip, CommonUtil.getExternalDirPath(appContext)+"pte_rec/" + testId+"_"+userId2 +".zip").zip();

                    // The static timer must already have been created, or this call throws.
                    // Stopping it keeps the countdown from running while the upload is pending.
                    countDownTimer.cancel();
                    // When the connection drops between the two checks, only the no-internet
                    // snackbar appears, and neither the upload nor calculateResult happens.
                    if (ConnectivityHelper.getInstance(appContext).isNetworkAvailable()) {
                        // Arguments follow the constructor order: context, zip path, user id, test
                        // id, taken id.
                        new RecordingUploadTask(appContext, CommonUtil.getExternalDirPath(appContext)+"pte_rec/" + testId+"_"+userId2 +".zip",userId2,testId,takenId)
                                .execute();
                    } else {
                        CommonUtil.showNoInternetSnackbar(rootLayout);
                    }
                }else{
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:calculateResult()");
                        }
                    });
                }
            }else{
                getActivity().finish();
            }
            htmlMode=false;
        } else{
            CommonUtil.showSnackbar(rootLayout, "No internet connection!");
        }
    }


    /**
     * Assumes the hosting activity is an AppCompatActivity. The cast throws otherwise.
     */
    public ActionBar getSupportActionBar(){
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        return activity.getSupportActionBar();
    }
    /**
     * Builds the grid dialog afresh on each call. Each radio column fills one of four text boxes,
     * and submit joins the boxes into one answer and advances to the next question.
     */
    public void showMarkAnswerDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

        LayoutInflater inflater = LayoutInflater.from(appContext);

        View dialogLayout = inflater.inflate(R.layout.sat_grid, null);
        View closeFormat = (View) dialogLayout.findViewById(R.id.close_format);

        final CustomTextviews crossIcon = (CustomTextviews) closeFormat.findViewById(R.id.cross_icon);
        crossIcon.setFont(CommonUtil.FontType.ICON_FONT,0);
        final TextView titleText = (TextView) closeFormat.findViewById(R.id.dialog_title_text);
        titleText.setText("MARK ANSWER");
        CommonUtil.applyStyle(appContext, titleText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,0);
        final Button submit = (Button) dialogLayout
                .findViewById(R.id.submit_grid_answer);

        final Button reset = (Button) dialogLayout
                .findViewById(R.id.reset_grid_answer);
        CommonUtil.applyStyle(appContext, submit, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI,0);
        CommonUtil.applyStyle(appContext, reset, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI,0);

        gridInput1 = (TextView) dialogLayout.findViewById(R.id.input1);
        gridInput2 = (TextView) dialogLayout.findViewById(R.id.input2);
        answeredCountText = (TextView) dialogLayout.findViewById(R.id.input3);
        countView = (TextView) dialogLayout.findViewById(R.id.input4);
        CommonUtil.applyStyle(appContext, gridInput1, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,0);
        CommonUtil.applyStyle(appContext, gridInput2, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,0);
        CommonUtil.applyStyle(appContext, answeredCountText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,0);
        CommonUtil.applyStyle(appContext, countView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,0);

        // The current slot must be non-null. The boxes are prefilled from the lastAnswer fields,
        // not parsed from the stored answer.
        if (!answers[answerCounter].equalsIgnoreCase("u")) {
            gridInput1.setText(lastAnswerA);
            gridInput2.setText(lastAnswerB);
            answeredCountText.setText(lastAnswer);
            countView.setText(lastAnswerD);
        }

        final RadioGroup col1 = (RadioGroup) dialogLayout.findViewById(R.id.col1);
        final RadioGroup col2 = (RadioGroup) dialogLayout.findViewById(R.id.col2);
        final RadioGroup col3 = (RadioGroup) dialogLayout.findViewById(R.id.col3);
        final RadioGroup col4 = (RadioGroup) dialogLayout.findViewById(R.id.col4);

        // The same id is looked up inside col1 and inside col4, so each lookup returns that
        // column's own divide button.
        final RadioButton divide = (RadioButton) col1.findViewById(R.id.divide);
        final RadioButton divide2 = (RadioButton) col4.findViewById(R.id.divide);
        final RadioButton option_0 = (RadioButton) col1.findViewById(R.id.option_0);

        divide.setVisibility(View.INVISIBLE);
        divide2.setVisibility(View.INVISIBLE);
        option_0.setVisibility(View.INVISIBLE);

        // Box order matches the column index 0 to 3 computed in the listener below.
        final TextView[] inputs = new TextView[]{gridInput1, gridInput2,
                answeredCountText, countView};


        builder.setView(dialogLayout);

        final Dialog dialog = builder.create();

        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int index = 0;
                // hasAnswered is set while resetting so that clearing the groups does not fill the inputs
                if (!hasAnswered) {
                    RadioGroup colSelected = col1;

                    // Maps the group that fired to a column index. An unknown id keeps index 0,
                    // and col1 is used.
                    switch (group.getId()) {
                        case R.id.col1:
                            index = 0;
                            break;

                        case R.id.col2:
                            index = 1;

                            break;

                        case R.id.col3:
                            index = 2;

                            break;

                        case R.id.col4:
                            index = 3;

                            break;

                        default:
                            break;
                    }

                    switch (index) {
                        case 0:
                            colSelected = col1;

                            break;

                        case 1:
                            colSelected = col2;

                            break;

                        case 2:
                            colSelected = col3;

                            break;

                        case 3:
                            colSelected = col4;

                            break;

                        default:
                            break;
                    }

                    // clearCheck reports a checkedId of -1, which no button has, so this lookup
                    // only runs when the reset flag is clear.
                    RadioButton r = (RadioButton) colSelected
                            .findViewById(checkedId);

                    answerText = r.getText().toString();

                    inputs[index].setText(answerText);

                }

            }
        };

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // The four boxes are joined in column order, so "1", "", "2", "5" gives "125".
                // All-empty boxes give "" and store "u".
                gridAnswer = gridInput1.getText().toString()

                        + gridInput2.getText().toString()

                        + answeredCountText.getText().toString()
                        + countView.getText();
                Toast.makeText(appContext, gridAnswer, Toast.LENGTH_LONG).show();
                if (gridAnswer.equals("")) {
                    answers[answerCounter] = "u";
                } else {
                    answers[answerCounter] = gridAnswer;
                }

                // With questionsInSection 10 and sectionCount 3, position (0, 9) moves to (1, 0),
                // and (0, 4) moves to (0, 5), both raising answerCounter. Position (2, 9) only
                // shows the submit dialog, with the counters unchanged.
                if (inSectionCounter == questionsInSection - 1 && sectionIndex < sectionCount-1) {
                    sectionIndex++;
                    inSectionCounter=0;
                    answerCounter++;
                } else if (inSectionCounter < questionsInSection - 1 && sectionIndex <= sectionCount -1) {
                    inSectionCounter++;
                    answerCounter++;
                } else if (inSectionCounter == questionsInSection - 1 && sectionIndex == sectionCount -1) {
                    showSubmitDialog();
                }
                nextButton2.setEnabled(true);
                // saveScore2 receives the position after the move, and on the very last question
                // it receives the unchanged position.
                saveScore2(sectionIndex,inSectionCounter);
                webView.scrollTo(0, 0);

            }
        });

        reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Raising the flag first stops the listener from writing into the boxes while the
                // four groups are cleared.
                hasAnswered = true;
                col1.clearCheck();
                col2.clearCheck();
                col3.clearCheck();
                col4.clearCheck();
                gridInput1.setText("");
                gridInput2.setText("");
                answeredCountText.setText("");
                countView.setText("");
                hasAnswered = false;
            }
        });

        col1.setOnCheckedChangeListener(listener);
        col2.setOnCheckedChangeListener(listener);
        col3.setOnCheckedChangeListener(listener);
        col4.setOnCheckedChangeListener(listener);


        // Closing with the cross discards the grid choices, and the stored answer and counters
        // stay as they were.
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        dialog.dismiss();
            }
        });
        dialog.show();


    }

    /**
     * Flips the mark for the current question and tells the page, so answerCounter 4 sends
     * "javascript:mark(4,true)" or "javascript:mark(4,false)". It swaps the icon's background and
     * then rebuilds the options menu so menu items reflect the new state.
     */
    public void toggleMark() {
        if(!answeredFlags[answerCounter]) {
            answeredFlags[answerCounter] = true;
            webView.loadUrl("javascript:mark(" + answerCounter + ",true)");
            CommonUtil.showToast(getActivity(), "Question Marked");
            markIcon.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            markIcon.setBackground(getResources().getDrawable(R.drawable.mark_qus));
        }else{
            answeredFlags[answerCounter] = false;
            webView.loadUrl("javascript:mark(" + answerCounter + ",false)");
            CommonUtil.showToast(getActivity(), "Question Unmarked");
            markIcon.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            markIcon.setBackground(getResources().getDrawable(R.drawable.unmark_qus));
        }
        ((AppCompatActivity)getActivity()).supportInvalidateOptionsMenu();
    }
    /**
     * AsyncTask that shows a non-cancelable horizontal progress dialog, uploads the zip in the
     * background, and reports percent progress. On a success response it deletes the zip and runs
     * the page's calculateResult. It is an inner class so that it can reach webView.
     */
    class RecordingUploadTask extends AsyncTask<String, Integer, String> {
        /**
         * Stays "" unless the server's response body is read completely.
         */
        public String responseBody="";
        protected ProgressDialog progressDialog=null;
        protected Context context;
        protected int responseCode;
        String zipPath;
        String testId;
        String userId;
        String takenId;

        public RecordingUploadTask(Context context, String zipPath,String userId,String testId,String takenId) {
            this.progressDialog = new ProgressDialog(context);
            this.context = context;
            progressDialog.setCancelable(false);
            this.zipPath = zipPath;
            this.testId = testId;
            this.takenId = takenId;
            this.userId = userId;

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Submitting Recordings");
        }

        @Override
        protected String doInBackground(String... params) {
            return uploadFile(zipPath);
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            try {
                // A "" result or a body without an integer "success" field throws here and is
                // caught, so the zip is kept and no result is calculated.
                JSONObject resultObject = new JSONObject(result);
                if(resultObject.getInt("success")==1){
                    File zipFile = new File(zipPath);
                    // The zip is removed only after confirmed success, so a failed upload leaves
                    // it in place.
                    if(zipFile.exists())
                        zipFile.delete();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:calculateResult()");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Receives the percentage computed in uploadFile from bytes sent over file length.
            progressDialog.setProgress((int)(progress[0]));
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        /**
         * Sends the file as a single-part multipart POST built by hand and returns the raw
         * response body. It returns "" when the path is not a regular file.
         */
        public String uploadFile(String sourceFileUri) {
            File sourceFile =
                    new File(sourceFileUri);
            // Read before the isFile check. File.length gives 0 for a missing file, but that case
            // returns before any division.
            long numBytes = sourceFile.length();
            if (!sourceFile.isFile()) {
                progressDialog.dismiss();
                return "";
            }else {
                try {

                    CommonUtil.getEncryptedToken(context, TCYClassrooms.authKey);
                    FileInputStream fileInputStream = new FileInputStream(sourceFile);
                    // The query carries the user, taken and test ids plus the stored beta_id
                    // preference.
                    URL url = new URL(CommonUtil.getWebUrl(getActivity()) + "/app/exam_prep_app_upgraded/pte_recordings.php?action=pte_file" +
                            "&user_id=" + userId + "&ttaken_id=" + takenId + "&test_id=" + testId + "&dev=1&platform=android&app_type=mycoach&app_flag=83&beta_idd=" + PrefsHelper.getString(context, "beta_id"));

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    // The session token goes out as a request header, and the token header of the
                    // response replaces authKey below.
                    conn.setRequestProperty("token", TCYClassrooms.sessionToken);
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                    // The boundary "*****" must match the delimiter lines written before and after
                    // the file bytes. The closing line adds a trailing "--".
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                    conn.setRequestProperty("uploaded_file", sourceFileUri);

                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                    dos.writeBytes("--" + "*****" + "\r\n");
                    // The server receives the file in a part named zip_file, with the full local
                    // path as its filename.
                    dos.writeBytes("Content-Disposition: form-data; name=\"zip_file\";filename=\"" + sourceFileUri + "\"\r\n");
                    dos.writeBytes("\r\n");

                    // Chunks are capped at 1 << 20 = 1,048,576 bytes and by available(). For a
                    // 2,500,000-byte file, progress goes 41, 83, 100. Once available() reaches 0,
                    // a zero-length read returns 0 and ends the loop.
                    int bufferSize = Math.min(fileInputStream.available(), 1 << 20);
                    byte[] buffers = new byte[bufferSize];
                    int read = fileInputStream.read(buffers, 0, bufferSize);
                    int progress = 0;
                    while (read > 0) {
                        dos.write(buffers, 0, bufferSize);
                        progress += bufferSize;
                        publishProgress( (int) ((progress * 100) / numBytes));
                        bufferSize = Math.min(fileInputStream.available(), 1 << 20);
                        read = fileInputStream.read(buffers, 0, bufferSize);

                    } //end while
                    dos.writeBytes("\r\n");
                    dos.writeBytes("--" + "*****" + "--" + "\r\n");


                    // getResponseCode sends the request and waits for the server's status line.
                    responseCode = conn.getResponseCode();
                    conn.getResponseMessage();
                    TCYClassrooms.authKey = conn.getHeaderField("token");
                    // For error status codes HttpURLConnection throws here, which lands in the
                    // general catch with responseBody still "".
                    InputStream is = conn.getInputStream();

                    StringBuffer respBuff = new StringBuffer();
                    int ch;
                    // Reads the response one byte at a time until end of stream and appends each
                    // byte as a char.
                    while ((ch = is.read()) != -1) {
                        respBuff.append((char) ch);
                    }
                    responseBody = respBuff.toString();

                    fileInputStream.close();
                    dos.flush();
                    dos.close();

                } catch (MalformedURLException m) {
                    // A bad URL clears authKey, dismisses the dialog and cancels the task. Because
                    // the task is cancelled, onPostExecute is not called.
                    TCYClassrooms.authKey ="";
                    progressDialog.dismiss();
                    cancel(true);
                    m.printStackTrace();

                } catch (Exception e) {
                    // Any other failure also clears authKey. The method then returns whatever
                    // responseBody holds, usually "", which onPostExecute fails to parse.
                    TCYClassrooms.authKey = "";
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
            return responseBody;

        }
    }

}
