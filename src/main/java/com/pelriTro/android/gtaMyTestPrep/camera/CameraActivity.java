/*
 * Runs a full-screen camera preview that captures photos, saves each one as a JPEG and returns the
 * list of saved file paths to the calling activity. onResume opens the back camera and gives it to
 * CameraPreview, and onPause releases it. A tap or a long press on the capture button calls
 * takePicture. The JPEG callback passes the bytes to SaveImageTask on a background thread and
 * restarts the preview. The isCapturing flag and a progress dialog block a second capture until
 * the save finishes. selectedPhotos and pictureCount are shared by the save task, the result
 * handler and the back path, which puts the list into the result intent.
 */
package com.pelriTro.android.gtaMyTestPrep.camera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.FullScreenPreviewWithDeleteActivity;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.camera.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends AppCompatActivity{
    CameraPreview cameraPreview;
    FloatingActionButton captureButton, doneButton;
    Camera camera;
    SurfaceView surfaceView;
    /**
     * Set before takePicture and cleared in SaveImageTask's finally block or when takePicture
     * throws, so a second press during a save shows a toast instead of starting another capture.
     */
    boolean isCapturing = false;
    ProgressDialog savingDialog;
    private float[] magneticValues;
    private float[] accelerometerValues;
    private int counter=0;
    private TextView countText=null;
    /**
     * Absolute paths of the saved JPEGs, returned to the caller under "SELECTED_PHOTOS";
     * onActivityResult can replace the whole list.
     */
    ArrayList<String> selectedPhotos;
    /**
     * Starts from the intent's "count" extra; both capture listeners refuse new pictures once it
     * reaches 30.
     */
    int pictureCount=0;
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }
    };

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
        }
    };

    Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera c) {
        }
    };

    /**
     * Runs after the camera has produced the JPEG bytes; the preview stops after takePicture, so
     * it must be restarted here or the screen stays frozen.
     */
    Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera c) {
            // Decoding, rotating and writing the file are slow, so they run off the UI thread
            // while the preview restarts at once.
            new SaveImageTask().execute(data);
            restartPreview();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful result for request code 212; any other result leaves the list
        // and count unchanged.
        if (resultCode == RESULT_OK && requestCode == 212) {
            if (data != null) {
                // The returned list replaces the current one rather than being merged into it.
                selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                setPictureCount(getIntent().getIntExtra("count",0)+selectedPhotos.size());
                boolean isComplete = data.getBooleanExtra("completed", false);
                // When the other screen reports "completed", this screen also closes at once and
                // passes the list back.
                if(isComplete){
                    onBackPressed();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK and the path list whichever way the user leaves: back key, up
        // arrow, done button, submit item or a completed result.
        Intent i = new Intent();
        i.putExtra("SELECTED_PHOTOS", selectedPhotos);
        setResult(RESULT_OK, i);
        CommonUtil.log(LogLevel.ERROR, "Data", "sent "+selectedPhotos.size());
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        captureButton = findViewById(R.id.fab);
        surfaceView = findViewById(R.id.surfaceView);
        cameraPreview = new CameraPreview(this, surfaceView);
        // CameraPreview is added on top of the layout and fills it; keepScreenOn stops the display
        // sleeping while the preview is shown.
        cameraPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout layout = findViewById(R.id.layout);
        layout.addView(cameraPreview);
        cameraPreview.setKeepScreenOn(true);
        captureButton = (FloatingActionButton)findViewById(R.id.fab);
        doneButton = (FloatingActionButton)findViewById(R.id.fab_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        selectedPhotos = new ArrayList<>();

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A capture is allowed only while fewer than 30 pictures are counted, whether they
                // are new or passed in.
                if(pictureCount<30){
                    Toast.makeText(getApplicationContext(),pictureCount+"", Toast.LENGTH_SHORT).show();
                    if (!isCapturing) {
                        isCapturing = true;
                        try {
                            // The dialog is shown before takePicture so the user sees progress
                            // right away; the save task dismisses it.
                            showSavingDialog();
                            camera.takePicture(shutterCallback, rawPictureCallback,
                                    jpegPictureCallback);
                        } catch (Exception e) {
                            CommonUtil.log(LogLevel.ERROR, "Error", Log.getStackTraceString(e));
                            isCapturing = false;
                            dismissSavingDialog();
                        }
                    }else
                        Toast.makeText(CameraActivity.this," Picture saving is in progress. Please wait..",Toast.LENGTH_SHORT).show();
                }else
                    Toast.makeText(getApplicationContext(),"You can add maximum 50 sheets",Toast.LENGTH_SHORT).show();

            }
        });

        /********************
         *  Autofocus then capture
         *********************/

        captureButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(pictureCount<30){
                    // Focuses first and then captures inside the focus callback, whether or not
                    // focus succeeded; the isCapturing check still blocks a capture that overlaps
                    // a running save.
                    camera.autoFocus(new Camera.AutoFocusCallback() {

                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (!isCapturing) {
                                isCapturing = true;
                                try {
                                    showSavingDialog();
                                    camera.takePicture(shutterCallback, rawPictureCallback,
                                            jpegPictureCallback);
                                } catch (Exception e) {
                                    CommonUtil.log(LogLevel.ERROR, "Error", Log.getStackTraceString(e));
                                    isCapturing = false;
                                    dismissSavingDialog();
                                }
                            }
                        }
                    });
                }else
                    Toast.makeText(getApplicationContext(),"You can add maximum 50 sheets",Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so the tap capture does not fire as
                // well.
                return true;
            }
        });

        cameraPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        cameraPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Focus runs only on the first touch of a gesture, not on moves or lifts.
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    focusOnTouch(motionEvent);
                }
                // Returning true consumes every touch on the preview.
                return true;
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.camera_menu, menu);
        MenuItem item = menu.findItem(R.id.image_count_list);

        countText = (TextView) MenuItemCompat.getActionView(item).findViewById(R.id.image_number);
        // The count opens the photos taken so far, to look at or delete (result 212).
        countText.setOnClickListener(v -> startActivityForResult(new Intent(this, FullScreenPreviewWithDeleteActivity.class).putExtra("photos", selectedPhotos), 212));
        // The starting count comes from the caller, defaulting to 0; countText only exists once
        // the menu has been inflated.
        pictureCount = getIntent().getIntExtra("count",0);
        setPictureCount(pictureCount);

        MenuItem submitButton = menu.findItem(R.id.action_submit);
        submitButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onBackPressed();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stores the count and updates the toolbar badge on the UI thread, because SaveImageTask calls
     * this from a background thread.
     */
    private void setPictureCount(final int count){
        pictureCount=count;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countText.setText(count+"");
            }
        });
    }


    /**
     * Takes the JPEG bytes from the picture callback, writes the rotated image to a
     * timestamp-named file under the app's external directory, records its path and clears the
     * capture state.
     */
    private class SaveImageTask extends AsyncTask<byte[], Void, Void> {

        @Override
        protected Void doInBackground(byte[]... data) {
            try {
                File sdCard = new File(CommonUtil.getExternalDirPath(CameraActivity.this)+"/camtest");
                // Makes the "camtest" folder if it is missing; the millisecond timestamp gives
                // each capture its own file name.
                sdCard.mkdirs();
                String fileName = String.format("%d.jpg", System.currentTimeMillis());
                File outFile = new File(sdCard, fileName);
                try (FileOutputStream fos = new FileOutputStream(outFile)) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data[0], 0, data[0].length);
                    ExifInterface ei;
                    int orientation;
                    ei = new ExifInterface(outFile.toString());
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);
                    // The sensor image usually arrives wider than tall, so it is turned upright
                    // before it is written at JPEG quality 90.
                    bitmap = rotateIfLandscape(bitmap);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);

                    fos.close();
                    CommonUtil.log(LogLevel.ERROR, "SIZE_IMAGE", getBitmapSize(bitmap)+"");
                } catch (IOException e) {
                    throw e;
                }
                scanMediaFile(outFile);
                runOnUiThread(() -> {
                    selectedPhotos.add(outFile.getAbsolutePath());
                    setPictureCount(pictureCount+1);
                });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether the save worked or failed, so the capture button never stays
                // locked.
                isCapturing = false;
                dismissSavingDialog();
            }
            return null;
        }
    }



    /**
     * Turns a landscape bitmap 90 degrees clockwise with filtering, so a 4000x3000 image becomes
     * 3000x4000. Square or portrait bitmaps are returned as the same object.
     */
    public static Bitmap rotateIfLandscape(final Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if(w>h){
            Matrix mtx = new Matrix();
            mtx.setRotate(90);

            return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
        }else
            return bitmap;


    }

    /**
     * Maps a touch point in preview pixels into the camera's area space, which runs from -1000 to
     * 1000 on each axis, and builds a square 300 units wide. For touchX 0 the value is -1000,
     * which is clamped to -850, giving left and right edges of -850 and -550.
     */
    private Rect buildFocusRect(float touchX, float touchY) {

        final int cameraWidth = cameraPreview.getWidth();
        final int cameraHeight = cameraPreview.getHeight();

        final int touchAreaSize = 300;

        int centerX = clampFocusCoordinate((int) ((touchX / cameraWidth) * 2000 - 1000), touchAreaSize);
        int centerY = clampFocusCoordinate((int) ((touchY / cameraHeight) * 2000 - 1000), touchAreaSize);

        return new Rect(centerX, centerY, centerX + touchAreaSize, centerY + touchAreaSize);
    }

    /**
     * Returns the rectangle's left or top edge. If half the area would pass the ±1000 bound, it
     * returns 700 or -850; otherwise it returns the value minus 150, so a value of 0 gives -150 and the
     * area is centred on the touch.
     */
    private int clampFocusCoordinate(int coordinate, int touchAreaSize) {
        int absCoordinate = Math.abs(coordinate);
        if (absCoordinate + (touchAreaSize / 2) > 1000) {
            return coordinate > 0 ? 1000 - touchAreaSize : (touchAreaSize / 2) - 1000;
        } else {
            return coordinate - (touchAreaSize / 2);
        }
    }

    /**
     * Builds a focus area around the touch with weight 800 (the camera accepts weights 1 to 1000)
     * and starts autofocus. When the device reports no metering areas, it only runs autofocus. Any
     * camera error is logged, not thrown.
     */
    private void focusOnTouch(MotionEvent event) {
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    Rect rect = buildFocusRect(event.getX(), event.getY());
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                    meteringAreas.add(new Camera.Area(rect, 800));
                    parameters.setFocusAreas(meteringAreas);
                    camera.setParameters(parameters);
                    camera.autoFocus(autoFocusCallback);
                } else {
                    camera.autoFocus(autoFocusCallback);
                }
            }
        } catch (Exception e) {
            CommonUtil.log(LogLevel.ERROR, "Error", Log.getStackTraceString(e));
        }
    }

    private void dismissSavingDialog() {
        if (savingDialog != null) savingDialog.dismiss();
    }

    /**
     * Broadcasts a media scan for the new file so that gallery apps can list it.
     */
    private void scanMediaFile(File outFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(outFile);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Detaches the preview before releasing the camera, and clears the field so later null checks
     * see that no camera is open.
     */
    private void releaseCamera() {
        cameraPreview.setCamera(null);
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private void restartPreview() {
        camera.startPreview();
        cameraPreview.setCamera(camera);
    }

    /**
     * Releases any open camera first, because a camera can only be opened once at a time. The
     * result is false if Camera.open throws.
     */
    private boolean openCamera(int id) {
        boolean result = false;
        try {
            releaseCamera();
            camera = Camera.open(id);
            if (camera != null) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(getString(R.string.app_name), "failed to open Camera");
            e.printStackTrace();
        }
        return result;
    }

    private void showSavingDialog() {
        // A new dialog is made for each capture; the field keeps the latest one so
        // dismissSavingDialog can close it.
        savingDialog = new ProgressDialog(this);
        savingDialog.setTitle("");
        savingDialog.setMessage("Saving picture");
        savingDialog.show();
    }

    /**
     * Gives the size of the decoded pixel memory, not the size of the compressed file.
     */
    protected int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Checks the orientation of the screen
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(this, "You can't click picture in landscape", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        OrientationEventListener eventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int i) {
                if (i == 2) {
                    Toast.makeText(CameraActivity.this, "You can't click picture in landscape", Toast.LENGTH_SHORT).show();
                }

            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
        }
        if (result) return true;
        else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Stops and releases the camera when the screen is left so other apps can use it; onResume
        // opens it again.
        if (camera != null) {
            camera.stopPreview();
            cameraPreview.setCamera(null);
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Copies the first three axis values of each magnetic or accelerometer reading into
            // their arrays.
            switch (event.sensor.getType()) {
                case Sensor.TYPE_MAGNETIC_FIELD:
                    System.arraycopy(event.values, 0, magneticValues, 0, 3);
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    System.arraycopy(event.values, 0, accelerometerValues, 0, 3);
                    break;
            }

        }
    };

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        int numCams = Camera.getNumberOfCameras();
        // Opens a camera only when the device reports at least one, and passes CAMERA_FACING_BACK
        // as the camera id; failures are logged.
        if(numCams > 0){
            try{
                openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                cameraPreview.setCamera(camera);
            } catch(Exception e){
                CommonUtil.log(LogLevel.ERROR, "error", "Camera not found "+Log.getStackTraceString(e));
            }
        }
    }

}
