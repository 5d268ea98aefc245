// Stand-in for com.amazonaws.services.s3.AmazonS3Client of the AWS SDK for Android (S3 object store, not
// rebuilt here). Only the members the app calls. Objects go to the local object store of the backend
// replacement: {endpoint}s3/{bucket}/{key}, endpoint from the system property "s3.endpoint"
// (default http://127.0.0.1:18080/).
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class AmazonS3Client {

    private static final String DEFAULT_ENDPOINT = "http://127.0.0.1:18080/";

    private final AWSCredentials credentials;

    public AmazonS3Client(AWSCredentials credentials) {
        // The credentials are kept but never read; the SDK's client signs each request with them.
        this.credentials = credentials;
    }

    /**
     * Sends the file with HTTP PUT to the object's address. Throws AmazonClientException when the
     * file cannot be read, the connection fails, or the reply is not 2xx.
     */
    public void putObject(PutObjectRequest request) {
        // This stub returns nothing, where the SDK's putObject returns a PutObjectResult.
        URL url = objectUrl(request.getBucketName(), request.getKey());
        File file = request.getFile();
        if (file == null || !file.isFile()) {
            throw new AmazonClientException("No file to upload for " + url + ": " + file);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType(request.getKey(), file.getName()));
            connection.setFixedLengthStreamingMode(file.length());
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = connection.getOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.close();
            } finally {
                in.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                // A non-2xx reply throws a plain AmazonClientException here. The SDK throws its
                // subclass AmazonServiceException, which carries the service's error code.
                throw new AmazonClientException("PUT " + url + " answered " + code);
            }
        } catch (IOException e) {
            throw new AmazonClientException("PUT " + url + " failed: " + e, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The object's address on the local object store (it needs no signature).
     */
    public URL generatePresignedUrl(GeneratePresignedUrlRequest request) {
        // The request's expiration and response header overrides are ignored and the address has
        // no signature. The SDK instead adds signing and expiry query parameters.
        return objectUrl(request.getBucketName(), request.getKey());
    }

    private static URL objectUrl(String bucketName, String key) {
        String endpoint = System.getProperty("s3.endpoint", DEFAULT_ENDPOINT);
        if (!endpoint.endsWith("/")) {
            endpoint = endpoint + "/";
        }
        String address = endpoint + "s3/" + encodePath(String.valueOf(bucketName)) + "/"
                + encodePath(String.valueOf(key));
        try {
            return new URL(address);
        } catch (MalformedURLException e) {
            throw new AmazonClientException("Bad object address " + address, e);
        }
    }

    // Percent-encodes each '/'-separated segment; letters, digits and "-_.~" stay as they are.
    private static String encodePath(String path) {
        StringBuilder encoded = new StringBuilder();
        String[] segments = path.split("/", -1);
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) {
                encoded.append('/');
            }
            try {
                encoded.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20")
                        .replace("*", "%2A").replace("%7E", "~"));
            } catch (UnsupportedEncodingException e) {
                throw new AmazonClientException("UTF-8 missing", e);
            }
        }
        return encoded.toString();
    }

    // Guessed from the key's extension, else from the file name's.
    private static String contentType(String key, String fileName) {
        String type = contentTypeOf(key);
        if (type == null) {
            type = contentTypeOf(fileName);
        }
        return type != null ? type : "application/octet-stream";
    }

    private static String contentTypeOf(String name) {
        if (name == null || name.lastIndexOf('.') < 0) {
            return null;
        }
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "m4a":
                return "audio/mp4";
            case "aac":
                return "audio/aac";
            case "mp3":
                return "audio/mpeg";
            case "3gp":
                return "audio/3gpp";
            case "amr":
                return "audio/amr";
            case "wav":
                return "audio/wav";
            case "ogg":
                return "audio/ogg";
            default:
                return null;
        }
    }
}
