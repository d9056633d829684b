/*
 * Stand-in for Tencent Cloud COS (com.tencent.cos.xml): an object store client that uploads to
 * and asks about objects at "<endpoint><bucket>/<key>" over plain HTTP, the backend stand-in's storage.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.model.CosXmlResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CosXmlService {
    private final String endpoint;

    /** endpoint ends with a slash. */
    public CosXmlService(Context context, String endpoint) {
        this.endpoint = endpoint;
    }

    public boolean doesObjectExist(String bucket, String key) throws IOException {
        HttpURLConnection connection = open(bucket, key, "HEAD");
        try {
            int code = connection.getResponseCode();
            if (code == 404) return false;
            if (code / 100 != 2) throw new IOException("HEAD " + connection.getURL() + " answered " + code);
            return true;
        } finally {
            connection.disconnect();
        }
    }

    /** Uploads the local file as the object. */
    public CosXmlResult putObject(String bucket, String key, String localPath) throws IOException {
        HttpURLConnection connection = open(bucket, key, "PUT");
        try {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                Files.copy(Paths.get(localPath), out);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new IOException("PUT " + connection.getURL() + " answered " + code);
            return new CosXmlResult(connection.getURL().toString());
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String bucket, String key, String method) throws IOException {
        // Requests go out unsigned, with no credentials, and failures come as IOException, unlike
        // the COS SDK, which signs each request and throws its own client and service exceptions.
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + bucket + "/" + key).openConnection();
        connection.setRequestMethod(method);
        return connection;
    }
}
