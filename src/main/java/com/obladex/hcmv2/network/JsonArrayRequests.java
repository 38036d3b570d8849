package com.obladex.hcmv2.network;

import android.content.Context;

import c.a.a.j_2;
import c.a.a.k;
import c.a.a.n;
import c.a.a.q;
import c.a.a.r;
import c.a.a.s;
import c.a.a.u.h_2;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * A single helper that reports errors to StringResultListener as text rather than as the error
 * object.
 */
public class JsonArrayRequests {

    public static void fetchJsonArray(final Context context, String url, final StringResultListener listener) {

        // h_2 here is c.a.a.u.h_2 by import, so the error check below must spell out c.a.a.h_2.
        h_2 jsonObjectRequest = new h_2(url, new n.b_2<JSONArray>() {
            @Override
            public void a(JSONArray response) {
                listener.onSuccess(response);
            }
        }, new n.a_2() {

            @Override
            public void a(s ev) {
                // Only ev.toString() reaches the caller, so the error's type and fields are lost.
                // The instanceof chain after this has no effect.
                listener.onError(ev.toString());

                // Error types are told apart but get no special handling
                if (ev instanceof c.a.a.h_2) {

                } else if (ev instanceof q) {

                } else if (ev instanceof c.a.a.a_2) {

                } else if (ev instanceof k) {

                } else if (ev instanceof j_2) {

                } else if (ev instanceof r) {

                }
            }


        }) {
            @Override
            public Map<String, String> t() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", context.getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(context.getResources().getString(R.string.tag_mi_token), context));
                // Content-Type is the bare value "json", not the "application/json; charset=utf-8"
                // that ApiRequests uses.
                params.put("Content-Type", "json");
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
