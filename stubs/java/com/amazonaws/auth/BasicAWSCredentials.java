// Stand-in for com.amazonaws.auth.BasicAWSCredentials of the AWS SDK for Android (S3 object store, not rebuilt
// here). Only the constructor the app calls; the keys are kept but the local object store does not check them.
package com.amazonaws.auth;

public class BasicAWSCredentials implements AWSCredentials {

    private final String accessKey;
    private final String secretKey;

    public BasicAWSCredentials(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }
}
