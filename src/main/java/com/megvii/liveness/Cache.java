package com.megvii.liveness;

/**
 * 响应缓存
 */
public interface Cache {
}
