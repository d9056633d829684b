package com.megvii.liveness;

import java.io.File;

/**
 * Listener for the screen recording; only subclasses can be instantiated.
 */
public abstract class BaseModel {
    public abstract void onFailure(String message);

    public abstract void onSuccess(File file);
}
