// Stand-in for com.amazonaws.services.s3.model.ResponseHeaderOverrides of the AWS SDK for Android (S3 object
// store, not rebuilt here). Only the member the app calls.
package com.amazonaws.services.s3.model;

public class ResponseHeaderOverrides {

    private String contentType;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
