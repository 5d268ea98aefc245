// Stand-in for com.facebook.GraphRequest of the Facebook Android SDK (sign-in service, not rebuilt here).
// Only the members the app calls. There is no Graph service here: a "me" request answers the signed-in
// identity from me.json beside this file (id, name, email, gender, birthday as MM/dd/yyyy).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    /**
     * Answers on the main looper with the identity read from me.json.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(me(), new GraphResponse());
                }
            }
        });
    }

    private static JSONObject me() {
        try (InputStream in = GraphRequest.class.getResourceAsStream("me.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read com/facebook/me.json", e);
        }
    }
}
