/*
 * Stand-in for Tencent Cloud COS (com.tencent.cos.xml.model): the result of an upload.
 */
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public final String accessUrl;

    public CosXmlResult(String accessUrl) {
        this.accessUrl = accessUrl;
    }
}
