/*
 * Owns the single back camera used for scanning, behind a static instance that init creates once.
 * Callers open the camera into a SurfaceHolder, start the preview, then ask for one frame at a
 * time, each delivered as a Handler message. The previewing flag keeps start, stop and frame
 * requests from running in the wrong state.
 */
package com.example.mywhaleai.library.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机（android.hardware.Camera），全局一个
 */
public final class CameraManager {

    public static CameraManager cameraManager;

    public final Context context;
    public Camera camera;
    public boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * 使用 get() 前先调用
     */
    public static void init(Context context) {
        // Later calls keep the first instance and its Context.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * 打开后置相机并把预览输出到 holder，没有相机时抛 IOException
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // 支持就连续对焦
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            //竖屏预览
            camera.setDisplayOrientation(90);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // A released camera is no longer previewing, so the flag is reset for the next open.
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the one-shot callback first keeps a pending frame request from firing after
            // the stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 取下一帧预览，以 message（arg1 宽、arg2 高、obj 数据）发给 handler
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            // One-shot: each call delivers at most one frame, so continuous scanning must request
            // again after every frame.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * 预览帧（NV21）的亮度，整帧识别
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // The first width × height bytes of an NV21 frame are its luminance plane, 921600 for 1280
        // × 720, and the whole area is scanned rather than a crop.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
