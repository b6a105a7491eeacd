/*
 * Checks on a background thread whether a URL answers an HTTP request with status 200, then
 * reports the result as a boolean to a Callback on the UI thread. doInBackground stores the
 * outcome in the success field, and onPostExecute reads it once the background work ends. The
 * string doInBackground returns is always empty and carries no result.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlChecker extends AsyncTask<String, Void, String> {


    Callback listener;
    String url;
    Context context;

    boolean success = false;

    /**
     * The url given here is the one checked; any arguments passed to execute are ignored.
     */
    public UrlChecker(Context context, String url, Callback listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {

            URL myUrl = new URL(url);
            Log.e("urlcheck", url);
            HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
            try {

                // Asks the server to close the connection after this request instead of keeping it
                // alive.
                connection.setRequestProperty("Connection", "close");

                // Both the connect timeout and the read timeout are set.
                connection.setConnectTimeout(30000); //set timeout to 30 seconds
                connection.setReadTimeout(30000);
                connection.connect();
                // Only 200 counts as available; any other status, including 204, reports false.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    success = true;
                } else
                    success = false;
            } finally {
                // Disconnects whether or not reading the status threw.
                connection.disconnect();
            }

        } catch (
                MalformedURLException e) {

            success = false;
            e.printStackTrace();
        } catch (IOException e) {
            // Any I/O failure reports false, including a timeout after 30 seconds, because
            // SocketTimeoutException is an IOException.
            success = false;
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // With a null listener the result is dropped.
        if (listener != null) {
            listener.onResult(success);
        }
    }

    public interface Callback {
        void onResult(boolean isAvailable);
    }
}
