// Stand-in for com.amazonaws.AmazonClientException of the AWS SDK for Android (S3 object store, not rebuilt
// here): the unchecked error of the S3 client stand-in.
package com.amazonaws;

public class AmazonClientException extends RuntimeException {

    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
