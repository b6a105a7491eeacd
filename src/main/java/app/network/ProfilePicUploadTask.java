/*
 * Uploads one image file on a background thread as a multipart POST and passes the server's stored
 * path to a MyProfile screen. onPreExecute shows a progress dialog, and doInBackground runs
 * uploadImage. onPostExecute logs the result, then either shows a failure toast for a null or
 * empty string, or saves the path and calls loadProfilePic. It dismisses the progress dialog in
 * both branches. uploadImage derives sessionToken from the shared authKey before the request, then
 * sets authKey from the reply's token header, or blanks it on a caught exception.
 */
package app.network;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelriTro.android.gtaMyTestPrep.userprofile.MyProfile;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import prefs.PrefsHelper;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class ProfilePicUploadTask extends AsyncTask<String, Integer, String> {
    protected ProgressDialog progressDialog = null;
    protected Context context;
    /**
     * A separate plain Dialog that this class never shows. The failure paths in uploadImage pass
     * it to CommonUtil.closeDialog, while progressDialog is left for onPostExecute to dismiss.
     */
    private final Dialog dialog;
    protected int responseCode;
    Scanner scanner;
    String imagePath;
    String userId;
    int attempts = 0;
    int maxAttempts = 10;
    public static String responseBody = "";

    /**
     * The context must be a MyProfile, because onPostExecute casts it to call loadProfilePic.
     */
    public ProfilePicUploadTask(Context context, String imagePath, String userId) {

        this.dialog = new Dialog(context);
        this.context = context;
        this.imagePath = imagePath;
        this.userId = userId;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        // Neither the back key nor a touch outside can dismiss the dialog, so it stays until code
        // dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Uploading image");
    }

    @Override
    protected String doInBackground(String... params) {
        // Any arguments passed to execute are ignored; the path comes from the constructor.
        return uploadImage(imagePath);
    }

    @Override
    protected void onPostExecute(String result) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "POST", "RESULT " + result);
        // An empty string is what uploadImage returns for a missing file, for a caught generic
        // exception, or for a reply without a readable filepath.
        if (result == null || result.isEmpty()) {
            progressDialog.dismiss();
            Toast.makeText(context, "Image upload failed", Toast.LENGTH_SHORT).show();
            return;
        }
        // The saved value is the server-side path parsed from the reply, not the local file path.
        PrefsHelper.putString(context, "profile_pic", result);
        ((MyProfile) context).loadProfilePic(result);
        progressDialog.dismiss();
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
        File file = new File(pathToFile);

        // A missing path or a directory ends the upload here with "", before any network work.
        if (!file.isFile()) {
            CommonUtil.closeDialog(dialog);
            return "";
        }

        try {
            // The session token is derived from the current authKey and sent as the "token"
            // request header.
            TCYClassrooms.sessionToken = CommonUtil.getEncryptedToken(context, TCYClassrooms.authKey);

            fileInputStream = new FileInputStream(file);

            // The user id and the stored beta_id go in the query string; the image goes in the
            // request body.
            String requestURL = CommonUtil.getWebUrl(context) + "/app/classroom_b2b_services/mob_services_10.php?action=browse_image&user_id=" + userId + "&dev=1&platform=android&app_type=mycoach&app_flag=83&beta_idd=" + PrefsHelper.getString(context, "beta_id");

            URL url = new URL(requestURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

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
            // 1 MiB, 1 MiB and then 0.5 MiB. A later read of 0 bytes returns 0 and ends the loop.
            int maxBufferSize = 1024 * 1024;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            while ((fileInputStream.read(buffer, 0, bufferSize)) > 0) {
                request.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
            }

            request.writeBytes(crlf);
            request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

            // Reading the response code sends the request and waits for the server's reply.
            responseCode = connection.getResponseCode();
            String responseMsg = connection.getResponseMessage();

            // The reply's token header becomes the authKey for the next upload; if the header is
            // absent, authKey becomes null.
            TCYClassrooms.authKey = connection.getHeaderField("token");

            scanner = new Scanner(connection.getInputStream());

            // Scanner.next returns only the first whitespace-delimited token of the reply.
            responseBody = scanner.next();

            // On a parse failure this becomes "", which onPostExecute reports as a failed upload.
            responseBody = parseFilePath(responseBody);
            // Close streams
            fileInputStream.close();
            request.flush();
            request.close();

        } catch (MalformedURLException ex) {
            // Blanking authKey means the next call to getEncryptedToken gets an empty key.
            TCYClassrooms.authKey = "";
            CommonUtil.closeDialog(dialog);
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute.
            this.cancel(true);
            ex.printStackTrace();
        } catch (Exception ex) {
            TCYClassrooms.authKey = "";
            // Reset here so the shared static field does not carry an earlier path out of this
            // failed call.
            responseBody = "";
            CommonUtil.closeDialog(dialog);
            ex.printStackTrace();
        } finally {
            // Runs on both success and failure. Nulls are skipped, so a resource not yet opened
            // when an exception hit is ignored.
            closeQuietly(scanner);
            closeQuietly(fileInputStream);
            closeQuietly(request);
        }

        return responseBody;
    }

    /**
     * Only an IOException from close is swallowed; any other exception type propagates to the
     * caller.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts.
        progressDialog.show();
    }
}
