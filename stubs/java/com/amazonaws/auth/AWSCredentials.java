// Stand-in for com.amazonaws.auth.AWSCredentials of the AWS SDK for Android (S3 object store, not rebuilt
// here). The app uses it as a type only; the local object store asks for no credentials.
package com.amazonaws.auth;

public interface AWSCredentials {
}
