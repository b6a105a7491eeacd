/*
 * Downloads one file on a background thread into a per-user folder on external storage while a
 * horizontal progress dialog shows the percent and sizes. execute takes the URL and the file name;
 * doInBackground streams the body to disk and publishes percentages, which onProgressUpdate turns
 * into dialog text. onPostExecute treats a dialog at 100 as success: it tells the listener and
 * opens the file as a PDF; anything less deletes the file. The saved path, file name, URL and
 * context are static, so every instance shares them and the latest task overwrites them.
 */
package tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import prefs.PrefsHelper;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    /**
     * Shared by every task; reset to empty when each download starts and set only once the output
     * file is opened.
     */
    static String downloadedPath  = "";
    boolean storageAvailable = false;
    boolean storageWritable  = false;


    String downloadDir;
    DownloadListener listener;
    public static String fileName, currentUrl;

    /**
     * Static but written through this in the constructor, so creating a second task replaces the
     * context the first one uses.
     */
    static Context context;
    ProgressDialog         progressDialog;
    double totalBytes;
    String totalSizeText;
    double downloadedBytes;

    public DownloadTask(Context context) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        // The path is external dir + stored user_id + "/", and it is created here so the
        // FileOutputStream below can open a file in it.
        downloadDir = CommonUtil.getExternalDirPath(context) + PrefsHelper.getString(
                context, "user_id"
        ) + "/";
        CommonUtil.createDirectoryIfMissing(downloadDir);
    }

    @Override
    protected String doInBackground(String... strings) {
        currentUrl = strings[0];
        downloadFile(strings);
        return null;
    }

    protected void downloadFile(String[] strings) {
        downloadedPath = "";
        InputStream  input  = null;
        OutputStream output = null;
        try {

            // Refreshes the shared session token from the shared auth key before any storage or
            // network work.
            TCYClassrooms.sessionToken = CommonUtil.getEncryptedToken(context, TCYClassrooms.authKey);

            // Unless storage is mounted writable, this returns before any network call.
            // downloadedPath stays empty and progress stays 0, so onPostExecute takes the failure
            // branch.
            if (!checkStorage()) {
                return;
            }

            URL url = new URL(
                    strings[0] + "?dev=1&platform=android&app_type=mycoach&app_flag=83" + "&beta_idd"
                            + "=" + PrefsHelper.getString(context, "beta_id")
            );

            // A separate connection fetches only the length, and openStream below makes a second
            // request for the body. getContentLength gives -1 when the server sends no length.
            totalBytes = url.openConnection().getContentLength();
            totalSizeText = formatSize(totalBytes);

            // download the file
            input  = new BufferedInputStream(url.openStream());
            fileName = strings[1];
            output = new FileOutputStream(downloadDir + fileName);
            downloadedPath = downloadDir + fileName;

            byte[] data = new byte[4096];
            int    count = 0;
            downloadedBytes = 0;

            while ((count = input.read(data)) != -1) {

                // publishing the progress....
                downloadedBytes += count;

                // For example, 409600 of 819200 bytes gives 50. With a length of -1 the value is
                // negative: 4096 bytes gives -409600.
                Integer percentage = (int) ((downloadedBytes * 100) / totalBytes);
                publishProgress(percentage);

                // writing data to file
                output.write(data, 0, count);

            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            // After a download of unknown length, this sets the dialog to 100 so onPostExecute
            // counts it as finished.
            if (totalBytes <= 0) {
                publishProgress(100);
            }

        } catch (Exception e) {
            // Any failure, such as a malformed URL or an I/O error, clears the shared auth key;
            // progress stays below 100 unless it already got there.
            TCYClassrooms.authKey = "";
            e.printStackTrace();
        } finally {
            // Covers the case where an exception skipped the closes above; closing these streams a
            // second time has no effect.
            closeQuietly(output);
            closeQuietly(input);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            //Ignore errors
        }
    }


    /**
     * Updates the storage flags; returns true only when external storage is writable.
     */
    protected boolean checkStorage() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            storageAvailable = storageWritable = true;
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            storageAvailable = true;
            storageWritable = false;
        } else {
            // We can neither read nor write
            storageAvailable = storageWritable = false;
        }
        return false;
    }

    protected String formatSize(double size) {

        DecimalFormat sizeFormat     = new DecimalFormat("###.##");
        final double  BYTES_IN_MB    = 1024 * 1024;
        final double  BYTES_IN_KB    = 1024;
        final String  SIZE_TEXT_MB   = " MB";
        final String  SIZE_TEXT_KB   = " KB";
        String        sizeSuffixText = null;

        // The test is strictly greater than 1 MiB: 1,572,864 bytes gives "1.5 MB", exactly
        // 1,048,576 gives "1024 KB" and 512 gives "0.5 KB". The pattern keeps at most two decimals
        // and drops trailing zeros.
        if (size > BYTES_IN_MB) {
            size /= BYTES_IN_MB;
            sizeSuffixText = SIZE_TEXT_MB;
        } else {
            size /= BYTES_IN_KB;
            sizeSuffixText = SIZE_TEXT_KB;
        }

        return sizeFormat.format(size) + sizeSuffixText;

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        progressDialog.dismiss();
        // Success is read from the dialog's last progress value, not from the result, which
        // doInBackground always returns as null.
        int progress = progressDialog.getProgress();
        if (progress == 100) {
            if (listener != null) {
                listener.onFinished(true);
            }
            // The listener is only ever told true; on failure it gets no call at all.
            CommonUtil.openPdfFile(context, downloadedPath);
        } else {
            // Removes a partial or unwanted file. After an early failure the path is empty, and a
            // File built from "" does not exist, so nothing is deleted.
            try {
                File file = new File(downloadedPath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                //Ignore errors
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setProgress(values[0]);
        // Runs on the UI thread and reads downloadedBytes, which the background loop keeps
        // updating.
        String currentSize = formatSize(downloadedBytes);
        progressDialog.setMessage("Downloading...\n" + currentSize + " of " + totalSizeText);
    }

    public interface DownloadListener {
        void onFinished(boolean success);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A max of 100 matches the percentage scale that downloadFile publishes. The dialog can't
        // be cancelled, so it closes only in onPostExecute.
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Downloading....");
        progressDialog.show();
    }
}
