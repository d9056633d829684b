/*
 * Holds requests for network dispatch. add stamps each request with an increasing sequence number
 * and puts it on networkQueue. start creates one NetworkDispatcher per pool slot, all sharing that
 * queue, the Network and the ResponseDelivery. Responses are posted to the main thread unless a
 * different delivery is passed in.
 */
package com.megvii.liveness;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求队列
 */
public class RequestQueue {
    /** 当请求处理完毕时告知监听者们 */
    public interface RequestFinishedListener<T> {
        void onRequestFinished(Request<T> request);
    }

    public final CacheDispatcher cacheDispatcher;
    public final Network network;

    public final NetworkDispatcher[] networkDispatchers;

    /** 请求添加时产生的序号 */
    public final AtomicInteger sequenceNumber = new AtomicInteger();


    /**
     * The default delivery posts to a Handler on the main Looper.
     */
    public RequestQueue(CacheDispatcher cacheDispatcher,Network network, int threadPoolSize) {
        this(cacheDispatcher,network, threadPoolSize,
                new HandlerDelivery(new Handler(Looper.getMainLooper())));
    }

    public RequestQueue(CacheDispatcher cacheDispatcher,Network network, int threadPoolSize,ResponseDelivery delivery) {
        this.cacheDispatcher = cacheDispatcher;
        this.network = network;
        // The array is only sized here; dispatchers are created in start, so no request is taken
        // from the queue before start runs.
        this.networkDispatchers = new NetworkDispatcher[threadPoolSize];
        this.delivery = delivery;
    }

    /** 与该RequestQueue关联的缓存 */
    public Cache cache;

    /** 配对的Request与传递响应等待队列信息  */
    public final Map<String, Queue<Request<?>>> waitingRequests =
            new HashMap<String, Queue<Request<?>>>();

    /** 当前的所有请求 */
    public final Set<Request<?>> currentRequests = new HashSet<Request<?>>();

    /** 请求处理队列. */
    public final PriorityBlockingQueue<Request<?>> networkQueue =
            new PriorityBlockingQueue<Request<?>>();

    /**
     * 缓存请求调度队列
     */
    public final PriorityBlockingQueue<Request<?>> cacheQueue =
            new PriorityBlockingQueue<>();


    /** 用于传递响应内容，默认投递到主线程 */
   public final ResponseDelivery delivery;

    public final List<RequestFinishedListener> finishedListeners =
            new ArrayList<RequestFinishedListener>();

    /** 加入请求队列 */
    public void add(Request<?> request) {
        // incrementAndGet numbers requests from 1 and keeps the numbers unique across threads.
        request.sequence = sequenceNumber.incrementAndGet();
        networkQueue.add(request);
    }

    /** 启动网络调度线程 */
    public void start() {
        // A pool size of zero creates no dispatcher threads.
        for (int i = 0; i < networkDispatchers.length; i++) {
            networkDispatchers[i] = new NetworkDispatcher(networkQueue, network, delivery);
            networkDispatchers[i].start();
        }
    }
}
