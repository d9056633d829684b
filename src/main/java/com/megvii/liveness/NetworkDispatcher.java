/*
 * A daemon thread that takes requests one at a time, runs each through the network, parses the
 * reply and hands the value or any exception to the delivery.
 */
package com.megvii.liveness;

import java.util.concurrent.BlockingQueue;

/**
 * 从请求队列取出请求，执行后把结果交给ResponseDelivery
 */
public class NetworkDispatcher extends Thread {
    public final BlockingQueue<Request<?>> queue;
    public final Network network;
    public final ResponseDelivery delivery;

    public NetworkDispatcher(BlockingQueue<Request<?>> queue, Network network, ResponseDelivery delivery) {
        this.queue = queue;
        this.network = network;
        this.delivery = delivery;
        setDaemon(true);
    }

    @Override
    public void run() {
        while (true) {
            try {
                dispatch(queue.take());
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private <T> void dispatch(Request<T> request) {
        try {
            delivery.postResponse(request, request.parseResponse(network.performRequest(request)));
        } catch (Exception e) {
            // Failures from the network call and from parseResponse both reach here.
            delivery.postError(request, e);
        }
    }
}
