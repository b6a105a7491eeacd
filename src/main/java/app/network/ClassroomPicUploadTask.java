/*
 * Uploads one image file on a background thread as a multipart POST and passes the server's stored
 * path to a ClassroomDashboard. onPreExecute shows a progress dialog that cannot be cancelled, and
 * doInBackground runs uploadImage. onPostExecute dismisses the dialog, then either shows a failure
 * toast for a null or empty result or saves the path and asks the dashboard to show it.
 * uploadImage also uses the shared TCYClassrooms token fields: it derives sessionToken from
 * authKey before the request, then sets authKey from the response's token header, or blanks it on
 * a caught exception.
 */
package app.network;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.classes.ClassroomDashboard;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import prefs.PrefsHelper;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class ClassroomPicUploadTask extends AsyncTask<String, Integer, String> {
    protected ProgressDialog progressDialog = null;
    protected Context context;
    String userId;
    protected int responseCode;
    Scanner scanner; 
    String imagePath;
    int attempts = 0;
    int maxAttempts = 10;
    /**
     * Static and shared by all instances; uploadImage clears it before each upload and returns it.
     */
    public static String responseBody = "";

    /**
     * The context must be a ClassroomDashboard, because onPostExecute casts it. The dialog is
     * built here so that onPreExecute can show it on the UI thread.
     */
    public ClassroomPicUploadTask(Context context, String imagePath, String userId) {
        progressDialog = new ProgressDialog(context);
        this.context = context;

        progressDialog.setCancelable(false);
        this.imagePath = imagePath;
        this.userId = userId;
        progressDialog.setMessage("Uploading image");
    }

    @Override
    protected String doInBackground(String... params) {

        // Any arguments passed to execute are ignored; the path comes from the constructor.
        return uploadImage(imagePath);
    }

    @Override
    protected void onPostExecute(String result) {
     
        progressDialog.dismiss();
        // uploadImage returns "" when the file is missing, when the request fails before a
        // response is read, or when the reply has no readable filepath.
        if (result == null || result.isEmpty()) {
            Toast.makeText(context, "Image upload failed", Toast.LENGTH_SHORT).show();
            return;
        }
        // The saved value is the path parsed from the server reply, not the local file path.
        PrefsHelper.putString(context, "profile_pic", result);
        ((ClassroomDashboard) context).loadProfilePicture(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);

    }

    /**
     * Expects a JSON object with a string "filepath" and also stores that value under "img". It
     * returns "" when the text is not JSON or has no such key.
     */
    protected String parseFilePath(String responseBody) {
        String path = "";

        try {

            JSONObject jsonObject = new JSONObject(responseBody);
            path = jsonObject.getString("filepath");
            PrefsHelper.putString(context, "img", path);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    public String uploadImage(String pathToFile) {
        FileInputStream fileInputStream = null;
        DataOutputStream request = null;
        HttpURLConnection connection = null;
        // Cleared first, so that a failure in this call returns "" and not an earlier upload's
        // path.
        responseBody = "";
        File file = new File(pathToFile);

        if (!file.isFile()) {
            // This runs on the background thread and returns "", which onPostExecute treats as a
            // failed upload.
            progressDialog.dismiss();
            return "";
        }

        try {
            // The session token is derived from the current authKey and sent below as the "token"
            // request header.
            TCYClassrooms.sessionToken = CommonUtil.getEncryptedToken(context, TCYClassrooms.authKey);

            fileInputStream = new FileInputStream(file);

            // The user id and the stored beta_id go in the query string; the image goes in the
            // request body.
            String requestURL = CommonUtil.getWebUrl(context) + "/app/classroom_b2b_services/mob_services_work.php?action=browse_image&user_id=" + userId +"&dev=1&platform=android&app_type=mycoach&app_flag=83&beta_idd="+ PrefsHelper.getString(context, "beta_id");


            URL url = new URL(requestURL);
            connection = (HttpURLConnection) url.openConnection();
       
            String twoHyphens = "--";
            // The boundary must match the one declared in Content-Type. The part opens with "--" +
            // boundary, and the body closes with "--" + boundary + "--".
            String boundary = "*****";
            String crlf = "\r\n";
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("token", TCYClassrooms.sessionToken);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            connection.setRequestProperty("uploaded_file", pathToFile);
            request = new DataOutputStream(connection.getOutputStream());

            request.writeBytes(twoHyphens + boundary + crlf);
            // The single part is named "edit_pro_pic" and carries the local path as its filename.
            request.writeBytes("Content-Disposition: form-data; name=\"edit_pro_pic\";filename="
                    + "\"" + pathToFile + "\"" + crlf);
            request.writeBytes(crlf);

            // Upload POST Data
            int bytesAvailable = fileInputStream.available();
            // Chunks are at most 1 MiB, sized from available(). For a 2.5 MiB file the loop sends
            // 1 MiB, 1 MiB and then 0.5 MiB. Once available() reaches 0, the next read asks for 0
            // bytes and returns 0, which ends the loop.
            int maxBufferSize = 1024 * 1024;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            while ((fileInputStream.read(buffer, 0, bufferSize)) > 0) {
                request.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
            }

            // This closing delimiter ends the body. getResponseCode below then sends the request
            // and waits for the reply.
            request.writeBytes(crlf);
            request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);


            responseCode = connection.getResponseCode();
            String responseMsg = connection.getResponseMessage();
            // The server's token header replaces authKey for the next request; if the header is
            // absent, authKey becomes null.
            TCYClassrooms.authKey = connection.getHeaderField("token");

            scanner = new Scanner(connection.getInputStream());

            // Scanner.next returns only the first whitespace-delimited token of the reply, and
            // parseFilePath reads that token as JSON.
            responseBody =  scanner.next();

            responseBody = parseFilePath(responseBody);

            // Close streams
            fileInputStream.close();
            request.flush();
            request.close();

        } catch (MalformedURLException ex) {
            // Blanking authKey means the next call to getEncryptedToken gets an empty key.
            TCYClassrooms.authKey = "";
            progressDialog.dismiss();
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so no
            // failure toast is shown for this case.
            this.cancel(true);
            ex.printStackTrace();
        } catch (Exception ex) {
            TCYClassrooms.authKey = "";
            progressDialog.dismiss();
            ex.printStackTrace();
        } finally {
            // Runs on both success and failure. closeQuietly skips nulls, so a resource that was
            // not yet opened when an exception hit is ignored.
            closeQuietly(fileInputStream);
            closeQuietly(request);
            closeQuietly(scanner);
            if (connection != null) {
                connection.disconnect();
            }
        }

        return responseBody;
    }

    /**
     * Logs and swallows any exception from close, so cleanup of the other resources still runs.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts.
        progressDialog.show();
    }
}
