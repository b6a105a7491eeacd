package app.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.io.IOException;

/**
 * The camera preview of CameraActivity: shows the camera's picture on the screen's SurfaceView while
 * that surface exists, and is itself the transparent layer over it that takes the touches (focus).
 */
public class CameraPreview extends View implements SurfaceHolder.Callback {
    private final SurfaceHolder holder;
    private Camera camera;

    public CameraPreview(Context context, SurfaceView surfaceView) {
        super(context);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    /** Shows this camera's preview, or none when it is null (released). */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (camera != null && holder.getSurface() != null && holder.getSurface().isValid())
            startPreview();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "CameraPreview", "preview failed " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (camera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (camera != null) {
            camera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera != null)
            camera.stopPreview();
    }
}
