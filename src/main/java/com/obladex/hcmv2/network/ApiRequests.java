/*
 * Static helpers that build Volley JSON requests, attach headers and in some cases a retry policy,
 * then put them on the request queue held by AppController and return at once. Where a constructor
 * takes a leading int, it selects the HTTP method: 0 GET, 1 POST, 2 PUT, 3 DELETE. Headers are
 * built inside each request's getHeaders(), which Volley calls when it sends the request. So the
 * token, tenant code and permission string are read from stored preferences through
 * AppController.getPreference at that moment, not when the helper runs. Every outcome goes to a
 * ResultListener: the parsed JSONObject or JSONArray to onSuccess, the VolleyError to onError.
 */
package com.obladex.hcmv2.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiRequests {


    //For Get Request
    public static void getJson(final Context context, String url, JSONObject payload, final ResultListener listener) {

        // Unlike most helpers here, the map from getHeaders() has no Authorization entry. context is
        // captured but never used in this method.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(0, url, payload, new Response.Listener<JSONObject>() {
            // Volley calls this only after a 2xx reply has been parsed into a JSONObject. The
            // object reaches the caller typed as Object, so the caller must cast it back.
            @Override
            public void onResponse(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                // The VolleyError is forwarded unchanged and before the type checks, so the caller
                // sees every failure. That includes a ParseError when the reply is not a JSON
                // object.
                listener.onError(ev);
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
            // Volley calls getHeaders() on its network thread each time it sends the request, so
            // this runs once per attempt.
            @Override
            public Map<String, String> getHeaders() {
                // A new map is built on every call, so each send or retry gets its own headers.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    // With tenant code header
    public static void getJsonWithTenant(final Context context, String url, JSONObject payload, final ResultListener listener) {

        // Method 0 is GET. payload goes in as the JSON body argument and may be null, which leaves
        // the request without a body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(0, url, payload, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success delivers the parsed JSONObject. This helper and getJson differ only in
                // the TenantCode entry.
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                listener.onError(ev);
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
                // The tenant value is read from preferences when getHeaders() runs, not when the request is
                // created, so a value saved in between is used. context must still resolve
                // resources at that point.
                params.put("TenantCode", AppController.getPreference(context.getResources().getString(R.string.tag_is_acr_value_tenant), context));
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //For Get Request
    public static void getJsonArray(final Context context, String url, final ResultListener listener) {

        // The url-only JsonArrayRequest constructor issues a GET with no body. The reply must
        // parse as a JSONArray; a JSON object reply ends in a ParseError passed to onError.
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // onSuccess receives a JSONArray here, so the caller's cast must match the helper
                // it called.
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                listener.onError(ev);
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
                // The value joins the auth_join_key string and the stored token with one space, so
                // prefix P and token T give "P T". If getPreference returns null, Java string
                // concatenation yields "P null".
                params.put("Authorization", context.getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(context.getResources().getString(R.string.tag_mi_token), context));
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //For Get Request
    public static void getJsonWithPermission(final Context context, String url, final ResultListener listener) {

        // Uses the JsonObjectRequest constructor without the leading int, with null as its second argument. The
        // map adds PerStr beside Authorization.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            // This constructor chooses GET when its body argument is null and POST otherwise, so
            // the null here makes the request a GET.
            @Override
            public void onResponse(JSONObject response) {
                // The reply must be a JSON object; an array reply becomes a ParseError instead.
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                listener.onError(ev);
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
                // The Authorization value is built exactly as in getJsonArray.
                params.put("Authorization", context.getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(context.getResources().getString(R.string.tag_mi_token), context));
                params.put("Content-Type", "application/json; charset=utf-8");
                // Like the token, PerStr is read each time getHeaders() runs, so a changed preference is
                // picked up without rebuilding the request.
                params.put("PerStr", AppController.getPreference(context.getResources().getString(R.string.tag_permission_str), context));
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //For Get Request
    public static void getJsonArrayWithPermissionRetry(final Context context, String url, final ResultListener listener, int timeout) {

        // Same entries as getJsonArrayWithPermission; it differs only by the DefaultRetryPolicy set through setRetryPolicy
        // below.
        Request<JSONArray> jsonObjectRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            // The url-only JsonArrayRequest constructor makes this a GET. The Request<JSONArray>
            // type is enough because only setRetryPolicy is called on it afterwards.
            @Override
            public void onResponse(JSONArray response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                // When a failure is retried under the policy below, this runs only after the retry
                // also fails, not after the first attempt.
                listener.onError(ev);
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
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("PerStr", AppController.getPreference(context.getResources().getString(R.string.tag_permission_str), context));
                return params;
            }
        };

        // timeout is passed through unchecked, so zero or negative values reach DefaultRetryPolicy as given. The
        // other two arguments are always 1 and 1.0F. setRetryPolicy is called before queuing, so the request
        // enters the queue with this DefaultRetryPolicy already set.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeout,
                1,
                1.0F));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //For Get Request
    public static void getJsonArrayWithPermission(final Context context, String url, final ResultListener listener) {

        // Same map as getJsonArrayWithPermissionRetry, without the setRetryPolicy call.
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            // With no setRetryPolicy call, the request keeps the retry policy Volley gives every
            // new Request.
            @Override
            public void onResponse(JSONArray response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                listener.onError(ev);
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
                params.put("Content-Type", "application/json; charset=utf-8");
                // PerStr is sent exactly as getPreference returns it, with no prefix, unlike
                // Authorization.
                params.put("PerStr", AppController.getPreference(context.getResources().getString(R.string.tag_permission_str), context));
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //For Get Request
    public static void getJsonArrayWithRetry(final Context context, String url, final ResultListener listener, int timeout) {

        // Sends Authorization but no PerStr; otherwise this is the same GET as
        // getJsonArrayWithPermissionRetry.
        Request<JSONArray> jsonObjectRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                listener.onError(ev);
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
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        // One retry is allowed, and before it the timeout grows by itself times 1.0F. So a timeout
        // of 5000 gives a first attempt of up to 5000 ms and a retry of up to 10000 ms, after
        // which onError gets the error of the last attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeout,
                1,
                1.0F));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //For Get Request
    public static void getJsonWithFormData(final Context context, String url, JSONObject jsonObject, String formData, final ResultListener listener) {

        // A GET with jsonObject as the body argument. The extra data travels in a FormData header,
        // not in the body.
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(0, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                // Retries are off, so a reply slower than 2500 ms leads here once, with a
                // TimeoutError, and the request is not resent.
                listener.onError(ev);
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
                params.put("Content-Type", "application/json; charset=utf-8");
                // formData is captured when the helper is called and put in unchanged, with no
                // encoding or null check.
                params.put("FormData", formData);
                return params;
            }
        };
        //This policy will disable retry by Volley
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                0,
                0));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //Normal Get Request
    public static void getJsonWithAuth(final Context context, String url, JSONObject payload, final ResultListener listener) {
        // Same as getJson plus Authorization. payload is handed to JsonObjectRequest as is and may be null.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(0, url,
                payload,
                new Response.Listener<JSONObject>() {

                    // Same success path as getJson; only the headers differ.
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                listener.onError(ev);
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

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                // Because getHeaders() runs at send time, a token saved while this request waits
                // in the queue is the one sent.
                params.put("Authorization", context.getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(context.getResources().getString(R.string.tag_mi_token), context));
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //Normal Get Request
    public static void getJsonWithRetry(final Context context, String url, JSONObject payload, final ResultListener listener, int timeout) {
        // getJsonWithAuth with a DefaultRetryPolicy built from timeout, 1 and 1.0F.
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(0, url,
                payload,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onSuccess(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                listener.onError(ev);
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

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", context.getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(context.getResources().getString(R.string.tag_mi_token), context));
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // Same policy as the other timeout helpers. With timeout 3000, the first attempt may wait
        // 3000 ms and the single retry 6000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeout,
                1,
                1.0F));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //For Post Request
    public static void postJson(final Context context, String url, JSONObject payload, final ResultListener listener) {

        // The leading int is 1 here, versus 0 in the getJson helpers. payload goes to JsonObjectRequest
        // directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, url, payload, new Response.Listener<JSONObject>() {
            // Method 1 is POST. JsonObjectRequest turns payload into body text when it is
            // constructed, so later changes to payload are not sent, and a null payload means no
            // body.
            @Override
            public void onResponse(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                listener.onError(ev);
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
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //For Post Request
    public static void postJsonArray(final Context context, String url, JSONArray payload, final ResultListener listener) {

        // null is passed where the other helpers pass payload, so the JSONArray reaches the
        // request only through getBody().
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, url, null, new Response.Listener<JSONObject>() {
            // The reply is still parsed as a JSONObject, even though the body sent is an array.
            @Override
            public void onResponse(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                listener.onError(ev);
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
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

            // Overriding getBody replaces the empty body that the null argument above would give.
            @Override
            public byte[] getBody() {
                // getBody() runs when Volley sends the request and again for any retry under
                // Volley's default policy, so each attempt serializes payload afresh.
                try {
                    // payload is read when getBody() runs, not when postJsonArray is called, so changes
                    // made to the array before then are included. A null payload throws here, not
                    // at the call site.
                    return payload.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // Unlike putJsonArray, nothing is logged on this path, and the POST goes out
                    // with no body.
                    return null;
                }
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //For Post Request
    public static void postJsonWithRetry(final Context context, String url, JSONObject payload, final ResultListener listener, int timeout) {

        // postJson with the timeout-based DefaultRetryPolicy below.
        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(1, url, payload, new Response.Listener<JSONObject>() {
            // As in postJson, the body text is fixed at construction, so a retried attempt resends
            // the same text.
            @Override
            public void onResponse(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                listener.onError(ev);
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
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

        };
        // With timeout 4000, the first attempt may wait 4000 ms and the retry 8000 ms. The first
        // attempt may already have reached the server, so a retried POST can arrive there twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeout,
                1,
                1.0F));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    // For POST With TenantCode
    public static void postJsonWithTenant(final Context context, String url, JSONObject payload, final ResultListener listener) {

        // A POST carrying TenantCode and no Authorization: the POST counterpart of
        // getJsonWithTenant.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, url, payload, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                listener.onError(ev);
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
                // Reads the same preference key as the other tenant helpers, so all of them send
                // the same stored code.
                params.put("TenantCode", AppController.getPreference(context.getResources().getString(R.string.tag_is_acr_value_tenant), context));
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * PUTs a JSONArray (method 2) with the stored token. The reply must still parse as a JSON
     * object.
     */
    public static void putJsonArray(final Context context, String url, JSONArray payload, final ResultListener listener) {
        // The array is turned into text here, before the request exists. Later changes to payload
        // are not sent, and a null payload throws NullPointerException before anything is queued.
        final String requestBody = payload.toString();

        // null is passed in the body position, and getBody() supplies requestBody instead.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(2, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A PUT reply with an empty body cannot parse as a JSONObject, so it reaches
                // onError as a ParseError instead of here.
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                listener.onError(ev);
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
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

            @Override
            public byte[] getBody() {
                try {
                    // getBody() may run again for a retry; each time it encodes the same captured
                    // text.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // On the encoding failure, which UTF-8 support rules out, VolleyLog.wtf receives
                    // the body and charset name and getBody() returns null.
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * PUTs a JSONObject (method 2) with the stored token. Unlike putJsonArray, JsonObjectRequest
     * itself turns payload into the body, so a null payload means no body rather than an
     * exception.
     */
    public static void putJson(final Context context, String url, JSONObject payload, final ResultListener listener) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(2, url, payload, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                listener.onError(ev);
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
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Combines putJsonArray's body handling with getJsonWithTenant's map. It takes no timeout, and
     * the DefaultRetryPolicy values below are constants.
     */
    public static void putJsonWithTenantRetry(final Context context, String url, JSONObject payload, final ResultListener listener) {
        // The text is captured before construction, so a null payload throws here and nothing is
        // queued.
        final String requestBody = payload.toString();
        // Method 2 is PUT. The null body argument is superseded by getBody() below.
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(2, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                listener.onError(ev);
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
                // Only TenantCode and Content-Type are sent; there is no Authorization entry.
                params.put("TenantCode", AppController.getPreference(context.getResources().getString(R.string.tag_is_acr_value_tenant), context));
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }
        };
        //This policy will disable retry by Volley
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                0,
                0));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * DELETEs (method 3) with the stored token. payload is passed as the body argument, and a null
     * one leaves the request without a body.
     */
    public static void deleteJson(final Context context, String url, JSONObject payload, final ResultListener listener) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(3, url,
                payload,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A DELETE reply that is not a JSON object, an empty one included, ends in
                        // onError with a ParseError rather than here.
                        listener.onSuccess(response);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ev) {
                listener.onError(ev);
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

            /**
             * Passing some request headers
             * */

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", context.getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(context.getResources().getString(R.string.tag_mi_token), context));
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }
}
