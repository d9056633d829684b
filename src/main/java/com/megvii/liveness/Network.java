/*
 * Runs one request and returns the raw reply body, or throws IOException.
 */
package com.megvii.liveness;

import java.io.IOException;

public interface Network {
    byte[] performRequest(Request<?> request) throws IOException;
}
