/*
 * Uploads every locally stored test result for the current user that is not yet flagged as
 * uploaded. onHandleWork selects test ids whose test_info rows have DTflag other than Y. For each
 * id it reads the attempt id, language and main category, builds the result JSON, and posts it as
 * a form. The response text then goes to handleTestResult. When the reply has success 1, that
 * test's rows are flagged Y, its local data is deleted and TEST_UPLOADED is broadcast; otherwise
 * TEST_UPLOAD_ERROR is sent. The fields hold per-test values that each loop pass overwrites.
 */
package com.pelriTro.android.gtaMyTestPrep.backgroundservices;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel;

import app.testdata.TestDatabase;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import prefs.PrefsHelper;

import java.net.URLEncoder;
import java.util.Objects;

import org.json.JSONObject;

/*
* this class uploads completed tests
* */

public class BackgroundUploading extends JobIntentService {
        String testId;
        String testJson, responseBody;
        String languageId;
        String language;
        String tTakenId;
        TestDatabase database;
        String mainCategoryId;


    /**
     * JobIntentService expects the same job id, here 7001, on every enqueue for this class.
     */
    public static void enqueueWork(Context context, Intent intent) {
        CommonUtil.log(LogLevel.ERROR,"enqueueWork","inside");
        enqueueWork(context,BackgroundUploading.class,7001,intent);

    }

    private void handleTestResult(String responseStr,String testId,String userId) {
        CommonUtil.log(LogLevel.ERROR,"result","result= "+responseStr+" testid= "+testId);

        // If the database is null or closed, the result is dropped with no broadcast.
        if(database!=null && database.isOpen()){
            try {
                // An empty response, as left by a failed request, makes the JSONObject constructor
                // throw. The catch then clears the shared credentials and broadcasts the generic
                // error.
                JSONObject object = new JSONObject(responseStr);
                int success = object.getInt("success");
                if (success == 1) {
                    ContentValues values = new ContentValues();
                    values.put("DTflag","Y");
                    // Both tables get the Y flag, which keeps this test out of the next
                    // onHandleWork query.
                    database.updateTable("test_info",values,"test_id like '"+ testId +"'",null);
                    database.updateTable("test_details",values,"test_id like '"+ testId +"'",null);
                    // Local test data is removed only after the flags are written.
                    CommonUtil.deleteTestData(getApplicationContext(),testId,userId,false);
                    broadcastMessage("TEST_UPLOADED",(object.has("message")?object.getString("message"):""));
                } else {
                    broadcastMessage("TEST_UPLOAD_ERROR",(object.has("message")?object.getString("message"):""));
                }

            } catch (Exception e) {
                TCYClassrooms.authKey = "";
                TCYClassrooms.sessionToken = "";
                e.printStackTrace();
                broadcastMessage("TEST_UPLOAD_ERROR","Something went wrong. Please try later");
            }
        }
    }

    /**
     * Listeners tell the outcome by the action name. The server's message, or an empty string,
     * rides as the "message" extra.
     */
    public void broadcastMessage(String action,String message) {
        Intent intent = new Intent();
        intent.putExtra("message",message);
        intent.setAction(action);
        sendBroadcast(intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        try {
            TCYClassrooms.authKey = "";
            TCYClassrooms.sessionToken = "";
            database = CommonUtil.getDatabase(this);
            String userId = PrefsHelper.getString(getApplicationContext(), "user_id");
            // Ids are only fetched when at least one unflagged row exists, and they come back
            // distinct and ordered by the id column.
            if (database.countRows("test_info", "DTflag not like 'Y' AND user_id like '"+PrefsHelper.getString(getApplicationContext(),"user_id")+"'") > 0) {
                String testIds[] = database.getDistinctValues(false, "test_info", "test_id", "DTflag not like 'Y' AND user_id like '"+PrefsHelper.getString(getApplicationContext(),"user_id")+"'", "id");
                for (int i = 0, len = testIds.length; i < len; i++) {
                     testId=testIds[i];
                    tTakenId = database.getFirstColumnValue("test_info", "ttakenId", "test_id like '" + testId + "' AND user_id = '"+PrefsHelper.getString(getApplicationContext(),"user_id")+"'");
                    language = database.getFirstColumnValue("test_info", "language", "test_id like '" + testId + "' AND user_id = '"+PrefsHelper.getString(getApplicationContext(),"user_id")+"'");
                    mainCategoryId = database.getFirstColumnValue("test_json", "main_cat_id", "test_id like '" + testId + "' AND user_id = '"+PrefsHelper.getString(getApplicationContext(),"user_id")+"'");
                    CommonUtil.log(LogLevel.ERROR, "prefId", " "+mainCategoryId);
                    testJson = CommonUtil.buildTestResultJson(getApplicationContext(), testId, 0, "", "", mainCategoryId);


                    CommonUtil.log(LogLevel.ERROR, "json==", testJson);

                    OkHttpClient client = new OkHttpClient();
                    String url = CommonUtil.getServicesUrl(this)+"/app/exam_prep_app_upgraded/exam_prep.php/SubmitTestJson";

                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("uid",userId);
                    // The language "hindi" in any letter case sends lang_id 2. Every other
                    // language sends 1.
                    if(language.equalsIgnoreCase("hindi"))
                         languageId = "2";
                    else
                         languageId = "1";

                    builder.add("lang_id",languageId);
                    builder.add("ttakenid",tTakenId);
                    // The JSON is URL-encoded as UTF-8 text before it is added as the json form
                    // value.
                    builder.add("json", URLEncoder.encode(testJson,"utf-8"));
                    builder.add("app_type", "mycoach");
                    builder.add("client_id", PrefsHelper.getString(getApplicationContext(),"client_id"));
                    builder.add("version", "" + CommonUtil.getVersionCode(getApplicationContext()));
                    builder.add("user_id", PrefsHelper.getString(getApplicationContext(),"user_id"));
                    builder.add("platform", "android");
                    builder.add("dev", "1");
                    builder.add("beta_idd",PrefsHelper.getString(getApplicationContext(),"beta_id"));

                    CommonUtil.log(LogLevel.ERROR, "json ", URLEncoder.encode(testJson,"utf-8"));
                    CommonUtil.log(LogLevel.ERROR, "process_gen", "process_gen_url "+url+" uid= "+userId+" ttakenid= "+tTakenId);
                    FormBody requestParams = builder.build();
                    Request request = new Request.Builder()
                            .url(url)
                            .header("token", CommonUtil.getEncryptedToken(this, ""))
                            .post(requestParams)
                            .build();


                    // a failed request must not reuse the previous test's response
                    responseBody = "";
                    // Any exception from the call leaves responseBody as "", which
                    // handleTestResult turns into TEST_UPLOAD_ERROR.
                    try {
                        Call call = client.newCall(request);
                        Response response = call.execute();
                        TCYClassrooms.authKey = "";
                        if(!response.isSuccessful())
                        {
                            responseBody = response.toString();
                            if(!responseBody.equals("") && !responseBody.equals("null"))
                            {
                                responseBody.length();
                            }

                        }

                        ResponseBody body = response.body();
                        Objects.requireNonNull(body);
                        responseBody = body.string();

                    }
                    catch (Exception e)
                    {
                        TCYClassrooms.authKey = "";
                        TCYClassrooms.sessionToken = "";
                        e.printStackTrace();


                    }
                    // Called once per test, whatever the request outcome, so every test in the
                    // list produces a broadcast while the database is open.
                    handleTestResult(responseBody,testId,userId);


                }
            }
        }
        catch (Exception e)
        {
            // An exception outside the per-request try stops the loop, and the remaining tests
            // wait for the next run.
            TCYClassrooms.authKey = "";
            TCYClassrooms.sessionToken = "";
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
