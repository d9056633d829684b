/*
 * Calls release on the given renderer, on whichever thread runs this task.
 */
package com.megvii.liveness;

/**
 * 在GL线程释放渲染资源
 */
public class ReleaseTask implements Runnable {
    public final CameraRenderer renderer;

    public ReleaseTask(CameraRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        renderer.release();
    }
}
