/*
 * Sends a form-encoded POST with a "token" header on a background thread and passes the response
 * to a ResponseListener after checking the token the server sent back. Unless skipCommonParams is
 * set, doInBackground appends device and account fields to the caller's FormBody.Builder and
 * derives a new sessionToken from the current authKey. Each completed response then replaces
 * authKey with its "token" header, so each request that adds the common fields takes its token
 * from the previous response. An exception clears both values, and onPostExecute forwards the real
 * result only when isValidEncryption accepts authKey.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import prefs.GlobalState;
import prefs.PrefsHelper;

import listeners.ResponseListener;

public class ServiceRequestTask extends AsyncTask<String, Void, String> {
    Context context;
    String url;
    String responseBody;
    boolean skipCommonParams;
    ResponseListener listener;
    CommonUtil.RequestType serviceType;
    FormBody.Builder paramsBuilder;
    boolean succeeded;

    /**
     * This form always appends the common fields and refreshes the token.
     */
    public ServiceRequestTask(Context context, String url, FormBody.Builder paramsBuilder, CommonUtil.RequestType serviceType, ResponseListener listener) {
        this.skipCommonParams = false;
        this.responseBody = "";
        this.context = context;
        this.paramsBuilder = paramsBuilder;
        this.url = url;
        this.listener = listener;
        this.serviceType = serviceType;
        this.succeeded = true;
    }

    public ServiceRequestTask(Context context, String url, FormBody.Builder paramsBuilder, CommonUtil.RequestType serviceType, ResponseListener listener, boolean skipCommonParams) {
        this.responseBody = "";
        this.context = context;
        this.paramsBuilder = paramsBuilder;
        this.url = url;
        this.listener = listener;
        this.serviceType = serviceType;
        this.succeeded = true;
        this.skipCommonParams = skipCommonParams;
    }

    /**
     * Writes a rebuilt copy of the request's form body into a buffer so it can be logged. The text
     * stays URL encoded, and any failure yields a placeholder string instead of an exception.
     */
    private static String readBody(Request request) {
        try {
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (Exception e) {
            return "did not work";
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String doInBackground(String... arg0) {
        OkHttpClient client = CommonUtil.getRequestOkHttpClient(serviceType);

        // The fields are added to the caller's builder itself, so reusing one builder for a second
        // task would send them twice.
        if(!skipCommonParams) {
            paramsBuilder.add("dev", "1");
            paramsBuilder.add("platform", "android");
            paramsBuilder.add("app_flag", "83");
            paramsBuilder.add("app_type", "mycoach");
            paramsBuilder.add("client_id", GlobalState.defaultText);
            paramsBuilder.add("version", "" + CommonUtil.getVersionCode(context));
            paramsBuilder.add("device_id", CommonUtil.getAndroidId(context));
            paramsBuilder.add("device_details", CommonUtil.getDeviceInfo());
            paramsBuilder.add("user_type", "" + PrefsHelper.getInt(context, "user_type"));
            paramsBuilder.add("user_idd", PrefsHelper.getString(context, "user_id"));
            paramsBuilder.add("beta_idd", PrefsHelper.getString(context, "beta_id"));
            paramsBuilder.add("beta_id", "" + PrefsHelper.getString(context, "beta_id"));
            paramsBuilder.add("cms_id", "" + PrefsHelper.getString(context, "user_id"));
            // Recomputed from the authKey left by the previous response. With skipCommonParams
            // set, the last sessionToken is sent unchanged.
            TCYClassrooms.sessionToken = CommonUtil.getEncryptedToken(context, TCYClassrooms.authKey);
        }
        FormBody requestParams = paramsBuilder.build();
        Request request = new Request.Builder().url(url).addHeader("token", TCYClassrooms.sessionToken).post(requestParams).build();

        // ------------------------------- Console Logs ------------------------------------------//
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "CallAddr " + serviceType, "class_name= " + context.getClass().getSimpleName());
        String body = readBody(request);
        // Reformats the body for the log, for example "a=1&b=2" becomes "a:1" and "b:2" on
        // separate lines.
        body = body.replace("=", ":").replace("&", "\n");
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "CallAddr " + serviceType, "url= " + url + " params= " + body);
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "CallAddr ", " header token gone from front end= " + TCYClassrooms.sessionToken);

        try {
            Response response = client.newCall(request).execute();
            // authKey is replaced on every call that gets a response, including error statuses,
            // and becomes null when the response carries no token header.
            TCYClassrooms.authKey = response.header("token");
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "CallAddr ", " header token came from backend= " + TCYClassrooms.authKey);

            // On a non-2xx status the body is closed unread, so responseBody stays "" and
            // succeeded stays true.
            if (!response.isSuccessful()) {
                if (response.code() == 200) {
                    responseBody = response.toString();
                }
                response.body().close();
            } else {
                responseBody = response.body().string();
            }
            Log.e("tarantcy", response.code() + "");
        } catch (Exception e) {
            // A network failure clears both tokens, so the next request derives its token from an
            // empty authKey.
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "CallAddr ", "Exception=" + e);
            TCYClassrooms.authKey = "";
            TCYClassrooms.sessionToken = "";
            succeeded = false;
            e.printStackTrace();
        }

        return responseBody;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "CallAddr ", "service_type= " + serviceType + " result= " + result);
        // The check uses the authKey left by this call: empty after an exception, or null without
        // a header. Both branches pass succeeded unchanged.
        if (CommonUtil.isValidEncryption(context, TCYClassrooms.authKey)) {
            listener.onResponse(result, serviceType, succeeded);
        } else {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "enc=", "=false");
            listener.onResponse("{\"success\":0,\"message\":\"Error: Unauthorized access\"}", serviceType, succeeded);
        }
    }
}
