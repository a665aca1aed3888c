package com.ralnelor.fakecall.bts.activities;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** A basic Camera preview class */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;

        holder = getHolder();
        holder.addCallback(this);
        // Required only on very old Android versions. Newer ones set the type automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (IOException e) {
            Log.d(VIEW_LOG_TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // empty. Take care of releasing the Camera preview in your activity.
    }

    /**
     * Any size or format change restarts the preview on the same camera.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Restart the preview on the current camera.
        this.restartPreview(this.camera);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * Stops the current camera's preview, then starts the preview of newCamera on this surface. If
     * no surface exists, it returns before newCamera is stored.
     */
    public void restartPreview(Camera newCamera) {
        if (holder.getSurface() == null){
// preview surface does not exist
            return;
        }

        try {
            camera.stopPreview();
        } catch (Exception e){
// ignore: tried to stop a non-existent preview
        }
        setCamera(newCamera);


// start preview with new settings
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e){
            Log.d(VIEW_LOG_TAG, "Error starting camera preview: " + e.getMessage());
        }
    }
}
