/*
 * Uploads one answer file for a question of a test as a multipart form POST on a background
 * thread, then hands the raw response text to a ResponseListener on the main thread. The
 * constructor only stores its inputs. doInBackground builds the form from the stored ids plus
 * device and account values read through PrefsHelper and CommonUtil, logs the same fields, and
 * runs the call synchronously on the client chosen for serviceType. succeeded starts true and is
 * cleared on a non-2xx status or on any exception, and onPostExecute passes it along with the
 * text.
 */
package app.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import prefs.PrefsHelper;

import java.io.File;

import listeners.ResponseListener;

import org.json.JSONObject;

public class FileUploadTask extends AsyncTask<String, Void, String> {
    @SuppressLint("StaticFieldLeak")
    Context context;
    String testId;
    String url;
    File file;
    String questionId;
    ResponseListener listener;
    /**
     * Starts empty, so a call that fails before any body is read still returns "" rather than
     * null.
     */
    String responseText = "";
    CommonUtil.RequestType serviceType;
    boolean succeeded;

    public FileUploadTask(Context context, String url, File file, String questionId, String testId, CommonUtil.RequestType serviceType, ResponseListener listener) {
        this.context = context;
        this.url = url;
        this.file = file;
        this.questionId = questionId;
        this.testId = testId;
        this.listener = listener;
        this.serviceType = serviceType;
        this.succeeded = true;
    }

    /**
     * The MIME type is resolved from the extension at the end of the path, for example
     * "/rec/answer.mp3" gives "mp3" and then "audio/mpeg"; it is null when there is no extension
     * or the extension is unknown.
     */
    private String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String doInBackground(String... arg0) {
        // file must be non-null, since its path is read here without a check.
        String mimeType = getMimeType(file.getPath());
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        String mediaPath = file.getAbsolutePath();

        OkHttpClient client = CommonUtil.getRequestOkHttpClient(serviceType);

        // An unknown MIME type falls back to a generic binary type above, since addFormDataPart
        // for "type" needs a non-null value.
        RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType), file);
        // The same stored values are sent under several names: user_id as user_idd, cms_id and
        // userId, and beta_id as beta_idd and beta_id. The "" + prefix turns a null preference
        // into the text "null". The file part is named by the last path segment, so
        // "/data/rec/q12.m4a" is sent as "q12.m4a".
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", mimeType)
                .addFormDataPart("dev", "1")
                .addFormDataPart("platform", "android")
                .addFormDataPart("app_flag", "83")
                .addFormDataPart("app_type", "mycoach")
                .addFormDataPart("client_id", PrefsHelper.getString(context, "client_id"))
                .addFormDataPart("version", "" + CommonUtil.getVersionCode(context))
                .addFormDataPart("device_id", CommonUtil.getAndroidId(context))
                .addFormDataPart("device_details", CommonUtil.getDeviceInfo())
                .addFormDataPart("user_type", "" + PrefsHelper.getInt(context, "user_type"))
                .addFormDataPart("user_idd", PrefsHelper.getString(context, "user_id"))
                .addFormDataPart("beta_idd", PrefsHelper.getString(context, "beta_id"))
                .addFormDataPart("beta_id", "" + PrefsHelper.getString(context, "beta_id"))
                .addFormDataPart("cms_id", "" + PrefsHelper.getString(context, "user_id"))
                .addFormDataPart("userId", PrefsHelper.getString(context, "user_id"))
                .addFormDataPart("testId", testId)
                .addFormDataPart("practiceQuestionTest", "1")
                .addFormDataPart("questionId", questionId)
                .addFormDataPart("userFile", mediaPath.substring(mediaPath.lastIndexOf("/") + 1), fileBody);

        // Each field name is followed directly by its value, one per line, so the log mirrors the
        // form. This text is only logged and never sent. The final append adds the string form of
        // the RequestBody object, not the file bytes.
        String logText = new StringBuilder().append("https://qa.testprep.example/testPlatforms/saveUserResponse.php\n")
                .append("type").append(mimeType).append("\n")
                .append("dev").append("1").append("\n")
                .append("platform").append("android").append("\n")
                .append("app_flag").append("83").append("\n")
                .append("app_type").append("mycoach").append("\n")
                .append("client_id").append(PrefsHelper.getString(context, "client_id")).append("\n")
                .append("version").append(CommonUtil.getVersionCode(context)).append("\n")
                .append("device_id").append(CommonUtil.getAndroidId(context)).append("\n")
                .append("device_details").append(CommonUtil.getDeviceInfo()).append("\n")
                .append("user_type").append(PrefsHelper.getInt(context, "user_type")).append("\n")
                .append("user_idd").append(PrefsHelper.getString(context, "user_id")).append("\n")
                .append("beta_idd").append(PrefsHelper.getString(context, "beta_id")).append("\n")
                .append("beta_id").append(PrefsHelper.getString(context, "beta_id")).append("\n")
                .append("cms_id").append(PrefsHelper.getString(context, "user_id")).append("\n")
                .append("userId").append(PrefsHelper.getString(context, "user_id")).append("\n")
                .append("testId").append(testId).append("\n")
                .append("practiceQuestionTest").append("1").append("\n")
                .append("questionId").append(questionId).append("\n")
                .append("userFile").append(mediaPath.substring(mediaPath.lastIndexOf("/") + 1)).append(fileBody).toString();
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "UPLOAD_AUDIO", logText);

        // Posts to the url given to the constructor; the address written into the log text plays
        // no part in the request.
        Request request = new Request.Builder().url(url).post(bodyBuilder.build()).build();

        CommonUtil.log(CommonUtil.LogLevel.ERROR, "CallAddr " + serviceType, "class_name= " + context.getClass().getSimpleName());
        try {
            // execute() blocks until the server answers, which is why it runs here on the
            // AsyncTask worker thread rather than in onPostExecute.
            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            // The body is read whatever the status, so an error page still reaches the listener as
            // text.
            responseText = responseBody.string();
            if (!response.isSuccessful()) {
                succeeded = false;
            }
            // parse jObj
            try {
                // The parse only checks whether the text is JSON. A failure is reported through
                // reportCrashSimple but does not clear succeeded, so non-JSON text with a 2xx
                // status still arrives as a success.
                JSONObject jObj = new JSONObject(responseText);
            } catch (Exception e) {
                CommonUtil.reportCrashSimple(context, serviceType, responseText, e);
            }
        } catch (Exception e) {
            // Any exception from the call or from reading the body reports whatever responseText
            // holds so far, possibly "", and marks the upload as failed.
            CommonUtil.reportCrashSimple(context, serviceType, responseText, e);
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "CallAddr ", "Exception=" + e.toString());
            succeeded = false;
            e.printStackTrace();
        }
        return responseText;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "CallAddr ", "service_type= " + serviceType + " result= " + result);
        // Runs on the main thread, so the listener can update views. listener must be non-null.
        listener.onResponse(result, serviceType, succeeded);
    }
}
