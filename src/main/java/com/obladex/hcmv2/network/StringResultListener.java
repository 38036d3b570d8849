/*
 * Receives fetchJsonArray outcomes: the JSONArray as an Object, or the error's toString() text.
 */
package com.obladex.hcmv2.network;

public interface StringResultListener {

    void onSuccess(Object result);
    void onError(String result);
}
