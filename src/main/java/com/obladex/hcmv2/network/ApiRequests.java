package com.obladex.hcmv2.network;

import android.content.Context;

import c.a.a.d_2;
import c.a.a.h_2;
import c.a.a.j_2;
import c.a.a.k;
import c.a.a.l;
import c.a.a.n;
import c.a.a.q;
import c.a.a.r;
import c.a.a.s;
import c.a.a.u.i_2;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that each build one request, attach the listener and queue it through
 * AppController. Every call creates fresh anonymous classes, and nothing is shared or cached
 * between calls. Each method returns at once, and results arrive only through the listener.
 */
public class ApiRequests {


    //For Get Request
    public static void getJson(final Context context, String url, JSONObject payload, final ResultListener listener) {

        // Unlike most helpers here, the map from t() has no Authorization entry. context is
        // captured but never used in this method.
        i_2 jsonObjectRequest = new i_2(0, url, payload, new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                // listener is first dereferenced here, when a response arrives, not when getJson
                // is called. A null listener therefore fails late rather than at the call site.
                listener.onSuccess(response);
            }
        }, new n.a_2() {

            @Override
            public void a(s ev) {
                // The listener is told before the instanceof chain runs, and the chain changes
                // nothing the caller sees.
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

                } else if (ev instanceof q) {

                } else if (ev instanceof c.a.a.a_2) {

                } else if (ev instanceof k) {

                } else if (ev instanceof j_2) {

                } else if (ev instanceof r) {

                }
            }


        }) {
            // A new map is built on every call, so one request's entries never leak into another.
            @Override
            public Map<String, String> t() {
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

        // Same as getJson but adds TenantCode, and still has no Authorization entry.
        i_2 jsonObjectRequest = new i_2(0, url, payload, new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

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
                // The tenant value is read from preferences when t() runs, not when the request is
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

        // c.a.a.u.h_2 is written in full because the simple name h_2 is imported from c.a.a for
        // the error checks.
        c.a.a.u.h_2 jsonObjectRequest = new c.a.a.u.h_2(url, new n.b_2<JSONArray>() {
            @Override
            public void a(JSONArray response) {
                listener.onSuccess(response);
            }
        }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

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
                // The value is auth_join_key, one space, then the stored token. If getPreference
                // returns null, Java string concatenation makes the value end in "null".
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

        // Uses the i_2 constructor without the leading int, with null as its second argument. The
        // map adds PerStr beside Authorization.
        i_2 jsonObjectRequest = new i_2(url, null, new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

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
                params.put("Content-Type", "application/json; charset=utf-8");
                // Like the token, PerStr is read each time t() runs, so a changed preference is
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

        // Same entries as getJsonArrayWithPermission; it differs only by the d_2 set through N
        // below.
        l<JSONArray> jsonObjectRequest = new c.a.a.u.h_2(url, new n.b_2<JSONArray>() {
            @Override
            public void a(JSONArray response) {
                listener.onSuccess(response);
            }
        }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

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
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("PerStr", AppController.getPreference(context.getResources().getString(R.string.tag_permission_str), context));
                return params;
            }
        };

        // timeout is passed through unchecked, so zero or negative values reach d_2 as given. The
        // other two arguments are always 1 and 1.0F. N is called before queuing, so the request
        // enters the queue with this d_2 already set.
        jsonObjectRequest.N(new d_2(timeout,
                1,
                1.0F));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //For Get Request
    public static void getJsonArrayWithPermission(final Context context, String url, final ResultListener listener) {

        // Same map as getJsonArrayWithPermissionRetry, without the N call.
        c.a.a.u.h_2 jsonObjectRequest = new c.a.a.u.h_2(url, new n.b_2<JSONArray>() {
            @Override
            public void a(JSONArray response) {
                listener.onSuccess(response);
            }
        }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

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
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("PerStr", AppController.getPreference(context.getResources().getString(R.string.tag_permission_str), context));
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //For Get Request
    public static void getJsonArrayWithRetry(final Context context, String url, final ResultListener listener, int timeout) {

        // Authorization and Content-Type only, with no PerStr. timeout is handled as in
        // getJsonArrayWithPermissionRetry.
        l<JSONArray> jsonObjectRequest = new c.a.a.u.h_2(url, new n.b_2<JSONArray>() {
            @Override
            public void a(JSONArray response) {
                listener.onSuccess(response);
            }
        }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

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
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };

        jsonObjectRequest.N(new d_2(timeout,
                1,
                1.0F));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //For Get Request
    public static void getJsonWithFormData(final Context context, String url, JSONObject jsonObject, String formData, final ResultListener listener) {

        // formData travels as a FormData map entry, not inside the JSON body.
        final l<JSONObject> jsonObjectRequest = new i_2(0, url, jsonObject, new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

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
                params.put("Content-Type", "application/json; charset=utf-8");
                // formData is stored unchanged. A null formData becomes a null value, which
                // HashMap accepts.
                params.put("FormData", formData);
                return params;
            }
        };
        //This policy will disable retry by Volley
        jsonObjectRequest.N(new d_2(
                2500,
                0,
                0));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //Normal Get Request
    public static void getJsonWithAuth(final Context context, String url, JSONObject payload, final ResultListener listener) {
        // Same as getJson plus Authorization. payload is handed to i_2 as is and may be null.
        i_2 jsonObjectRequest = new i_2(0, url,
                payload,
                new n.b_2<JSONObject>() {

                    @Override
                    public void a(JSONObject response) {
                        listener.onSuccess(response);
                    }
                }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

                } else if (ev instanceof q) {

                } else if (ev instanceof c.a.a.a_2) {

                } else if (ev instanceof k) {

                } else if (ev instanceof j_2) {

                } else if (ev instanceof r) {

                }
            }


        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> t() {
                HashMap<String, String> params = new HashMap<String, String>();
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
        // getJsonWithAuth with a d_2 built from timeout, 1 and 1.0F.
        l<JSONObject> jsonObjectRequest = new i_2(0, url,
                payload,
                new n.b_2<JSONObject>() {

                    @Override
                    public void a(JSONObject response) {
                        listener.onSuccess(response);
                    }
                }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

                } else if (ev instanceof q) {

                } else if (ev instanceof c.a.a.a_2) {

                } else if (ev instanceof k) {

                } else if (ev instanceof j_2) {

                } else if (ev instanceof r) {

                }
            }


        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> t() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", context.getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(context.getResources().getString(R.string.tag_mi_token), context));
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        jsonObjectRequest.N(new d_2(timeout,
                1,
                1.0F));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //For Post Request
    public static void postJson(final Context context, String url, JSONObject payload, final ResultListener listener) {

        // The leading int is 1 here, versus 0 in the getJson helpers. payload goes to i_2
        // directly.
        i_2 jsonObjectRequest = new i_2(1, url, payload, new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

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
        // request only through p().
        i_2 jsonObjectRequest = new i_2(1, url, null, new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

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
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

            @Override
            public byte[] p() {
                try {
                    // payload is read when p() runs, not when postJsonArray is called, so changes
                    // made to the array before then are included. A null payload throws here, not
                    // at the call site.
                    return payload.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // Not reached in practice, because every Java platform must support UTF-8.
                    return null;
                }
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    //For Post Request
    public static void postJsonWithRetry(final Context context, String url, JSONObject payload, final ResultListener listener, int timeout) {

        // postJson with the timeout-based d_2 below.
        l<JSONObject> jsonObjectRequest = new i_2(1, url, payload, new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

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
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

        };
        jsonObjectRequest.N(new d_2(timeout,
                1,
                1.0F));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    // For POST With TenantCode
    public static void postJsonWithTenant(final Context context, String url, JSONObject payload, final ResultListener listener) {

        // TenantCode instead of Authorization, as in getJsonWithTenant.
        i_2 jsonObjectRequest = new i_2(1, url, payload, new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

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
                params.put("TenantCode", AppController.getPreference(context.getResources().getString(R.string.tag_is_acr_value_tenant), context));
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The body text is fixed once, here, so later changes to payload are not sent. A null payload
     * throws before anything is queued.
     */
    public static void putJsonArray(final Context context, String url, JSONArray payload, final ResultListener listener) {
        final String requestBody = payload.toString();

        // null is passed in the body position, and p() supplies requestBody instead.
        i_2 jsonObjectRequest = new i_2(2, url, null, new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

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
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

            @Override
            public byte[] p() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // On the encoding failure, which UTF-8 support rules out, c.a.a.t.f receives
                    // the body and charset name and p() returns null.
                    c.a.a.t.f(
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
     * Same entries as postJson, with leading int 2.
     */
    public static void putJson(final Context context, String url, JSONObject payload, final ResultListener listener) {

        i_2 jsonObjectRequest = new i_2(2, url, payload, new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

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
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Combines putJsonArray's body handling with getJsonWithTenant's map. It takes no timeout, and
     * the d_2 values below are constants.
     */
    public static void putJsonWithTenantRetry(final Context context, String url, JSONObject payload, final ResultListener listener) {
        // Runs before the request exists, so a null payload fails with nothing queued.
        final String requestBody = payload.toString();
        final l<JSONObject> jsonObjectRequest = new i_2(2, url, null, new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                listener.onSuccess(response);
            }
        }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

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
                params.put("TenantCode", AppController.getPreference(context.getResources().getString(R.string.tag_is_acr_value_tenant), context));
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }

            @Override
            public byte[] p() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    c.a.a.t.f(
                            "Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }
        };
        //This policy will disable retry by Volley
        jsonObjectRequest.N(new d_2(
                2500,
                0,
                0));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Leading int 3. payload is passed in the body position, as in the getJson helpers, and may be
     * null.
     */
    public static void deleteJson(final Context context, String url, JSONObject payload, final ResultListener listener) {

        i_2 jsonObjectRequest = new i_2(3, url,
                payload,
                new n.b_2<JSONObject>() {

                    @Override
                    public void a(JSONObject response) {
                        listener.onSuccess(response);

                    }
                }, new n.a_2() {

            @Override
            public void a(s ev) {
                listener.onError(ev);
                // Error types are told apart but get no special handling
                if (ev instanceof h_2) {

                } else if (ev instanceof q) {

                } else if (ev instanceof c.a.a.a_2) {

                } else if (ev instanceof k) {

                } else if (ev instanceof j_2) {

                } else if (ev instanceof r) {

                }
            }


        }) {

            /**
             * Passing some request headers
             * */

            @Override
            public Map<String, String> t() {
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
