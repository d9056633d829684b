package com.megvii.liveness;

/**
 * 缓存调度线程
 */
public class CacheDispatcher extends Thread {
}
