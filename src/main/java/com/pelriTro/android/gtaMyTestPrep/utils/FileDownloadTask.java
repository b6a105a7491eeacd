/*
 * Downloads one file in the background into a per-user folder under the app's external files
 * directory, shows a horizontal progress dialog while it runs, and opens the file at the end.
 * execute takes the URL first and the file name second. doInBackground streams the body to disk
 * and publishes percentages that onProgressUpdate writes into the dialog. onPostExecute treats a
 * dialog progress of 100 as success, notifies the listener and opens the file; otherwise it
 * deletes the file. url, filePath, fileName and context are static, so the static open methods act
 * on whatever the latest instance stored.
 */
package com.pelriTro.android.gtaMyTestPrep.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;

import prefs.PrefsHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class FileDownloadTask extends AsyncTask<String, Integer, String> {
    public static String url;
    String fileSizeText;
    double totalBytes;
    double downloadedBytes;
    static String filePath = "";
    ProgressDialog progressDialog;
    boolean canWrite = false;
    boolean canRead = false;
    String directory;
    static Context context;
    public static String fileName;
    ResultListener resultListener;

    public FileDownloadTask(Context context) {
        FileDownloadTask.context = context;
        progressDialog = new ProgressDialog(context);
        // The path is the external files dir, then the package name, files and the user_id, and it
        // ends in a separator so a file name can be appended directly; the folder is created
        // before any download runs.
        directory = context.getExternalFilesDir(null) + "/" + context.getApplicationContext().getPackageName() +"/files/"+ PrefsHelper.getString(context, "user_id") + "/";
        Log.e("alexm", "e.getMessage()"+ directory);
        CommonUtil.createDirectoryIfMissing(directory);

    }

    /**
     * The viewer is chosen from the URL, not the saved file: any URL containing .pdf in any letter
     * case, such as one ending in Notes.PDF, goes to the PDF opener, and every other file goes to
     * the chooser.
     */
    public static void openDownloadedFile() {

        CommonUtil.log( CommonUtil.LogLevel.ERROR, "Current Name of file", filePath);

        if (url.toLowerCase().contains(".pdf")) {
            Log.e("alexm", "e.getMessage()"+ filePath);
            CommonUtil.openPdfFileWithFallback(context, filePath);
        }
        else {
            openWithChooser(context, filePath);
        }


    }

    /**
     * Shares the file through the FileProvider registered under the package name plus .provider,
     * so the chosen app gets a content URI with read and write grants instead of a file path.
     */
    public static void openWithChooser(Context context,String filePath) {
        Intent target = new Intent();
        target.setAction(android.content.Intent.ACTION_VIEW);
        target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        target.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
        File file = new File(filePath);

        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);

        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        if (!extension.equalsIgnoreCase("") && mimeType != null) {

            target.setDataAndType(uri, mimeType);
        } else {
            target.setDataAndType(uri, "text/*");
        }
        Intent intent = Intent.createChooser(target, "Choose an Application:");
        context.startActivity(intent);
    }

    @Override
    protected String doInBackground(String... aurl) {
        // Always returns null; onPostExecute judges the result by the dialog's progress, not by
        // this value.
        url = aurl[0];
        downloadInBackground(aurl);
        return null;


    }

    protected void downloadInBackground(String[] aurl) {
        // Cleared first so onPostExecute never acts on the path of an earlier download.
        filePath = "";
        try {
            // The session token is rebuilt from the current auth key before each download, and the
            // catch below clears that key on any failure.
            TCYClassrooms.sessionToken = CommonUtil.getEncryptedToken(context, TCYClassrooms.authKey);
            boolean isStorageAvailable = isStorageAvailable();
            // Only read-write mounted storage lets the download continue; otherwise nothing is
            // fetched and progress never reaches 100.
            if (!isStorageAvailable) {
                return;
            }

            URL requestUrl = new URL(aurl[0] + "?dev=1&platform=android&app_type=mycoach&app_flag=83&beta_idd=" + PrefsHelper.getString(context, "beta_id"));
            CommonUtil.log( CommonUtil.LogLevel.ERROR, "DownloadFileService", "url=" + requestUrl);

            URLConnection connection = requestUrl.openConnection();
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            totalBytes = connection.getContentLength();
            fileSizeText = formatSize(totalBytes);
            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(requestUrl.openStream());
            OutputStream output = null;
            try {
                // Output stream to write file
                fileName = aurl[1];
                // Throws before any file is created if the name resolves outside the user folder,
                // and the outer catch then ends the run.
                ensureInsideDirectory(directory, fileName);
                output = new FileOutputStream(directory + fileName);
                filePath = directory + fileName;
                byte data[] = new byte[4096];
                downloadedBytes = 0;
                int count;
                // Percent is worked out after each chunk: 512 KiB of a 2048 KiB file gives
                // (int)(524288 * 100 / 2097152) = 25.
                while ((count = input.read(data)) != -1) {
                    downloadedBytes += count;

                    // publishing the progress....
                    if (totalBytes > 0)
                        publishProgress((int) (downloadedBytes * 100 / totalBytes));
                    output.write(data, 0, count);
                }
                // With no reported length nothing is published in the loop, so 100 is sent once
                // the stream ends to let onPostExecute count the download as complete.
                if (totalBytes <= 0)
                    publishProgress(100);

                output.flush();
            } finally {
                try {
                    if (output != null)
                        output.close();
                } finally {
                    input.close();
                }
            }
        } catch (Exception e) {
            TCYClassrooms.authKey="";
            Log.e("alexm", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolve .. and links: a.pdf becomes the folder path plus
     * /a.pdf and passes, while ../a.pdf resolves to the parent and is rejected. The separator
     * suffix also rejects a path that only starts with the folder's name.
     */
    private static void ensureInsideDirectory(String directory, String name) throws IOException {
        String base = new File(directory).getCanonicalPath();
        String target = new File(directory + name).getCanonicalPath();
        if (!target.startsWith(base + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
    }

    /**
     * Also sets canRead and canWrite; only MEDIA_MOUNTED returns true, so read-only media counts
     * as unavailable.
     */
    protected boolean isStorageAvailable() {
        boolean isStorageAvailable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            canRead = canWrite = true;
            isStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            canRead = true;
            canWrite = false;
        } else {
            // Something else is wrong.
            // It may be one of many other states, but all we need to know is we can neither read nor write
            canRead = canWrite = false;
        }

        return isStorageAvailable;
    }

    /**
     * Sizes above 1 MiB are shown in MB, others in KB, with at most two decimals: 1572864 gives
     * 1.5 MB, while exactly 1048576 is not above the limit and gives 1024 KB.
     */
    protected String formatSize(double size) {
        String suffix = null;

        DecimalFormat dec = new DecimalFormat("###.##");

        if (size > 1024 * 1024) {
            suffix = dec.format(size / (1024 * 1024)) + " MB";
        } else {

            suffix = dec.format(size / 1024) + " KB";
        }

        return suffix;
    }


    /**
     * The dialog has to show exactly 100 for the listener to be told and the file opened; any
     * other outcome deletes the file at filePath.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        if (progressDialog.getProgress() == 100) {
            if (resultListener != null)
                resultListener.onFinished(true);
            openDownloadedFile();
        } else {
            try {
                File fileToDelete = new File(filePath);
                if (fileToDelete.exists())
                    fileToDelete.delete();
            } catch (Exception e) {

            }

        }

    }

    /**
     * The message shows downloaded and total sizes, for example Downloading... 1.5 MB of 3 MB.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setProgress(values[0]);
        String downloaded = formatSize(downloadedBytes);
        progressDialog.setMessage("Downloading...\n" + downloaded + " of " + fileSizeText);
    }

    public interface ResultListener {

        void onFinished(boolean success);
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Max 100 matches the percentages from doInBackground and the 100 test in onPostExecute, and
     * the user cannot dismiss the dialog, so it stays until onPostExecute.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Downloading....");
        progressDialog.show();
    }
}
