package com.megvii.liveness;

/**
 * Has no members, and only subclasses can be instantiated.
 */
public abstract class BaseModel {
}
