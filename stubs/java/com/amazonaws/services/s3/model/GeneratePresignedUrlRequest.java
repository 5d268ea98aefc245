// Stand-in for com.amazonaws.services.s3.model.GeneratePresignedUrlRequest of the AWS SDK for Android (S3
// object store, not rebuilt here). The members the app calls, and the getters the S3 client stand-in reads.
package com.amazonaws.services.s3.model;

import java.util.Date;

public class GeneratePresignedUrlRequest {

    private final String bucketName;
    private final String key;
    private Date expiration;
    private ResponseHeaderOverrides responseHeaders;

    public GeneratePresignedUrlRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public void setResponseHeaders(ResponseHeaderOverrides responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }
}
