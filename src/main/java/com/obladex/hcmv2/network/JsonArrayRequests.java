/*
 * Sends one authenticated GET that expects a JSON array and reports the outcome to a
 * StringResultListener. On success the parsed JSONArray is passed as an Object. On failure only
 * the VolleyError's text reaches the listener, so the caller loses the error's type and any
 * response data. The header map is built when Volley sends the request, reading the token from
 * stored preferences, and the request joins AppController's shared queue.
 */
package com.obladex.hcmv2.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class JsonArrayRequests {

    public static void fetchJsonArray(final Context context, String url, final StringResultListener listener) {

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                // toString() gives the error's class name and, if present, its message. Callers
                // that need to tell failures apart can only match on that text.
                listener.onError(ev.toString());

                // Error types are told apart but get no special handling
                if (ev instanceof NetworkError) {

                } else if (ev instanceof ServerError) {

                } else if (ev instanceof AuthFailureError) {

                } else if (ev instanceof ParseError) {

                } else if (ev instanceof NoConnectionError) {

                } else if (ev instanceof TimeoutError) {

                }
            }


        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", context.getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(context.getResources().getString(R.string.tag_mi_token), context));
                // Content-Type here is the bare "json", not the "application/json; charset=utf-8"
                // used in ApiRequests.
                params.put("Content-Type", "json");
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
