// Stand-in for com.amazonaws.services.s3.model.PutObjectRequest of the AWS SDK for Android (S3 object store,
// not rebuilt here). The constructor the app calls, and the getters the S3 client stand-in reads.
package com.amazonaws.services.s3.model;

import java.io.File;

public class PutObjectRequest {

    private final String bucketName;
    private final String key;
    private final File file;

    public PutObjectRequest(String bucketName, String key, File file) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }
}
