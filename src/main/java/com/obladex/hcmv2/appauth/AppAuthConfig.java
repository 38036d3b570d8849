/*
 * Parses the stored identity-server JSON into a client id, a scope and three URIs, turning missing
 * or empty values into null. getInstance caches one instance for the app, so its values are fixed
 * at the first call.
 */
package com.obladex.hcmv2.appauth;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;

import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The identity server settings of the company, read from the JSON stored under
 * tag_is_auth_config at company set-up (client_id, redirect_uri, authorization_scope,
 * discovery_uri, end_session_uri).
 */
public class AppAuthConfig {

    /**
     * Set on the first getInstance call and never replaced; a later change to the stored config is
     * seen only by a directly constructed instance.
     */
    private static AppAuthConfig sInstance;

    private JSONObject configJson;
    private String clientId;
    private String scope;
    private Uri redirectUri;
    private Uri discoveryUri;
    private Uri endSessionRedirectUri;

    public static AppAuthConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppAuthConfig(context.getApplicationContext());
        }
        return sInstance;
    }

    public AppAuthConfig(Context context) {
        try {
            configJson = new JSONObject(AppController.getPreference(
                    context.getResources().getString(R.string.tag_is_auth_config), context));
        } catch (JSONException e) {
            // Stored text that is not valid JSON leaves an empty object, so every getter then
            // returns null.
            configJson = new JSONObject();
        }
        clientId = getOptionalString("client_id");
        scope = getOptionalString("authorization_scope");
        redirectUri = getOptionalUri("redirect_uri");
        discoveryUri = getOptionalUri("discovery_uri");
        endSessionRedirectUri = getOptionalUri("end_session_uri");
    }

    /** The configured client id, or null when none is set (the client is then registered). */
    public String getClientId() {
        return clientId;
    }

    public String getScope() {
        return scope;
    }

    public Uri getRedirectUri() {
        return redirectUri;
    }

    public Uri getDiscoveryUri() {
        return discoveryUri;
    }

    /** Where the identity server returns after ending the session. */
    public Uri l() {
        return endSessionRedirectUri;
    }

    /**
     * The stored config names no user-info endpoint, so this is null and the discovery
     * document's endpoint is used.
     */
    public Uri getUserInfoEndpointUri() {
        return null;
    }

    public ConnectionBuilder getConnectionBuilder() {
        // Always the AppAuth default builder; no custom connection handling is set here.
        return DefaultConnectionBuilder.INSTANCE;
    }

    private String getOptionalString(String key) {
        String value = configJson.optString(key, null);
        // Empty text counts as unset: {"client_id":""} gives null, as a missing key does.
        return TextUtils.isEmpty(value) ? null : value;
    }

    private Uri getOptionalUri(String key) {
        String value = getOptionalString(key);
        // Uri.parse does not validate, so any non-empty text becomes a Uri.
        return value == null ? null : Uri.parse(value);
    }
}
