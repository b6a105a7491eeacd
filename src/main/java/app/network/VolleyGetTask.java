/*
 * Builds a Volley string request and hands it to addToRequestQueue with the tag "jobj_req". The
 * AsyncTask background step only enqueues the request, and the result arrives later through the
 * Volley listeners, which call the ResponseListener. The constructor adds device and account
 * fields to the caller's map and logs them. For GET, the overridden getUrl moves every parameter
 * into the query string, and for other methods getParams supplies the same map as the form body.
 * An error clears the shared authKey and reports an empty string.
 */
package app.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import prefs.PrefsHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import listeners.ResponseListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

public class VolleyGetTask extends AsyncTask<Void, Void, Void> {
    Map<String, String> params = new HashMap<String, String>();
    Context context;
    String url;
    ResponseListener listener;
    CommonUtil.RequestType serviceType;
    int method;
    private String requestTag = "jobj_req";
    private static String logTag = "CallAddr";
    /**
     * Nothing in this class sets this to false, so listeners always receive true, even from the
     * error callback.
     */
    boolean succeeded = true;

    static String getLogTag() {
        return logTag;
    }

    /**
     * params must be non-null and writable, because the caller's own map is kept and filled; the
     * fresh HashMap is replaced at once. Values are put under fixed keys, so a caller value for
     * one of those keys is overwritten.
     */
    public VolleyGetTask(Context context, Map<String, String> params, int method, String url, CommonUtil.RequestType serviceType, ResponseListener listener) {
        this.context = context;
        this.params = new HashMap<String, String>();
        this.params = params;
        this.params.put("device_id", CommonUtil.getAndroidId(context));
        this.params.put("app_flag", "83");
        this.params.put("version", "" + CommonUtil.getVersionCode(context));
        this.params.put("platform", "android");
        this.params.put("app_type", "mycoach");
        this.params.put("user_type", "" + PrefsHelper.getInt(context, "user_type"));
        this.params.put("user_idd", PrefsHelper.getString(context, "user_id"));
        this.params.put("beta_idd", PrefsHelper.getString(context, "beta_id"));
        this.url = url;
        this.listener = listener;
        this.serviceType = serviceType;
        this.method = method;

        // print params
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "CallAddrVolleyGET " + serviceType, "class_name= " + context.getClass().getSimpleName());
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "CallAddrVolleyGET", "url= " + url + " params=" + this.params.toString().replace("=", ":").replace("&", "\n"));
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Request<String> req = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs when Volley delivers a successful response. An exception thrown by the
                // listener is caught and printed, so it does not reach Volley.
                Log.e(getLogTag(), url + params.toString() + response.toString());
                try {
                    listener.onResponse(response, serviceType, succeeded);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                TCYClassrooms.authKey = "";
                // An error passes "" with succeeded still true, so listeners must treat an empty
                // string as failure.
                listener.onResponse("", serviceType, succeeded);
            }
        }) {

            @Override
            public String getUrl() {
                // For GET, each parameter is appended once and removed from the map, and url is
                // overwritten; a later call finds the map empty and returns the already expanded
                // url. Keys and values are URL encoded when appended.
                if (method == Request.Method.GET) {
                    // With url "u" and params {a=1, b=x y}, this builds "u?a=1&b=x%20y". The
                    // parameter order follows HashMap iteration, so it is not fixed.
                    StringBuilder builder = new StringBuilder(url);
                    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                    int i = 1;
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        builder.append((i == 1 ? "?" : "&") + Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue()));
                        iterator.remove();
                        i++;
                    }
                    url = builder.toString();
                }
                return url;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // The same fixed headers are sent for every method; the caller cannot add any.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("abc", "value");
                headers.put("Accept", "application");

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Used by Volley as the form body only for methods that send one. After a GET has
                // expanded its url, this map is empty.
                return params;
            }
        };
        // The first attempt times out after 120,000 ms. With one retry and a multiplier of 1.0,
        // the retry waits 120,000 + 120,000 × 1.0 = 240,000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, 1, 1.0f));
        // Caching is turned off so each call reaches the server.
        req.setShouldCache(false);
        // Adding request to request queue
        TCYClassrooms.getInstance().addToRequestQueue(req, requestTag);
        return null;
    }
}
