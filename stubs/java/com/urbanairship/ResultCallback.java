// Stand-in for com.urbanairship.ResultCallback of the Urban Airship SDK (push service, not rebuilt here).
package com.urbanairship;

public interface ResultCallback<T> {

    void onResult(T result);
}
