/*
 * Holds process-wide state for the app. On start it records itself as the single instance and
 * builds the AppAuth state manager and authorization service. It builds one Volley queue when
 * first needed, and every request added here shares it. Settings are plain strings in the default
 * SharedPreferences, read through getPreference; because a missing key yields the "-999" marker,
 * the URL helpers never get null. clearAppCache erases those settings and then the entries under
 * the app's data folder, with deleteDir removing each one depth first.
 */
package com.obladex.hcmv2.controller;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.appauth.AppAuthConfig;
import com.obladex.hcmv2.appauth.AuthStateManager;

import net.openid.appauth.AuthorizationService;

import java.io.File;

/**
 * The Application: keeps the app's settings in the default SharedPreferences, holds the one
 * Volley request queue, and makes the AppAuth objects (identityManager, authService) at start-up.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /** Value read for a key that was never stored. */
    private static final String UNSET = "-999";

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    public static AuthStateManager identityManager;

    /** Not final: LoginActivity disposes it and puts a new one in its place. */
    public static AuthorizationService authService;

    /** Set by LoginActivity when the company uses the identity server. */
    public AppAuthConfig authConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        // mInstance is set first, so getInstance returns this object to any code that runs after
        // start-up. Before onCreate runs, it is null.
        mInstance = this;
        identityManager = new AuthStateManager(this);
        authService = new AuthorizationService(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is made on the first call and reused after that, so every caller shares one
        // queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Stores the value under the key in the default SharedPreferences. Values are kept as given,
     * so getPreference reads back both these and the values SplashActivity writes directly.
     */
    public static void saveEncryptedPreference(String key, String value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the value is stored by the time this returns.
        prefs.edit().putString(key, value).commit();
    }

    /**
     * The stored value of the key, or "-999" when the key was never stored. Never null.
     */
    public static String getPreference(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString(key, UNSET);
        // Any null read is also mapped to "-999", so callers always get a string.
        return value == null ? UNSET : value;
    }

    /**
     * The stored web service base URL followed by "/", so that service paths join directly.
     * Unset, it reads "-999/".
     */
    public static String getWserviceBaseUrl(Context context) {
        // For example, a stored value "base" gives "base/", and an unset key gives "-999/".
        return getPreference(context.getResources().getString(R.string.tag_wservice_base_url), context) + "/";
    }

    /**
     * The stored image base URL followed by "/"; callers append the image path and the schema code.
     */
    public static String getImageBaseUrl(Context context) {
        return getPreference(context.getResources().getString(R.string.tag_image_base_url), context) + "/";
    }

    /**
     * Clears the stored settings and deletes the app's files (cache, preferences, databases), all
     * but the native libraries, so that the next start begins from company set-up.
     */
    public static void clearAppCache(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        // The parent of the cache folder is the app's data folder, so every entry in it except lib
        // is handed to deleteDir.
        File appDir = new File(context.getCacheDir().getParent());
        String[] children = appDir.list();
        // list returns null when the folder cannot be read, and then nothing is deleted.
        if (children == null) {
            return;
        }
        for (String child : children) {
            if (!child.equals("lib")) {
                deleteDir(new File(appDir, child));
            }
        }
    }

    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    // Children are removed first because delete only removes an empty folder. The
                    // first child that fails stops the walk and returns false, and the remaining
                    // entries stay.
                    if (!deleteDir(new File(dir, child))) {
                        return false;
                    }
                }
            }
        }
        // A plain file skips the loop and is deleted here. A null argument gives false.
        return dir != null && dir.delete();
    }
}
