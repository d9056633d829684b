package com.bralevex.library.baselibrary.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The app-wide handler on the main thread.
 */
public class GlobalTool {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
