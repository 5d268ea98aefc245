/*
 * Receives either the response text or the Volley error of a request.
 */
package com.alverio.meyou.volley;

import com.android.volley.VolleyError;

public interface VolleyCallback {
    void onSuccess(String result);
    void onFailure(VolleyError error);
}
