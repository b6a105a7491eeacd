/*
 * Downloads a URL to a file on a background thread with OkHttp and reports progress and stops
 * through two listeners. Later attempts resume from the existing file length. startDownload starts
 * a thread for performDownload. That method waits for a network, checks that free space is more
 * than twice the body size, and streams the body into the file. A failed attempt retries through
 * retryDownload with the stored url and destFile, at most three times per object. The low-space
 * case stops for good and shows a dialog whose button finishes the activity. The context must be
 * an Activity, and the listeners are called on the download thread.
 */
package com.pelriTro.android.gtaMyTestPrep.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;

import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;

import app.network.ConnectivityHelper;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.InterruptedIOException;

import okio.Okio;

public class FileDownloader {
    String url;
    File destFile;
    ProgressListener progressListener;
    StopListener stopListener;
    /**
     * resumeOffset, lastModified and totalSize carry over between attempts of the same object:
     * lastModified and totalSize come from an attempt that started at zero, and later attempts
     * resume from the file length.
     */
    long resumeOffset=0;
    private okio.BufferedSink sink;
    okio.BufferedSource source;
    private okio.Buffer buffer;
    Context context;
    private String lastModified="";
    private Call call;
    private Request.Builder requestBuilder;
    private boolean cancelled =false;
    private boolean insufficientSpace=false;
    private int retries=0;
    long totalSize;
    public FileDownloader(Context context){
        this.context=context;
        CommonUtil.log( CommonUtil.LogLevel.ERROR, "Const", "Yo This one");
    }

    /**
     * Returns whole MiB free on external storage: 3 GiB free gives 3072, and any remainder below 1
     * MiB is dropped.
     */
    private long availableSpaceMb(){
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        long megAvailable = bytesAvailable / 1048576;
        System.out.println("Megs :" + megAvailable);
        return megAvailable;
    }

    /**
     * Used as the dialog button handler; it casts context, so the downloader must have been built
     * with an Activity.
     */
    private void exitApp(View v){
        CommonUtil.alertDialog.dismiss();
        ((Activity)context).finish();
    }

    private void showLowMemoryMessage(){
        CommonUtil.showCustomDialog(context,"","Not enough memory to store files."
                ,this::exitApp,null,0
                ,"","",0);
    }

    private void performDownload(String url,File destFile){

        try{
            // Wait until the network is available
            while(!ConnectivityHelper.getInstance(context).isNetworkAvailable()){
            }

            this.url=url;
            this.destFile=destFile;
            requestBuilder=new Request.Builder();
            requestBuilder.url(url);
            CommonUtil.log( CommonUtil.LogLevel.ERROR, "url", url);
            // A resume is tried only after an earlier attempt recorded a Last-Modified value and
            // the file still exists.
            if(destFile.exists() && !lastModified.isEmpty()) {
                resumeOffset = destFile.length();
                CommonUtil.log( CommonUtil.LogLevel.ERROR, "File", "file located");
            }
            
            // If-Range asks the server for only the remaining bytes while the file is unchanged
            // since that Last-Modified value, and for the full body otherwise.
            if (resumeOffset > 0) {
                requestBuilder.addHeader("Range", "bytes=" + resumeOffset + "-");
                requestBuilder.addHeader("If-Range", lastModified);
            }
            Request request= requestBuilder.build();
            call=new OkHttpClient().newCall(request);
            //Execute the request
            Response response=call.execute();
            // A non-2xx answer ends the download with onStopped(1) and no retry.
            if(!response.isSuccessful()){
                response.close();
                if (stopListener!=null) stopListener.onStopped(1);
                return;
            }

            ResponseBody body=response.body();
            CommonUtil.log( CommonUtil.LogLevel.ERROR, "spaces", "avail= "+availableSpaceMb()+" file size= "+(body.contentLength()));

            // Free MiB must be more than twice the body size in MiB: a 300 MiB body needs more
            // than 600 MiB free. An unknown length of -1 gives 0, so the check then fails only
            // with less than 1 MiB free.
            if(availableSpaceMb()<=body.contentLength()*2/(1048576))
            {   insufficientSpace=true;
                CommonUtil.log( CommonUtil.LogLevel.ERROR, "i am ", "here ditto");
                ((Activity)context).runOnUiThread(this::showLowMemoryMessage);
                if (stopListener!=null){
                    TCYClassrooms.authKey="";
                    CommonUtil.log( CommonUtil.LogLevel.ERROR, "stopped ", " 1");
                    stopListener.onStopped(1);
                }
                // Thrown so the catch skips the stop(0) report, while insufficientSpace blocks any
                // retry.
                throw new InterruptedIOException();
            }
            // Print response headers
            Headers headers=response.headers();
            for(int i=0;i<headers.size();i++)
                System.out.println(headers.name(i)+": "+headers.value(i));
            // Only an attempt from zero sets the date and total size, so a resumed attempt keeps
            // progress relative to the whole file.
            if(resumeOffset<=0L){
                lastModified=response.header("Last-Modified", "");
                totalSize=body.contentLength();
                CommonUtil.log( CommonUtil.LogLevel.ERROR, "new flie", totalSize+"");
            }

            //      Write bytes to file
            source=body.source();
            // The sink appends to destFile when the server answered the range (206); otherwise the
            // file restarts from the returned bytes.
            sink= Okio.buffer(response.code() == 206 ? Okio.appendingSink(destFile) : Okio.sink(destFile));
            buffer=sink.getBuffer();
            long totalBytesRead=0;
            // Counting starts at the resume offset: a 1000-byte file resumed at 400 reports 50
            // percent after 100 more bytes.
            if(resumeOffset>0){
                totalBytesRead=resumeOffset;
            }
            long bytesRead;
            // Reads up to 8 KiB straight into the sink's buffer; emitCompleteSegments writes out
            // only full segments and leaves a partial one for the next pass or the final flush.
            while ((bytesRead=source.read(buffer,8*1024))!=-1L){
                if(cancelled){
                    call.cancel();
                    break;
                }
                sink.emitCompleteSegments();
                totalBytesRead= totalBytesRead+bytesRead;
                int progress=(int)(totalBytesRead*100/totalSize);
                if(this.progressListener!=null) this.progressListener.onProgress(progress);
            }
            sink.flush();
            sink.close();
            source.close();

        }
        catch (Exception e){
            TCYClassrooms.authKey="";
            CommonUtil.log( CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(e));
            // InterruptedIOException covers the low-space case and OkHttp socket timeouts; it
            // skips the stop(0) report and progress reset but still counts toward retries.
            if (e instanceof InterruptedIOException) { }
            else{
                if (stopListener!=null){
                    CommonUtil.log( CommonUtil.LogLevel.ERROR, "stopped ", " 0");
                    stopListener.onStopped(0);
                    if(this.progressListener!=null) this.progressListener.onProgress(0);
                }

            }
            // Every other failure retries the same URL on a new thread after 2 s, at most 3 times;
            // after that the download stops.
            if(!insufficientSpace && retries<3){
                retries++;
                try { Thread.sleep(2000); } catch (InterruptedException ignored) { }
                retryDownload();
            }
            else if(!insufficientSpace && stopListener!=null) stopListener.onStopped(1);
        }


    }

    /**
     * Each call starts a new thread, including every retry.
     */
    public void startDownload(String url,File destFile)
    {
        CommonUtil.log( CommonUtil.LogLevel.ERROR, "Const", "Starting of download function");

        new Thread(() ->performDownload( url,  destFile)).start();

    }

    /**
     * Relies on the url and destFile stored by an earlier performDownload.
     */
    public void retryDownload(){
        CommonUtil.log( CommonUtil.LogLevel.ERROR, "retryDownload url", url);
        startDownload(url,destFile);
    }

    public void setStopListener(FileDownloader.StopListener stopListener) {
        this.stopListener = stopListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }


    /**
     * Reason 1 is sent for an unsuccessful HTTP answer, low space or exhausted retries, and 0 for
     * any other failure that is not an InterruptedIOException, so a final failure can send 0 and
     * then 1.
     */
    public interface StopListener{
        void onStopped(int reason);
    }

    /**
     * Percent of totalSize; it is reset to 0 after a reported failure.
     */
    public interface ProgressListener{
        void onProgress(int progress);
    }




}
