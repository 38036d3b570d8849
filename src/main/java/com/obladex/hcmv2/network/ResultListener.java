/*
 * Receives ApiRequests outcomes: parsed JSON on success, the VolleyError on failure, both typed as
 * Object.
 */
package com.obladex.hcmv2.network;

public interface ResultListener {

    void onSuccess(Object result);
    void onError(Object result);
}
