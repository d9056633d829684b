// Stand-in for the liveness SDK's camera source and GL camera renderer (a device and a renderer,
// not rebuilt): the renderer only clears the surface and hands each fed frame to the algorithm;
// the camera source produces plain grey NV21 preview frames while started.
package com.megvii.liveness;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.megvii.lv5.sdk.view.CameraGLSurfaceView;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRenderer implements GLSurfaceView.Renderer {
    public final CameraSource cameraSource;
    public final FrameCallback frameCallback;
    public CameraGLSurfaceView.RenderCallback renderCallback;
    public byte[] lastFrame;

    public CameraRenderer(Context context, TextureTransform transform, CameraSource cameraSource,
                          FrameCallback frameCallback) {
        this.cameraSource = cameraSource;
        this.frameCallback = frameCallback;
    }

    public void setRenderCallback(CameraGLSurfaceView.RenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    public void feedFrame(byte[] frame, int width, int height) {
        lastFrame = frame.clone();
        frameCallback.onFrame(frame, width, height);
    }

    public void releaseTexture() {
        lastFrame = null;
    }

    public void release() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public static class CameraSource {
        public final int previewWidth = 640;
        public final int previewHeight = 480;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private Runnable frameTask;

        // 没有相机权限时打不开
        public boolean open(Context context) {
            // Opens no device: with the CAMERA permission granted, open always succeeds, unlike a
            // real camera, which can still fail to open.
            return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }

        public void start(final FrameCallback callback) {
            final byte[] frame = new byte[previewWidth * previewHeight * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            stop();
            frameTask = new Runnable() {
                @Override
                public void run() {
                    callback.onFrame(frame, previewWidth, previewHeight);
                    handler.postDelayed(this, 33);
                }
            };
            handler.post(frameTask);
        }

        public void stop() {
            if (frameTask != null) {
                handler.removeCallbacks(frameTask);
            }
        }
    }
}
