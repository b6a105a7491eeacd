/*
 * Uploads one answer sheet photo to the server and records the result. onHandleIntent sets the
 * database handle and upload URL fields, then uploadSheet fills in a missing paper lot id from the
 * tests_sheet table, posts the resized image with the sheet's form fields, and runs the call
 * synchronously on the worker thread. The response goes to a callback object. When the server
 * reports success, that callback saves the returned lot id to preferences and to the sheet record,
 * then broadcasts the updated sheet. The shared TCYClassrooms session token is replaced by its
 * encrypted form before the request, and afterwards by the token the response returns.
 */
package com.pelriTro.android.gtaMyTestPrep.backgroundservices;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel;

import model.TestSheet;
import app.network.ConnectivityHelper;
import app.testdata.TestDatabase;
import broadcast.BroadcastActions;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import prefs.ImageCompressor;
import prefs.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/*this class is an intent service class to upload an individual sheet image, update the testsheet table record
and broadcast the upload result
 */

public class BackgroundSheetUploading extends IntentService {
    String paperLotId = "0";
    String lotStatus = "0";
    /**
     * Stays null until onHandleIntent assigns it, so uploadSheet must only run after that
     * assignment.
     */
    TestDatabase database = null;
    String uploadUrl = "";
 

//default constructor
    public BackgroundSheetUploading() {

        super("BackgroundSheetUploading");

    }


    private static void simulateProgress() {
        int progress = 0;
        for (progress = 0; progress <= 100; progress += 5) {
        }
    }

    public void updateNotification(int notificationId, String message) {
    }

    //this method uploads the sheet image and stores the paper lot id returned by the server
    private void uploadSheet(final TestSheet sheet) {
        MediaType MEDIA_TYPE = MediaType.parse("image/jpg");
        if (ConnectivityHelper.getInstance(getApplicationContext()).isNetworkAvailable()) {

            // A lot id of 0 means the sheet has none yet, so the first tests_sheet row for the
            // same user and test supplies one from column 3.
            if(Integer.parseInt(sheet.getPaperLotId())==0) {
                Cursor testTable = database.rawQuery("select * from tests_sheet where user_id=? and test_id=?", new String[]{sheet.getUserId(), sheet.getTestId()});

                if (testTable.moveToFirst()){
                    sheet.setPaperLotId(testTable.getString(3));
                }
                testTable.close();

            }
            // The value read from the cursor column can be null, so it falls back to "0" and the
            // paper_lot_id form field still gets a value.
            if(sheet.getPaperLotId()==null)
            {
                sheet.setPaperLotId("0");
            }


            OkHttpClient client = new OkHttpClient();
            CommonUtil.log(LogLevel.ERROR, "File Size", "greater");


                MultipartBody.Builder multipartBuilder =
                        new MultipartBody.Builder().setType(MultipartBody.FORM)
                                .addFormDataPart("user_id", sheet.getUserId())
                                .addFormDataPart("test_id", sheet.getTestId())
                                .addFormDataPart("sheet_no", sheet.getSheetNo())
                                .addFormDataPart("paper_lot_id", sheet.getPaperLotId())
                                .addFormDataPart("order_id", sheet.getOrderId())
                                .addFormDataPart("product_id", sheet.getProductId())
                                .addFormDataPart("dev", "1")
                                .addFormDataPart("app_type", "mycoach")
                                .addFormDataPart("app_flag", String.valueOf(83))
                                .addFormDataPart("platform", "android")
                                .addFormDataPart("beta_idd", PrefsHelper.getString(this,"beta_id"));


                // The part is named after the sheet number, so sheet "3" is sent as "3.jpg". The
                // bytes come from the resized copy that ImageCompressor returns, not from the
                // original image path.
                String fileName = sheet.getSheetNo() + ".jpg";
                MEDIA_TYPE = MediaType.parse("image/jpg");
                ImageCompressor imageCompressor= new ImageCompressor();
                String compressedImagePath = imageCompressor.resizeForUpload(sheet.getImagePath());
                multipartBuilder.addFormDataPart("photo", fileName,
                        RequestBody.create(MEDIA_TYPE, new File(compressedImagePath))
                );
                MultipartBody requestBody = multipartBuilder.build();
                CommonUtil.log(LogLevel.ERROR,"userId",sheet.getUserId());
                // The encrypted token is stored back into the shared field, then sent as the token
                // header.
                TCYClassrooms.sessionToken = CommonUtil.getEncryptedToken(getApplicationContext(), TCYClassrooms.sessionToken);
                Request request = new Request.Builder()
                        .url(uploadUrl)
                        .header("token",TCYClassrooms.sessionToken )
                        .post(requestBody)
                        .build();


            // The sheet number doubles as the notification id, so it must be numeric text. For
            // example, "4" becomes id 4.
            startProgress("Sheet" + sheet.getSheetNo(), Integer.parseInt(sheet.getSheetNo()));
            // The call runs on this worker thread, so onHandleIntent does not return until
            // this callback has run.
            Callback uploadCallback = new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Whatever token the server returns replaces the shared session token. If the
                    // header is absent, response.header gives null.
                    TCYClassrooms.sessionToken = response.header("token");

                    ResponseBody responseBody = response.body();
                    Objects.requireNonNull(responseBody);
                    String body = responseBody.string();
                    // The notification reports completion only when both the HTTP status and
                    // CommonUtil.isSuccess on the body agree.
                    if (response.isSuccessful() && CommonUtil.isSuccess(body)) {
                        updateNotification(Integer.parseInt(sheet.getSheetNo()), "Upload complete");

                    } else {
                        updateNotification(Integer.parseInt(sheet.getSheetNo()), "Upload Failed");
                        CommonUtil.log(LogLevel.ERROR, "Response", body);
                    }

                    // Saving the lot id depends on the HTTP status and the JSON success field,
                    // independently of the isSuccess check above.
                    if (response.isSuccessful()) {
                        CommonUtil.log(LogLevel.ERROR, "after checking status", body);
                        try {
                            JSONObject object = new JSONObject(body);
                            // getInt throws JSONException when the success key is missing, which
                            // lands in the catch below.
                            if (object.getInt("success") == 1) {
                                String paperLotid = object.getString("paper_lot_id");

                                // The lot id text is parsed for the preference. For example, "125"
                                // is stored as the int 125 under tab_lot_id.
                                PrefsHelper.putInt(getApplicationContext(), "tab_lot_id", Integer.parseInt(paperLotid));
                                // Upload status "1" marks the sheet as uploaded. Both database
                                // writes finish before the broadcast, so receivers that read the
                                // table see the new values.
                                sheet.setUploadStatus("1");
                                sheet.setPaperLotId(paperLotid);
                                database.updateUploadStatus(sheet);
                                database.updateLotId(sheet);
                                CommonUtil.initialize(getApplicationContext());

                                CommonUtil.log(LogLevel.ERROR, "paperlotid", object.getString("paper_lot_id"));
                                CommonUtil.log(LogLevel.ERROR, "executed", "executed");
                                broadcastSheetResult(sheet);


                            } else {
                                CommonUtil.log(LogLevel.ERROR, "Something is", "wrong");
                                CommonUtil.initialize(getApplicationContext());

                            }
                        } catch (JSONException e) {
                            // The stack trace is rendered into a string so it can go through
                            // CommonUtil.log.
                            final Writer result = new StringWriter();
                            final PrintWriter printWriter = new PrintWriter(result);
                            e.printStackTrace(printWriter);
                            CommonUtil.log(LogLevel.ERROR, "Error", result.toString());
                        }


                    } else {

                        CommonUtil.log(LogLevel.ERROR, "Response else part", body);
                    }

                }

                /*
               * Callback to handle failure*/

                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure the session token is cleared and the sheet is broadcast
                    // with its fields unchanged, so listeners still learn that the attempt ended.
                    TCYClassrooms.sessionToken = "";
                    updateNotification(Integer.parseInt(sheet.getSheetNo()), "Upload failed");
                    broadcastSheetResult(sheet);

                    CommonUtil.log(LogLevel.ERROR, "Failure", "from failure section");
                    CommonUtil.log(LogLevel.ERROR, "BackgroundSheet", Log.getStackTraceString(e));
                }
            };
            // execute blocks until the server answers. An IOException is routed to onFailure, and
            // the return skips onResponse.
            Call uploadCall = client.newCall(request);
            Response uploadResponse;
            try {
                uploadResponse = uploadCall.execute();
            } catch (IOException e) {
                uploadCallback.onFailure(uploadCall, e);
                return;
            }
            try {
                // Here an IOException can only come from reading the response body inside
                // onResponse.
                uploadCallback.onResponse(uploadCall, uploadResponse);
            } catch (IOException e) {
                CommonUtil.log(LogLevel.ERROR, "BackgroundSheet", Log.getStackTraceString(e));
            }

            CommonUtil.log(LogLevel.ERROR, "Sent", "Request");
        }


    }

    //this method will broadcast status during sheet upload
    public void broadcastSheetResult(TestSheet testSheet) {
        // The sheet travels as the Serializable extra "data", the same key onHandleIntent reads.
        Intent intent = new Intent();
        intent.setAction(BroadcastActions.SHEET_RESULT);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("data", testSheet);
        sendBroadcast(intent);
    }

    //this method starts the progress simulation on a background thread
    public void startProgress(String title, final int notificationId) {
        new Thread(
                new Runnable() {
                    public void run() {
                        simulateProgress();
                    }
                }
        ).start();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Both fields are set on every intent before uploadSheet runs.
        database = CommonUtil.getDatabase(getApplicationContext());
        uploadUrl = CommonUtil.getFixedUrl(this, "https://uploads.example/apps/sheet_app/images_file.php?action=multiple_images");


        // Only the upload_single_sheet operation is handled, compared ignoring case. Any other
        // value does nothing.
        if (intent.getStringExtra("operation").equalsIgnoreCase("upload_single_sheet")) {
            // If the "data" extra is missing, getSerializableExtra gives null and no upload is
            // attempted.
            TestSheet sheet = (TestSheet) intent.getSerializableExtra("data");
            if (sheet != null) {

                uploadSheet(sheet);


            }
        }

    }




}
