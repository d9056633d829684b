/*
 * A URL and body plus hooks to parse the raw reply and to handle the parsed value or an error.
 * compareTo orders by sequence, lower first.
 */
package com.megvii.liveness;

/**
 * 网络请求，队列中按加入顺序排列
 */
public abstract class Request<T> implements Comparable<Request<T>> {
    public final String url;
    public final byte[] body;
    public int sequence;

    public Request(String url, byte[] body) {
        this.url = url;
        this.body = body;
    }

    public abstract T parseResponse(byte[] response) throws Exception;

    public abstract void deliverResponse(T response);

    public abstract void deliverError(Exception error);

    @Override
    public int compareTo(Request<T> other) {
        return Integer.compare(sequence, other.sequence);
    }
}
