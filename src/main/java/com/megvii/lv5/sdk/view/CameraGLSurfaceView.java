/*
 * Shows camera frames in a GLSurfaceView through a CameraRenderer. initCamera must run once before
 * the view is shown or fed: it builds the renderer, passes it the render callback and installs it
 * with an OpenGL ES 2 context. feedFrame then hands each byte-array frame to the renderer and asks
 * for a draw. Pausing the view or taking it out of its window releases the renderer's resources.
 */
package com.megvii.lv5.sdk.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.megvii.liveness.CameraRenderer;
import com.megvii.liveness.FrameCallback;
import com.megvii.liveness.ReleaseTask;

public class CameraGLSurfaceView extends GLSurfaceView {

    /**
     * This empty default is given to every renderer that initCamera creates.
     */
    public RenderCallback renderCallback = new RenderCallback() {};

    public Context appContext;

    public CameraGLSurfaceView(Context context) {
        super(context);
        // Only the application context is kept, not the activity passed in.
        appContext = context.getApplicationContext();
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
    }

    public CameraRenderer cameraRender;

    public CameraRenderer.CameraSource cameraSource;

    public FrameCallback frameCallback;

    public void feedFrame(byte[] frame, int width, int height) {
        // cameraRender is null until initCamera runs, so calling this earlier throws.
        cameraRender.feedFrame(frame, width, height);
        requestRender();
    }

    public void initCamera(CameraRenderer.CameraSource cameraSource, FrameCallback frameCallback) {
        this.cameraSource = cameraSource;
        this.frameCallback = frameCallback;
        this.cameraRender = new CameraRenderer(null, null, cameraSource, frameCallback);
        this.cameraRender.setRenderCallback(renderCallback);
        // The EGL context is kept across pauses where the device allows it, though it may still be
        // lost.
        setPreserveEGLContextOnPause(true);
        setEGLContextClientVersion(2);
        // GLSurfaceView accepts setRenderer only once and after the context version is set, so a
        // second initCamera call on the same view throws.
        setRenderer(cameraRender);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public CameraRenderer getCameraRender(){return cameraRender;}

    // Releases the GL resources on the render thread and the camera texture here
    public final void releaseRender() {
        if (cameraRender != null) {
            queueEvent(new ReleaseTask(cameraRender));
            cameraRender.releaseTexture();
        }
    }

    public interface RenderCallback {
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseRender();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseRender();
    }
}
