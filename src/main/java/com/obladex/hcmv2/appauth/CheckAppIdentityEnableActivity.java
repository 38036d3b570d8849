/*
 * Rechecks, when this activity comes back after the app left the foreground, whether the signed-in
 * user is still active and whether the company has switched to identity-server sign-in. onStop
 * calls isAppInBackground, which leaves identityCheckPending true when the app's package is not
 * found in the foreground. onResume then refreshes tokens if identity sign-in is enabled and calls
 * checkUserStatus, which goes on to checkIdentityServer. Either check can end by clearing stored
 * login data, resetting the AuthState and opening LoginActivity. The keys, the IV and the
 * identity-enable URL come Base64-encoded from the native library.
 */
package com.obladex.hcmv2.appauth;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.LoginActivity;
import com.obladex.hcmv2.R;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CryptoHelper;
import com.obladex.hcmv2.utils.CustomToast;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppIdentityEnableActivity extends AppCompatActivity {

    private AppController appController;
    // stays true when the app was left in the background, so the next resume rechecks the user
    private Boolean identityCheckPending = Boolean.FALSE;
    static {
        // Loading in a static block makes the native getters usable on any instance; a missing
        // library throws UnsatisfiedLinkError when the class is first initialized.
        System.loadLibrary("native-lib");
    }

    /**
     * Returns a Base64 string, which encryptValue decodes before deriving the key.
     */
    public native String getEnKey();

    /**
     * Returns a Base64 string, which encryptValue decodes and uses directly as the IV.
     */
    public native String getIvKey();

    //url for identity enable call
    public native String getIdentityEnableUrl();

    /**
     * Signs the user out locally: it writes "-999" to the logged-in key, empties the login
     * response and blanks a stored user_id. With identity sign-in on, the AuthState is replaced by
     * one holding only the service configuration and the last registration response, so the tokens
     * are dropped but the client registration survives for the next sign-in.
     */
    private void redirectToLogin() {
        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_user_logged), "-999", getApplicationContext());
        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_login_response), "", getApplicationContext());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        if (!TextUtils.isEmpty(sp.getString("user_id", ""))) {
            sp.edit().putString("user_id", "").apply();
        }
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            AuthState currentState = AppController.identityManager.getAuthState();
            AuthState newState = new AuthState(currentState.getAuthorizationServiceConfiguration());
            if (currentState.getLastRegistrationResponse() != null)
                newState.update(currentState.getLastRegistrationResponse());
            AppController.identityManager.setAuthState(newState);
        }
        finish();
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // To clean up all activities
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returns "" if any step fails, so callers get an empty string rather than an exception. The
     * decoded key is passed through deriveKey with length 31 before use.
     */
    private String encryptValue(String strval) {
        // This initial value is what the method returns if any step below throws.
        String encryptedData = "";
        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            String tempSkey = CryptoHelper.deriveKey(new String(Base64.decode(getEnKey().getBytes(),
                    Base64.DEFAULT)), 31);
            String tempIv = new String(Base64.decode(getIvKey().getBytes(), Base64.DEFAULT));
            encryptedData = cryptoHelper.encrypt(strval, tempSkey, tempIv);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    /**
     * Its main output is identityCheckPending. The flag ends false when the app's package is found
     * in the foreground or a lookup throws, and stays true otherwise. The returned boolean is true
     * unless the package is found in the foreground.
     */
    private boolean isAppInBackground(final Context context) {
        boolean isInBackground = true;
        identityCheckPending = true;
        // On API 20 and below, only the first entry of the running-process list is compared to
        // this package name. An empty or null list throws and lands in the catch, which clears the
        // flag.
        if (Build.VERSION.SDK_INT <= 20) {//before 21
            ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            identityCheckPending = true;
            try {
                if (runningProcesses.get(0).processName
                        .equalsIgnoreCase(this.getPackageName())) {
                    identityCheckPending = false;
                    isInBackground = false;
                }

            } catch (Exception ex) {
                identityCheckPending = false;
                return isInBackground;
            }
        } else {//21 and above
            // On API 21 and above, any process with IMPORTANCE_FOREGROUND whose pkgList contains
            // this package counts as foreground. Repeated matches set the same values again.
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                // A null list returns true with identityCheckPending still true, so the next
                // onResume runs the checks.
                if (runningProcesses == null) {
                    return isInBackground;
                }
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                identityCheckPending = true;
                                isInBackground = false;
                                identityCheckPending = false;
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                identityCheckPending = false;
                return isInBackground;
            }
        }
        return isInBackground;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The controller reference is taken only when identity sign-in is enabled, so it stays
        // null otherwise.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getApplication();
        }
    }

    /**
     * The decoded base URL is joined directly to the URI-encoded company code, then
     * "&api-version=2.0" is appended. The base must therefore already end with the parameter the
     * code fills. The stored plain code is sent encrypted, as SplashActivity sends it; if
     * encryption fails, an empty code is sent.
     */
    void checkIdentityServer() {
        String companycode = AppController.getPreference(getResources().getString(R.string.tag_is_code_company), CheckAppIdentityEnableActivity.this);
        String companycodeenc = encryptValue(companycode);
        ApiRequests.getJson(CheckAppIdentityEnableActivity.this,
                new String(Base64.decode(getIdentityEnableUrl().getBytes(), Base64.DEFAULT)) + Uri.encode(companycodeenc) + "&api-version=2.0",
                null, new ResultListener() {
                    @Override
                    public void onSuccess(Object json) {
                        // Stays false when IdentityEnabled is absent or JSON null, so only an
                        // explicit true triggers the switch.
                        boolean idenable = false;
                        try {
                            JSONObject jsonobjA = (JSONObject) json;
                            if (!jsonobjA.isNull("IdentityEnabled")) {
                                idenable = jsonobjA.getBoolean("IdentityEnabled");
                            }
                            if (idenable) {
                                // The reset runs only when the local preference is not yet "true".
                                // Once it is set, later responses change nothing, and a false from
                                // the server never clears the preference here.
                                if (!AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                    // Besides the logged-in key used by redirectToLogin, the
                                    // valid-company and custom-logo keys also get "-999", and the
                                    // login response is emptied.
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_user_logged), "-999", getApplicationContext());
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_valid_company), "-999", getApplicationContext());
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_custom_logo_path), "-999", getApplicationContext());
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_login_response), "", getApplicationContext());
                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    // The separate "user_id" preferences file is cleared only when
                                    // the default preferences held a non-empty user_id.
                                    if (!TextUtils.isEmpty(sp.getString("user_id", ""))) {
                                        sp.edit().putString("user_id", "").apply();
                                        SharedPreferences prfs = getSharedPreferences("user_id", MODE_PRIVATE);
                                        // commit writes synchronously, so the data is cleared
                                        // before LoginActivity opens.
                                        prfs.edit().clear().commit();
                                    }
                                    if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                                        AuthState currentState = AppController.identityManager.getAuthState();
                                        AuthState newState = new AuthState(currentState.getAuthorizationServiceConfiguration());
                                        if (currentState.getLastRegistrationResponse() != null)
                                            newState.update(currentState.getLastRegistrationResponse());
                                        AppController.identityManager.setAuthState(newState);
                                    }
                                    // Written before LoginActivity opens, so it signs in through the
                                    // identity server and later checks do not repeat this reset.
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), "true", getApplicationContext());
                                    finish();
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);

                                    // To clean up all activities
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body or a non-boolean IdentityEnabled is only logged,
                            // and the activity stays as it is.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Object err) {
                        // The cast assumes every error passed here is a VolleyError; any other type throws
                        // ClassCastException.
                        VolleyError error = (VolleyError) err;
                        String errorMsg = "";
                        // Only a 403 response with a body is parsed for its "Message" field. If
                        // the body is not JSON or lacks that field, the error is logged and
                        // errorMsg keeps the raw body text.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            if (error.networkResponse.statusCode == 403) {
                                JSONObject jObj = null;
                                try {
                                    errorMsg = new String(error.networkResponse.data);
                                    jObj = new JSONObject(errorMsg);
                                    errorMsg = jObj.getString("Message");
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                }

                            }
                        }
                        // Only NetworkError errors show the internet warning; other errors show nothing.
                        if (error instanceof NetworkError) {
                            new CustomToast(CheckAppIdentityEnableActivity.this, CheckAppIdentityEnableActivity.this.getResources().getString(R.string.msg_internet_error), "w");
                        }
                        err.toString();
                    }
                });
    }

    /**
     * Asks the backend whether the current user is active. An inactive user is signed out through
     * redirectToLogin. An active user, or any request error, continues to checkIdentityServer,
     * after a token refresh when identity sign-in is enabled.
     */
    void checkUserStatus() {
        // A base URL of ten characters or fewer skips the whole check, and no request is sent.
        if (AppController.getWserviceBaseUrl(getApplicationContext()).length() <= 10) {
            return;
        }
        String urlget = AppController.getWserviceBaseUrl(CheckAppIdentityEnableActivity.this) + getResources().getString(R.string.ser_get_current_user_status);

        ApiRequests.getJsonWithAuth(CheckAppIdentityEnableActivity.this, urlget, null, new ResultListener() {
            @Override
            public void onSuccess(Object jsonobj) {
                JSONObject jsobj = (JSONObject) jsonobj;
                boolean isactive = false;
                try {
                    // getBoolean throws when IsActive is missing or not boolean; the catch below
                    // then ends the check without redirecting or calling checkIdentityServer.
                    isactive = jsobj.getBoolean("IsActive");
                    if (isactive == false) {
                        redirectToLogin();
                    } else {
                        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                            final AuthState m_authState;
                            m_authState = AppController.identityManager.getAuthState();
                            // AppAuth refreshes the access token only when it has expired or is
                            // about to, then calls execute with the current tokens or with an
                            // exception.
                            m_authState.performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                                @Override
                                public void execute(String accessToken, String refreshToken, AuthorizationException ex) {
                                    if (ex != null) {
                                        // INVALID_GRANT means the token endpoint rejected the
                                        // refresh token, so the user is signed out. Any other
                                        // failure shows a toast and stops before
                                        // checkIdentityServer.
                                        if (ex.code == AuthorizationException.TokenRequestErrors.INVALID_GRANT.code) {
                                            redirectToLogin();
                                        } else {
                                            new CustomToast(CheckAppIdentityEnableActivity.this, CheckAppIdentityEnableActivity.this.getResources().getString(R.string.token_refresh_failed), "e");
                                        }
                                        return;
                                    }
                                    // The encrypted preference is rewritten only when the access
                                    // token changed, so an unchanged token causes no write.
                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CheckAppIdentityEnableActivity.this).equals(accessToken)) {
                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                    }
                                    checkIdentityServer();
                                }
                            });
                        } else {
                            checkIdentityServer();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object err) {
                // Uses the same cast and 403 parsing as the error handler in checkIdentityServer.
                VolleyError error = (VolleyError) err;
                String errorMsg = "";
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    if (error.networkResponse.statusCode == 403) {
                        JSONObject jObj = null;
                        try {
                            errorMsg = new String(error.networkResponse.data);
                            jObj = new JSONObject(errorMsg);
                            errorMsg = jObj.getString("Message");
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }

                    }
                }
                // Unlike in checkIdentityServer, an error here does not end the flow: after the
                // optional toast, it goes on exactly as for an active user.
                if (error instanceof NetworkError) {
                    new CustomToast(CheckAppIdentityEnableActivity.this, CheckAppIdentityEnableActivity.this.getResources().getString(R.string.msg_internet_error), "w");
                }
                err.toString();
                if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                    final AuthState m_authState;
                    m_authState = AppController.identityManager.getAuthState();
                    m_authState.performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                        @Override
                        public void execute(String accessToken, String refreshToken, AuthorizationException ex) {
                            if (ex != null) {
                                if (ex.code == AuthorizationException.TokenRequestErrors.INVALID_GRANT.code) {
                                    redirectToLogin();
                                } else {
                                    new CustomToast(CheckAppIdentityEnableActivity.this, CheckAppIdentityEnableActivity.this.getResources().getString(R.string.token_refresh_failed), "e");
                                }
                                return;
                            }
                            if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CheckAppIdentityEnableActivity.this).equals(accessToken)) {
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                            }
                            checkIdentityServer();
                        }
                    });
                } else {
                    checkIdentityServer();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag starts false, so the first resume after creation does nothing. It is true only
        // after onStop did not find the app in the foreground.
        if (identityCheckPending) {
            if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
                final AuthState m_authState;
                m_authState = AppController.identityManager.getAuthState();
                // checkUserStatus runs only from this callback, after the refresh has finished. On
                // INVALID_GRANT the user is signed out and the status check is skipped.
                m_authState.performActionWithFreshTokens(AppController.authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String refreshToken, AuthorizationException ex) {
                        if (ex != null) {
                            if (ex.code == AuthorizationException.TokenRequestErrors.INVALID_GRANT.code) {
                                redirectToLogin();
                            } else {
                                new CustomToast(CheckAppIdentityEnableActivity.this, CheckAppIdentityEnableActivity.this.getResources().getString(R.string.token_refresh_failed), "e");
                            }
                            return;
                        }
                        if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), CheckAppIdentityEnableActivity.this).equals(accessToken)) {
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                        }
                        checkUserStatus();
                    }
                });
            } else {
                checkUserStatus();
            }
        }
        // The flag is cleared right away rather than when the asynchronous checks finish, so only
        // another onStop can set it again.
        identityCheckPending = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Called only for its effect on identityCheckPending; the returned boolean is not used.
        isAppInBackground(CheckAppIdentityEnableActivity.this);
    }
}
