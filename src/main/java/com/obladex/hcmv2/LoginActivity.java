/*
 * Drives the sign-in screen. Stored company preferences choose the mode: a username and password
 * form with Google and Azure AD buttons, a SAML activity, or an OpenID Connect flow run through
 * AppAuth in a browser tab. Every route ends in a Volley account lookup against the backend; on
 * success it stores the login response and opens DashboardActivity. The identity-server route must
 * run checkAuthState, exchangeTokens, startAuthFlow, buildAuthRequest and buildCustomTab before
 * the login button can open the tab, and then continues through onActivityResult,
 * handleAuthResponse, fetchUserProfile and loginWithUsername. Shared state includes userEmail,
 * progressDialog, the static busy flag that guards interactive Azure prompts, and the latch and
 * atomic references filled during setup.
 */
package com.obladex.hcmv2;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import androidx.browser.customtabs.CustomTabsIntent;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obladex.hcmv2.appauth.AppAuthConfig;
import com.obladex.hcmv2.appauth.AuthStateManager;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CryptoHelper;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;
import com.obladex.hcmv2.v2.ResetPasswordActivity;
import com.microsoft.aad.adal.ADALError;
import com.microsoft.aad.adal.PromptBehavior;
import com.microsoft.aad.adal.Logger;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationException;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.Telemetry;
import com.microsoft.aad.adal.IDispatcher;
import com.squareup.picasso.Picasso;

import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.NoSuchPaddingException;

import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.browser.VersionedBrowserMatcher;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.RegistrationRequest;
import net.openid.appauth.RegistrationResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the three buttons. It is also the connection-failure listener
 * that enableAutoManage requires for the Google API client.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    EditText usernameField, passwordField;
    Button loginButton, googleSignInButton, azureSignInButton;
    ImageView logoView ;
    TextView versionView,resetPasswordView ;

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Every Volley request in this class is queued through AppController under this one tag.
     */
    String requestTag = "json_obj_req";
    /**
     * Holds the identity sent to the backend. The Google, SAML and Azure paths store it encrypted
     * by encryptValue, while fetchUserProfile stores the plain preferred_username claim.
     */
    String userEmail = "";

    /**
     * Main-looper handler created in initViews. Message 1 starts an interactive Azure prompt with
     * PromptBehavior.Auto and message 2 starts one with PromptBehavior.Always.
     */
    private Handler handler;

    /**
     * Field initialisers run during construction, after the static block has loaded native-lib, so
     * the native getter can be called here. Its Base64 text is decoded with flag 0, which is
     * Base64.DEFAULT.
     */
    public final String azureClientId = new String(Base64.decode(getAzureClientId().getBytes(), 0));
    /**
     * Shared by every request path: it is shown before a request or result handling starts, and
     * the callbacks dismiss and null it, guarded by isFinishing and isShowing checks.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Decoded native value used as the SharedPreferences key. The Azure user id is stored under it
     * after an interactive sign-in and read back in initViews.
     */
    private final String azureUserId = new String(Base64.decode(getAzureUserId().getBytes(), 0));
    GoogleApiClient googleApiClient;

    /**
     * ADAL context built in initViews against the common authority. azureAdSignIn replaces it with
     * one of its own.
     */
    private AuthenticationContext authContext;
    /**
     * Last usable ADAL result, written by both ADAL callbacks before they start the lookup.
     */
    private AuthenticationResult authResult;

    private AppController appController;
    /**
     * AppAuth state holder taken from AppController.identityManager. It is set in onCreate only
     * when the identity-server preference is "true".
     */
    private AuthStateManager authHelper;
    private AppAuthConfig appAuthConfig;
    private AuthorizationResponse authorizationResponse;
    /**
     * Holds the OAuth client id: exchangeTokens fills it, and buildAuthRequest passes it to
     * AuthorizationRequest.Builder as the client id.
     */
    private final AtomicReference<String> refreshTokenRef = new AtomicReference<>();
    /**
     * Built authorization request. initAppAuthService clears it, and buildAuthRequest refills it
     * before buildCustomTab and openCustomTab read it.
     */
    private final AtomicReference<AuthorizationRequest> authRequestRef = new AtomicReference<>();
    /**
     * Custom tab intent that buildCustomTab builds and openCustomTab hands to AppAuth.
     * initAppAuthService resets it to null.
     */
    private final AtomicReference<CustomTabsIntent>
            customTabIntentRef = new AtomicReference<>();
    /**
     * Only ever set to null, in fetchUserProfile, when a fresh-token action fails.
     */
    private final AtomicReference<JSONObject> userInfoRef = new AtomicReference<>();
    /**
     * Starts at count 1 and reaches 0 only in buildCustomTab. openCustomTab does nothing while the
     * count is still 1, so the login button is inert until the custom tab intent exists.
     */
    private CountDownLatch signalLatch = new CountDownLatch(1);

    /**
     * Static, so it spans activity instances. handleMessage starts an interactive acquire only
     * when it flips this from false to true, and createAdalCallback sets it back to false.
     * Messages that arrive in between are dropped.
     */
    private static AtomicBoolean busy = new AtomicBoolean();


    static {
        // Must run before any instance exists, because the field initialisers call native getters
        // from this library.
        System.loadLibrary("native-lib");
        // Telemetry dispatcher that only formats each event entry
        Telemetry.getInstance().registerDispatcher(new IDispatcher() {

            @Override
            public void dispatchEvent(Map<String, String> tags) {
                for (Map.Entry<String, String> pair : tags.entrySet()) {
                    String line = pair.getKey() + ": " + pair.getValue();
                }
            }


        }, true);
        new Random();
    }

    public LoginActivity() {
        net.openid.appauth.browser.AnyBrowserMatcher browserMatcher = net.openid.appauth.browser.AnyBrowserMatcher.INSTANCE;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before the identity-server block below, because checkAuthState
        // enables loginButton, which initViews looks up.
        setContentView(R.layout.activity_login);
        initViews();

        GoogleSignInOptions googleSignInOptions = null;
        // Requests the email scope because handleGoogleSignInResult reads the account email.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        googleSignInOptions = builder.build();

        GoogleApiClient.Builder googleApiClientBuilder =
                new GoogleApiClient.Builder(this);
        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle and reports failures to onConnectionFailed.
        googleApiClientBuilder.enableAutoManage(this, this);
        googleApiClientBuilder.addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, googleSignInOptions);
        googleApiClient = googleApiClientBuilder.build();

        // In identity-server mode, a new AppAuthConfig replaces the one on the application object.
        // checkAuthState then reuses the stored service configuration or starts discovery.
        if (AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext()).equalsIgnoreCase("true")) {
            appController = (AppController) getApplication();
            authHelper = AppController.identityManager;
            appController.authConfig = null;
            appAuthConfig = new AppAuthConfig(this);
            appController.authConfig = appAuthConfig;
            checkAuthState();
        }

    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }

    /**
     * Binds the views, shows the app version and hides inputs for the active login mode. It also
     * loads an optional company logo, wires the click listeners and prepares ADAL: the context,
     * the prompt handler and a silent token attempt for a remembered user.
     */
    void initViews() {

        usernameField = ((EditText) findViewById(R.id.etxtUsername));
        passwordField = ((EditText) findViewById(R.id.etxtPassword));
        versionView = ((TextView) findViewById(R.id.versionName));
        loginButton = ((Button) findViewById(R.id.btnLogin));
        googleSignInButton = ((Button) findViewById(R.id.btnGplusSignin));
        azureSignInButton = ((Button) findViewById(R.id.btnAzureSign));
        resetPasswordView = ((TextView) findViewById(R.id.textResetPass));
        // Looks up this app's own package. If NameNotFoundException is caught, the version text is
        // simply left unset.
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionView.setText(getResources().getString(R.string.app_version_name) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Identity-server mode keeps only the login button and disables it until checkAuthState
        // has a service configuration. SAML mode keeps the button enabled with a different label.
        // In any other mode all inputs stay visible.
        if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext())
                .equalsIgnoreCase("true")){
            loginButton.setEnabled(false);
            usernameField.setVisibility(View.GONE);
            passwordField.setVisibility(View.GONE);
            googleSignInButton.setVisibility(View.GONE);
            azureSignInButton.setVisibility(View.GONE);
        }else if(AppController.getPreference(getResources().getString(R.string.tag_is_saml_enable_company), getApplicationContext())
                .equalsIgnoreCase("true")){
            loginButton.setText(getResources().getString(R.string.lbl_auth_login));
            usernameField.setVisibility(View.GONE);
            passwordField.setVisibility(View.GONE);
            googleSignInButton.setVisibility(View.GONE);
            azureSignInButton.setVisibility(View.GONE);
        }
        logoView = ((ImageView) findViewById(R.id.imgCompanyLogo));

        // The logo is loaded only when the preference is neither "-999", null nor empty. The
        // bundled drawable is shown while loading and on failure.
        if(AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path),getApplicationContext()).equals("-999")) {

        }else if(AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path),getApplicationContext()) == null){

        }else if(AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path),getApplicationContext()).isEmpty()){

        } else{
            com.squareup.picasso.RequestCreator picasso = Picasso.get().load(AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path),getApplicationContext()));
            picasso.placeholder(R.drawable.img_login_obladex_new);
            picasso.error(R.drawable.img_login_obladex_new);
            picasso.into(logoView);
        }


        //setting onclick listener to button
        loginButton.setOnClickListener(this);
        googleSignInButton.setOnClickListener(this);
        azureSignInButton.setOnClickListener(this);

        // The third argument, false, turns off authority validation for this context;
        // azureAdSignIn builds its own context with validation on.
        authContext = new AuthenticationContext(
                getApplicationContext(), "https://login.microsoftonline.com/common",
                false);

        // Runs on the main looper, so acquireToken, which needs the activity, is always started on
        // the UI thread whichever thread sent the message.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Allows one interactive acquire at a time: when busy is already true, the message
                // is consumed and nothing happens.
                if (busy.compareAndSet(false, true)) {

                    PromptBehavior promptBehavior = null;

                    // Auto lets ADAL reuse cached credentials and prompt only if needed. Always
                    // forces the sign-in UI, which createAdalCallback requests after
                    // AUTH_FAILED_NO_TOKEN.
                    switch (msg.what) {
                        case 1:
                            promptBehavior = PromptBehavior.Auto;
                            // The outcome arrives in the callback from createAdalCallback, which
                            // resets busy when it finishes.
                            authContext
                                    .acquireToken(LoginActivity.this, "https://graph.microsoft.com/", azureClientId, "http://localhost",
                                            promptBehavior,
                                            createAdalCallback());
                            break;
                        case 2:
                            promptBehavior = PromptBehavior.Always;
                            authContext
                                    .acquireToken(LoginActivity.this, "https://graph.microsoft.com/", azureClientId, "http://localhost",
                                            promptBehavior,
                                            createAdalCallback());
                            break;
                    }

                    return;
                }
            }
        };

        // External ADAL logger that only builds a local string from each call.
        Logger.getInstance().setExternalLogger(new Logger.ILogger() {

            @Override
            public void Log(String errorInCode, String resource, String cloudAuthUrl, Logger.LogLevel logLevel,
                          ADALError error) {
                String whatWeSend = resource + " " + cloudAuthUrl;
            }
        });

        // Silently acquire a token for a previously stored Azure user
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An empty default means no Azure user has been stored yet, so no silent attempt is made.
        // Otherwise a silent refresh runs, and its callback falls back to message 1 on failure.
        String userId = prefs.getString(azureUserId, "");
        if (!TextUtils.isEmpty(userId)) {
            authContext.acquireTokenSilentAsync("https://graph.microsoft.com/", azureClientId, userId, createAdalRefreshCallback());
        }

    }

    /**
     * Trims before measuring, so "   " counts as empty. On empty input it also marks the field
     * with an error and returns true.
     */
    boolean isFieldEmpty(EditText editText) {
        String text = editText.getText().toString().trim();
        boolean r = false;
        if (text.length() == 0) {
            r = true;
            editText.setError("can't be empty!");
        }
        return r;
    }



    /**
     * Login request
     **/
    void requestAccountLookup(int callBackInitiator) {

        // callBackInitiator selects the route. Value 1 is the form login, which sends its own POST
        // inside case 1. Value 2 (Google, SAML, azureAdSignIn), value 3 (the ADAL callbacks) and
        // any other value only set postRequestUrl and reach the shared GET after the switch.
        String postRequestUrl;
        switch (callBackInitiator) {
            case 1:
                postRequestUrl = getResources().getString(R.string.ser_get_account_sysuser) + "?userName=" + usernameField.getText().toString().trim() + "&password=" + passwordField.getText().toString().trim() + "&ipAddress=" + DateUtils2.getIpAddress(true) + "&osType=Android";

                // Case 1 posts to the newpost endpoint with the credentials in the JSON body.
                postRequestUrl = getResources().getString(R.string.ser_get_account_sysuser_newpost);

                final JSONObject params = new JSONObject();
                // Both credentials are encrypted with encryptValue. If encryption throws, that
                // method returns "", and the empty string is sent.
                String encryptedUsername = encryptValue(usernameField.getText().toString().trim());
                String encryptedPassword = encryptValue(passwordField.getText().toString().trim());
                try {
                    params.put("userName", encryptedUsername);
                    params.put("password", encryptedPassword);
                    params.put("ipAddress", DateUtils2.getIpAddress(true));
                    params.put("osType", "Android");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Posted through runOnUiThread so the dialog is created on the main thread. Both
                // listeners below dismiss it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (LoginActivity.this != null) {
                            progressDialog = new ProgressDialog(LoginActivity.this);
                            progressDialog.setMessage("Loading...");
                            progressDialog.show();
                        }
                    }
                });

                try {
                    // Method 1 is Volley's Request.Method.POST. The full URL is the stored
                    // web-service base URL followed by the endpoint resource.
                    com.android.volley.Request<JSONObject> jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(1,
                            AppController.getWserviceBaseUrl(getApplicationContext())+postRequestUrl, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                    }
                                }
                            });
                            // Success marks the user as logged in and keeps the whole response
                            // JSON, both through saveEncryptedPreference. It then starts
                            // DashboardActivity and calls finish so this screen leaves the back
                            // stack.
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_user_logged), "1", getApplicationContext());
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_login_response), response.toString(), getApplicationContext());
                            Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                            startActivity(intent);
                            LoginActivity.this.finish();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                    }
                                }
                            });
                            // A 403 response carries a message to show
                            com.android.volley.NetworkResponse payload = error.networkResponse;
                            if (payload != null && payload.data != null) {
                                int status = payload.statusCode;
                                if (status == 403) {
                                    JSONObject object = null;
                                    try {
                                        // The body is parsed as JSON and its Message field is
                                        // shown as an error toast. A body that is not JSON or
                                        // lacks that field only prints the JSONException.
                                        object = new JSONObject(new String(payload.data));
                                        String msg = object.getString("Message");
                                        new CustomToast(LoginActivity.this,msg, "e");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // In Volley, NoConnectionError extends NetworkError, so an offline
                            // device also gets the internet-error toast here. Timeout, server,
                            // auth and parse errors show nothing beyond the 403 message above.
                            if (error instanceof com.android.volley.NetworkError) {
                                new CustomToast(LoginActivity.this, getResources().getString(R.string.msg_internet_error), "w");
                            } else if (error instanceof ServerError) {
                            } else if (error instanceof com.android.volley.AuthFailureError) {
                            } else if (error instanceof com.android.volley.ParseError) {
                            } else if (error instanceof com.android.volley.NoConnectionError) {
                            } else if (error instanceof TimeoutError) {
                            } else {
                            }
                        }
                    }) {

                        @Override
                        public Map<String, String> getHeaders() {
                            final HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            return headers;
                        }
                    };

                    // A 19600 ms timeout with zero retries and backoff multiplier 0 means one
                    // attempt, which fails after about 19.6 s without a reply.
                    int socketTimeout = 19600;
                    com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 0, 0f);
                    jsonObjReq.setRetryPolicy(policy);
                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(jsonObjReq, requestTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 2:
                // Cases 2 and 3 query by the already-encrypted userEmail, escaped by Uri.encode,
                // with verifiedEmail=true, the device IP and the OS type in the query string.
                postRequestUrl = getResources().getString(R.string.ser_get_account_sysuser) + "?email=" + Uri.encode(userEmail) + "&verifiedEmail=true&ipAddress=" + DateUtils2.getIpAddress(true) + "&osType=Android";

                final JSONObject newParams = new JSONObject();
                try {
                    newParams.put("email", userEmail);
                    newParams.put("verifiedEmail", "true");
                    newParams.put("ipAddress", DateUtils2.getIpAddress(true));
                    newParams.put("osType", "Android");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only case 2 shows a dialog here; case 3 shows none of its own.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (LoginActivity.this != null) {
                            progressDialog = new ProgressDialog(LoginActivity.this);
                            progressDialog.setMessage("Loading...");
                            progressDialog.show();
                        }
                    }
                });
                break;
            case 3:
                postRequestUrl = getResources().getString(R.string.ser_get_account_sysuser) + "?email=" + Uri.encode(userEmail) + "&verifiedEmail=true&ipAddress=" + DateUtils2.getIpAddress(true) + "&osType=Android";

                final JSONObject newParamsAzure = new JSONObject();
                try {
                    newParamsAzure.put("email", userEmail);
                    newParamsAzure.put("verifiedEmail", "true");
                    newParamsAzure.put("ipAddress", DateUtils2.getIpAddress(true));
                    newParamsAzure.put("osType", "Android");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // Any other value builds a GET that carries the username and password in the query
            // string.
            default:
                postRequestUrl = getResources().getString(R.string.ser_get_account_sysuser) + "?userName=" + usernameField.getText().toString().trim() + "&password=" + passwordField.getText().toString().trim() + "&ipAddress=" + DateUtils2.getIpAddress(true) + "&osType=Android";
                break;
        }
        // Route 1 has already queued its POST, so only the other routes reach the GET below.
        if (callBackInitiator == 1) {

        } else {


            try {

                // Method 0 is Request.Method.GET with a null body, so everything travels in the
                // query string.
                com.android.volley.Request<JSONObject> jsObjRequest = new com.android.volley.toolbox.JsonObjectRequest
                        (0, AppController.getWserviceBaseUrl(getApplicationContext())+postRequestUrl, null, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {


                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }
                                        }
                                    }
                                });
                                // Same success handling as the POST route: both preferences are
                                // saved, then the dashboard opens and this activity finishes.
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_user_logged), "1", getApplicationContext());
                                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_login_response), response.toString(), getApplicationContext());
                                Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                                startActivity(intent);
                                LoginActivity.this.finish();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }
                                        }
                                    }
                                });

                                // A 403 response carries a message to show
                                com.android.volley.NetworkResponse payload = error.networkResponse;
                                if (payload != null && payload.data != null) {
                                    int status = payload.statusCode;
                                    if (status == 403) {
                                        JSONObject object = null;
                                        try {
                                            object = new JSONObject(new String(payload.data));
                                            String msg = object.getString("Message");
                                            new CustomToast(LoginActivity.this,msg, "e");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                if (error instanceof com.android.volley.NetworkError) {
                                    new CustomToast(LoginActivity.this, getResources().getString(R.string.msg_internet_error), "w");
                                } else if (error instanceof ServerError) {
                                } else if (error instanceof com.android.volley.AuthFailureError) {
                                } else if (error instanceof com.android.volley.ParseError) {
                                } else if (error instanceof com.android.volley.NoConnectionError) {
                                } else if (error instanceof TimeoutError) {
                                } else {
                                }
                            }
                        });


                // A 3600 ms timeout and no retries means one attempt, which fails after about 3.6
                // s.
                int socketTimeout = 3600;
                com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 0, 0f);
                jsObjRequest.setRetryPolicy(policy);
                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(jsObjRequest, requestTag);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The login button checks the mode preferences in the same order as initViews: identity server
     * first, then SAML, then the form.
     */
    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext())
                    .equalsIgnoreCase("true")){
                openCustomTab();
            }else if(AppController.getPreference(getResources().getString(R.string.tag_is_saml_enable_company), getApplicationContext())
                    .equalsIgnoreCase("true")){
                // onActivityResult matches request code 11010, and treats result code 110101 as
                // SAML success.
                startActivityForResult(new Intent(this, SamlLoginActivity.class), 11010);
            } else{
                // The && short-circuits, so when the username is empty only that field gets the
                // error and the password field is not checked.
                if (!isFieldEmpty(usernameField) && !isFieldEmpty(passwordField)) {
                    requestAccountLookup(1);
                }
            }

        } else if (v == googleSignInButton) {
            startGoogleSignIn();
        } else if (v == azureSignInButton) {
            // Azure sign-in goes through the handler so the busy guard applies.
            triggerAdalSignIn();
        }else if (v == resetPasswordView) {
            startActivity(new Intent(this, ResetPasswordActivity.class));
        }
    }



    /**
     * A separate Azure path that builds a context with authority validation on and passes the
     * client id as the resource too. Success sends the encrypted displayable id through route 2,
     * which shows a progress dialog.
     */
    public void azureAdSignIn(View v) {

        authContext = new AuthenticationContext(
                LoginActivity.this,
                "https://login.microsoftonline.com/common",
                true);

        authContext.acquireToken(this, azureClientId, azureClientId, "http://localhost", PromptBehavior.Auto, new com.microsoft.aad.adal.AuthenticationCallback<AuthenticationResult>() {


            @Override
            public void onError(Exception exc) {


                // Failed to acquire token
                String errorMessage = "Error getting token: " + exc.toString();

                // Only cancellation is reported to the user; every other error ends without
                // feedback.
                if (exc instanceof AuthenticationException) {
                    ADALError errorCode =
                            ((AuthenticationException) exc).getCode();
                    if (errorCode == ADALError.AUTH_FAILED_CANCELLED) {
                        new CustomToast(LoginActivity.this, "The user cancelled the authorization request", "e");
                    } else if (errorCode == ADALError.AUTH_FAILED_NO_TOKEN) {

                    }
                }
            }

            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                // Any exception inside the try, such as a null displayable id, is caught locally,
                // and no lookup starts.
                if (authenticationResult != null && !authenticationResult.getAccessToken().isEmpty()) {
                    try {
                        authenticationResult.getUserInfo().getGivenName();
                        authenticationResult.getUserInfo().getFamilyName();
                        String displayableId = authenticationResult.getUserInfo().getDisplayableId();
                        userEmail = encryptValue(displayableId.trim());
                        requestAccountLookup(2);
                    } catch (Exception e) {
                        String resultString =
                                "Exception Generated, Unable to hit the backend: " + e.toString();
                    }
                }
            }
        });

    }

    /* Handles the results of the sign-in flows */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google sign-in result
        if (requestCode == RC_SIGN_IN) {
            // Request code 9001 comes from startGoogleSignIn.
            com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        } else if (requestCode == 11010 && resultCode == 110101) {
            // SAML success reads the user name preference saved for SAML, encrypts it and looks it
            // up through route 2. Any other result code under 11010 is ignored by the next branch.
            String domain = AppController.getPreference(getResources().getString(R.string.tag_saml_user_name), getApplicationContext());
            userEmail = encryptValue(domain);
            requestAccountLookup(2);
        } else if (requestCode == 11010){
        } else if (requestCode == 221) {//custom tab
            // Request code 221 is the AppAuth browser tab opened by openCustomTab. A null intent
            // is ignored.
            if (data != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (LoginActivity.this != null) {
                            progressDialog = new ProgressDialog(LoginActivity.this);
                            progressDialog.setMessage("Loading...");
                            progressDialog.show();
                        }
                    }
                });
                // Each fromIntent call returns null when the intent lacks that part, so at most
                // one of the two is normally set. Whichever exists is recorded in the auth state.
                authorizationResponse = AuthorizationResponse.fromIntent(data);
                AuthorizationException error = AuthorizationException.fromIntent(data);
                // getAuthHelper falls back to a new AuthStateManager only when the field is null,
                // and the result is assigned here.
                authHelper = getAuthHelper();
                if (authorizationResponse != null || error != null) {
                    authHelper.updateAfterAuthorization(authorizationResponse, error);
                }
                // With an authorization code, the flow continues to the token exchange in
                // handleAuthResponse, which dismisses the dialog itself if the exchange fails.
                if (authorizationResponse != null && authorizationResponse.authorizationCode != null) {
                    authHelper.updateAfterAuthorization(authorizationResponse, error);
                    handleAuthResponse(authorizationResponse);
                } else {
                    // authorization failed

                    if (error != null && !isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }
            }
        } else {
            // Every other request code is handed to ADAL. ADAL completes an interactive
            // acquireToken there and then calls the callback passed to that acquire.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (LoginActivity.this != null) {
                        progressDialog = new ProgressDialog(LoginActivity.this);
                        progressDialog.setMessage("Loading...");
                        progressDialog.show();
                    }
                }
            });
            authContext.onActivityResult(requestCode, resultCode, data);
        }
    }



    /*google sign in method*/
    private static final int RC_SIGN_IN = 9001;

    /**
     * The Google account picker returns its result to onActivityResult under RC_SIGN_IN.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    private void handleGoogleSignInResult(com.google.android.gms.auth.api.signin.GoogleSignInResult result) {
        // A failed or cancelled sign-in does nothing. Success encrypts the trimmed email and uses
        // route 2.
        if (result != null) {
            if (result.isSuccess()) {
                userEmail = encryptValue(result.getSignInAccount().getEmail().trim());
                requestAccountLookup(2);
            }
        }
    }


    /**
     * Callback for interactive acquires started by the handler. Both outcomes that run to their
     * end reset busy, so the handler accepts the next message.
     */
    private com.microsoft.aad.adal.AuthenticationCallback<AuthenticationResult> createAdalCallback() {
        return new com.microsoft.aad.adal.AuthenticationCallback<AuthenticationResult>() {
            @Override
            public void onError(Exception exc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    }
                });
                // Failed to acquire token
                String errorMessage = "Authentication failed: " + exc.toString();


                // Cancellation gets a toast. AUTH_FAILED_NO_TOKEN queues message 2 so the handler
                // prompts again with PromptBehavior.Always.
                if (exc instanceof AuthenticationException) {
                    AuthenticationException authException = (AuthenticationException) exc;
                    ADALError errorCode = authException.getCode();
                    if (errorCode == ADALError.AUTH_FAILED_CANCELLED) {
                        Toast.makeText(LoginActivity.this, "The user cancelled the authorization request", Toast.LENGTH_LONG).show();
                    } else if (errorCode == ADALError.AUTH_FAILED_NO_TOKEN) {
                        // Retry with a forced prompt
                        handler.sendEmptyMessage(2);
                    } else if (errorCode == ADALError.NO_NETWORK_CONNECTION_POWER_OPTIMIZATION) {
                    }
                }
                // Cleared on every error path, so later sign-in messages are not dropped by the
                // guard in handleMessage.
                busy.set(false);
            }

            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {

                // A null result, an empty token or a status other than Succeeded returns here
                // without any lookup.
                if (authenticationResult == null ||
                        TextUtils.isEmpty(authenticationResult.getAccessToken()) ||
                        authenticationResult.getStatus()
                                != AuthenticationResult.AuthenticationStatus.Succeeded) {
                    return;
                }

                authResult = authenticationResult;

                //Store the user's unique id
                final SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Storing the user id under azureUserId lets the next initViews call attempt
                // acquireTokenSilentAsync for this user.
                prefs.edit().putString(azureUserId, authenticationResult.getUserInfo()
                        .getUserId()).apply();


                if (authResult != null) {
                    if (!authResult.getAccessToken().isEmpty()) {
                        try {
                            authResult.getUserInfo().getGivenName();
                            authResult.getUserInfo().getFamilyName();
                            String displayableId = authResult.getUserInfo().getDisplayableId();
                            // The trimmed displayable id is encrypted and sent through route 3.
                            userEmail = encryptValue(displayableId.trim());
                            requestAccountLookup(3);

                        } catch (Exception e) {

                            String resultString =
                                    "Exception Generated, Unable to hit the backend: " + e.toString();
                        }
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                busy.set(false);
            }
        };
    }

    /**
     * Callback for the silent attempt in initViews. Failures that need user interaction fall back
     * to message 1 (interactive, Auto), and success goes straight to route 3. It never touches
     * busy, because the silent call was not started through the handler.
     */
    private com.microsoft.aad.adal.AuthenticationCallback<AuthenticationResult> createAdalRefreshCallback() {
        return new com.microsoft.aad.adal.AuthenticationCallback<AuthenticationResult>() {
            @Override
            public void onError(Exception exc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    }
                });
                String errorMessage = "Authentication failed: " + exc.toString();

                // For an AuthenticationException, only AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED
                // triggers the interactive prompt, and the method returns either way. Any other
                // exception type falls through to message 1.
                if (exc instanceof AuthenticationException) {
                    AuthenticationException authException = (AuthenticationException) exc;
                    ADALError errorCode = authException.getCode();
                    logResponseHeaders(authException);
                    if (errorCode == ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED) {
                        handler.sendEmptyMessage(1);
                    } else if (errorCode == ADALError.NO_NETWORK_CONNECTION_POWER_OPTIMIZATION) {
                    }
                    return;
                }
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                // An unusable result also falls back to the interactive prompt.
                if (authenticationResult == null ||
                        TextUtils.isEmpty(authenticationResult.getAccessToken()) ||
                        authenticationResult.getStatus()
                                != AuthenticationResult.AuthenticationStatus.Succeeded) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                authResult = authenticationResult;
                if (authResult != null) {
                    if (!authResult.getAccessToken().isEmpty()) {
                        try {
                            authResult.getUserInfo().getGivenName();
                            authResult.getUserInfo().getFamilyName();
                            String displayableId = authResult.getUserInfo().getDisplayableId();
                            userEmail = encryptValue(displayableId.trim());
                            requestAccountLookup(3);

                        } catch (Exception e) {

                            String resultString =
                                    "Exception Generated, Unable to hit the backend: " + e.toString();
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                return;
            }
        };
    }


    /**
     * For a service status outside 200 to 300 (for example 401, but not 204), it joins each header
     * as key, colon and the list's toString. A header Retry-After with value 5 becomes
     * "Retry-After:[5]; ".
     */
    private void logResponseHeaders(AuthenticationException authException) {
        int responseCode = authException.getServiceStatusCode();
        String responseMessage =
                "HTTP Response code: " + authException.getServiceStatusCode();
        if (responseCode < 200 || responseCode > 300) {
            HashMap<String, List<String>> responseHeaders =
                    authException.getHttpResponseHeaders();
            if (responseHeaders != null) {
                Iterator<Map.Entry<String, List<String>>> iterator =
                        responseHeaders.entrySet().iterator();

                StringBuilder responseHeaderBuilder = new StringBuilder();

                while (iterator.hasNext()) {
                    Map.Entry<String, List<String>> header = iterator.next();
                    responseHeaderBuilder.append(header.getKey());
                    responseHeaderBuilder.append(":");
                    responseHeaderBuilder.append(header.getValue()
                            .toString());
                    responseHeaderBuilder.append("; ");
                }
            }
        }
    }

    /**
     * triggerAdalSignIn, asks the handler to start the Azure AD sign-in
     */
    private void triggerAdalSignIn() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Implemented in native-lib. Each getter returns Base64 text that callers decode before use.
     */
    public native String getEnKey();
    public native String getIvKey();
    public native String getAzureClientId();
    /**
     * Decodes the native key and IV, derives the key with CryptoHelper.deriveKey and 31, and
     * encrypts the value. Any exception is printed and "" is returned, so callers never see an
     * exception from here.
     */
    private String encryptValue(String value){
        try {
            return new CryptoHelper().encrypt(value,
                    CryptoHelper.deriveKey(new String(Base64.decode(getEnKey().getBytes(), 0)), 31),
                    new String(Base64.decode(getIvKey().getBytes(), 0)));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return "";
    }

    /**
     * Reads the client authentication from the stored AuthState. If that method is unsupported, it
     * returns without calling callback; otherwise the shared AuthorizationService sends the token
     * request.
     */
    private void performTokenRequest(
            TokenRequest request,
            AuthorizationService.TokenResponseCallback callback) {
        net.openid.appauth.ClientAuthentication clientAuthentication;
        try {
            clientAuthentication = authHelper.getAuthState().getClientAuthentication();
        } catch (net.openid.appauth.ClientAuthentication.UnsupportedAuthenticationMethod ex) {
            return;
        }

        AppController.authService.performTokenRequest(
                request,
                clientAuthentication,
                callback);
    }


    private void openCustomTab() {
        // Proceed only once the custom tab intent has been built
        if (signalLatch.getCount() > 0) {
            return;
        }
        try {
            // The count is already zero at this point, so await returns immediately.
            signalLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread()
                    .interrupt();
        }

        try {
            // isPackageEnabled throws NameNotFoundException for a package that is not installed.
            // The outer catch absorbs it and the method ends; the || stops at the first enabled
            // package.
            if (isPackageEnabled(this, "com.android.chrome") || isPackageEnabled(this, "com.sec.android.app.sbrowser") || isPackageEnabled(this, "org.mozilla.firefox")) {
                // From Lollipop on, the request intent is started for result 221. Older versions
                // register a pending result under the same code, so both routes land in the 221
                // branch of onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = null;
                    try {
                        intent = AppController.authService.getAuthorizationRequestIntent(authRequestRef.get(), customTabIntentRef.get());
                        startActivityForResult(intent, 221);
                    } catch (ActivityNotFoundException e) {
                        new CustomToast(LoginActivity.this, "Please Install Chrome or firefox Browser to continue.", "w");
                    }
                } else {
                    PendingIntent pendingIntent = null;
                    try {
                        pendingIntent =
                                createPendingResult(
                                        221, new Intent(), 0);
                        AppController.authService.performAuthorizationRequest(authRequestRef.get(), pendingIntent);
                    } catch (ActivityNotFoundException e) {
                        new CustomToast(LoginActivity.this, "Please Install Chrome or firefox Browser to continue.", "w");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the enabled flag from ApplicationInfo. It throws NameNotFoundException rather than
     * returning false when the package is absent.
     */
    public static boolean isPackageEnabled(Context context, String packageN) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageN, 0);
        return ai.enabled;
    }

    /**
     * Requires authRequestRef to be set, which startAuthFlow guarantees by calling
     * buildAuthRequest first. It resets the latch to 1, stores the built intent, and then counts
     * down so openCustomTab may proceed.
     */
    private void buildCustomTab() {
        signalLatch = new CountDownLatch(1);
        String uri = authRequestRef.get().toUri().toString();
        CustomTabsIntent.Builder builder =
                AppController.authService.createCustomTabsIntentBuilder(authRequestRef.get().toUri());
        builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));

        customTabIntentRef.set(builder.build());
        signalLatch.countDown();
    }

    private native String getEdgePackId();
    private native String getEdgeKeyId();
    private native String getAzureUserId();

    /**
     * Recreates the AuthorizationService, then uses the stored service configuration or fetches
     * the discovery document. Either way, it enables the login button and moves on to
     * exchangeTokens; a fetch that yields no configuration leaves the button disabled.
     */
    private void checkAuthState() {
        initAppAuthService();
        if (authHelper.getAuthState().getAuthorizationServiceConfiguration() != null) {
            loginButton.setEnabled(true);
            exchangeTokens();
        } else {
            // The discovery fetch uses the connection builder from AppAuthConfig. On success, the
            // new configuration seeds a fresh AuthState.
            net.openid.appauth.AuthorizationServiceConfiguration.fetchFromUrl(appAuthConfig.getDiscoveryUri(),
                    new net.openid.appauth.AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                        @Override
                        public void onFetchConfigurationCompleted(net.openid.appauth.AuthorizationServiceConfiguration config,
                                              AuthorizationException ex) {
                            if (config != null) {
                                authHelper.setAuthState(new net.openid.appauth.AuthState(config));
                                loginButton.setEnabled(true);
                                exchangeTokens();
                            }
                        }
                    },
                    appAuthConfig.getConnectionBuilder());
        }
    }

    /**
     * Order matters here, because buildCustomTab reads the request that buildAuthRequest has just
     * stored.
     */
    private void startAuthFlow() {
        buildAuthRequest("");
        buildCustomTab();
    }

    /**
     * Exchanges the authorization code for tokens. A failed exchange dismisses the dialog and
     * stops. On success the token is saved, and the flow goes on to fetchUserProfile when a user
     * info endpoint is known.
     */
    private void handleAuthResponse(AuthorizationResponse authorizationResponse) {
        performTokenRequest(
                authorizationResponse.createTokenExchangeRequest(),
                new AuthorizationService.TokenResponseCallback() {
                    @Override
                    public void onTokenRequestCompleted(TokenResponse response,
                                         AuthorizationException ex) {
                        // updateAfterTokenResponse stores the tokens or the error first;
                        // isAuthorized then decides which branch runs.
                        authHelper.updateAfterTokenResponse(response, ex);
                        if (!authHelper.getAuthState().isAuthorized()) {
                            String message = "Authorization Code exchange failed" + (ex != null ? ex.error : "");
                            if (isFinishing()) {
                                return;
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            return;
                        } else {
                            // Store the access token
                            net.openid.appauth.AuthState mystate = authHelper.getAuthState();
                            // The access token is saved encrypted under tag_mi_token. The user
                            // info and backend requests later read it for their Authorization
                            // header.
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), mystate.getAccessToken().toString(), getApplicationContext());

                            net.openid.appauth.AuthorizationServiceDiscovery res = mystate.getAuthorizationServiceConfiguration().discoveryDoc;
                            // Continues only if the discovery document or AppAuthConfig supplies a
                            // user info endpoint. With neither, the dialog is dismissed and the
                            // flow ends.
                            if (res == null || res.getUserinfoEndpoint() == null) {
                                if(appAuthConfig.getUserInfoEndpointUri() != null){

                                }else{
                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                    return;
                                }
                            }
                            fetchUserProfile();
                        }
                    }
                });
    }

    /**
     * Builds an authorization-code request with the configured scope, redirect URI and
     * prompt=login, plus acr_values composed from the idp and tenant preferences.
     */
    private void buildAuthRequest(String loginHintString) {
        Map<String, String> additionalParams = new HashMap<>();
        // With idp x and tenant y, acr_values is "idp:x tenant:y". Idp alone gives "idp:x", and
        // tenant alone gives "tenant:y". Both set to "-999", or neither set, gives "". A stored
        // "null" in any case counts as unset.
        if(!AppController.getPreference(getResources().getString(R.string.tag_is_acr_value_idp), getApplicationContext()).equalsIgnoreCase("") && !(AppController.getPreference(getResources().getString(R.string.tag_is_acr_value_idp), getApplicationContext()).equalsIgnoreCase("null")) && AppController.getPreference(getResources().getString(R.string.tag_is_acr_value_idp), getApplicationContext()) != null ){
            if(!AppController.getPreference(getResources().getString(R.string.tag_is_acr_value_tenant), getApplicationContext()).equalsIgnoreCase("") && !(AppController.getPreference(getResources().getString(R.string.tag_is_acr_value_tenant), getApplicationContext()).equalsIgnoreCase("null")) && AppController.getPreference(getResources().getString(R.string.tag_is_acr_value_tenant), getApplicationContext()) != null){
                if(AppController.getPreference(getResources().getString(R.string.tag_is_acr_value_idp), getApplicationContext()).equalsIgnoreCase("-999") && AppController.getPreference(getResources().getString(R.string.tag_is_acr_value_tenant), getApplicationContext()).equalsIgnoreCase("-999")){
                    additionalParams.put("acr_values", "");
                }else{
                    additionalParams.put("acr_values", "idp:"+AppController.getPreference(getResources().getString(R.string.tag_is_acr_value_idp), getApplicationContext()) + " tenant:"+AppController.getPreference(getResources().getString(R.string.tag_is_acr_value_tenant), getApplicationContext()));
                }
            }else{
                additionalParams.put("acr_values", "idp:"+AppController.getPreference(getResources().getString(R.string.tag_is_acr_value_idp), getApplicationContext()));
            }
        }else{
            if(!AppController.getPreference(getResources().getString(R.string.tag_is_acr_value_tenant), getApplicationContext()).equalsIgnoreCase("") && !(AppController.getPreference(getResources().getString(R.string.tag_is_acr_value_tenant), getApplicationContext()).equalsIgnoreCase("null")) && AppController.getPreference(getResources().getString(R.string.tag_is_acr_value_tenant), getApplicationContext()) != null){
                additionalParams.put("acr_values", "tenant:"+AppController.getPreference(getResources().getString(R.string.tag_is_acr_value_tenant), getApplicationContext()));
            }else{
                additionalParams.put("acr_values", "");
            }
        }
        AuthorizationRequest.Builder builder =
                new AuthorizationRequest.Builder(
                        authHelper.getAuthState().getAuthorizationServiceConfiguration(),
                        refreshTokenRef.get(),
                        "code",
                        appAuthConfig.getRedirectUri());
        builder.setScope(appAuthConfig.getScope());
        builder.setAdditionalParameters(additionalParams);
        // prompt=login is the OpenID Connect parameter that asks the server to show its login page
        // even when a session exists.
        builder.setPrompt("login");

        authRequestRef.set(builder.build());
    }

    /**
     * Limits the browsers AppAuth may use to an allow list. It combines one matcher, built from
     * the decoded native package id and signature hash for a full browser at any version, with
     * three of the library's predefined matchers.
     */
    private AuthorizationService createAuthService() {
        net.openid.appauth.AppAuthConfiguration.Builder builder =
                new net.openid.appauth.AppAuthConfiguration.Builder();
        builder.setBrowserMatcher(new net.openid.appauth.browser.BrowserAllowList(new VersionedBrowserMatcher(new String(Base64.decode(getEdgePackId().getBytes(), 0)), new String(Base64.decode(getEdgeKeyId().getBytes(), 0)), false, net.openid.appauth.browser.VersionRange.ANY_VERSION), VersionedBrowserMatcher.CHROME_CUSTOM_TAB, VersionedBrowserMatcher.CHROME_BROWSER, VersionedBrowserMatcher.FIREFOX_CUSTOM_TAB));
        builder.setConnectionBuilder(appAuthConfig.getConnectionBuilder());
        return new AuthorizationService(this, builder.build());
    }

    /**
     * Gets a fresh access token, calls the user info endpoint with it and takes preferred_username
     * as userEmail. It then gets a fresh token once more before loginWithUsername.
     */
    private void fetchUserProfile() {
        authHelper.getAuthState()
                .performActionWithFreshTokens(AppController.authService,
                        new net.openid.appauth.AuthState.AuthStateAction() {
                            @Override
                            public void execute(String accessToken,
                                                 String idToken,
                                                 AuthorizationException ex) {
                                if (ex != null) {
                                    userInfoRef.set(null);
                                    return;
                                }

                                // Re-saves the token only when performActionWithFreshTokens
                                // supplied a different one, for example after a refresh.
                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), LoginActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }


                                net.openid.appauth.AuthorizationServiceDiscovery re = authHelper.getAuthState().getAuthorizationServiceConfiguration().discoveryDoc;
                                // An endpoint from AppAuthConfig takes precedence, and the
                                // discovery document is read only otherwise. handleAuthResponse
                                // has already checked that one of the two exists.
                                String userInfoEndpoint = (appAuthConfig.getUserInfoEndpointUri() != null
                                        ? appAuthConfig.getUserInfoEndpointUri() : re.getUserinfoEndpoint()).toString();
                                com.android.volley.Request<JSONObject> jsonObjReq = new com.android.volley.toolbox.JsonObjectRequest(0,
                                        userInfoEndpoint, null, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {

                                            // preferred_username is kept unencrypted, unlike on
                                            // the other routes. A missing claim throws
                                            // JSONException, which is printed, and the flow goes
                                            // no further.
                                            userEmail = response.getString("preferred_username").trim();
                                            final net.openid.appauth.AuthState state =
                                                    authHelper.getAuthState();

                                            // A second fresh-token action makes sure the token
                                            // that loginWithUsername puts in its header is
                                            // current.
                                            state
                                                    .performActionWithFreshTokens(AppController.authService,
                                                            new net.openid.appauth.AuthState.AuthStateAction() {
                                                                @Override
                                                                public void execute(String accessToken,
                                                                                     String idToken,
                                                                                     AuthorizationException ex) {
                                                                    if (ex != null) {
                                                                        userInfoRef.set(null);
                                                                        return;
                                                                    }

                                                                    if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), LoginActivity.this).equals(accessToken)) {
                                                                        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                                                    }
                                                                    loginWithUsername();

                                                                }
                                                            });

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (error.getMessage() != null) {
                                                    String response = error.getMessage();
                                                }
                                                if (!isFinishing()) {
                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                        progressDialog = null;
                                                    }
                                                }
                                            }
                                        });
                                        if (error instanceof com.android.volley.NetworkError) {
                                            new CustomToast(LoginActivity.this, getResources().getString(R.string.msg_internet_error), "w");
                                        } else if (error instanceof ServerError) {
                                        } else if (error instanceof com.android.volley.AuthFailureError) {
                                        } else if (error instanceof com.android.volley.ParseError) {
                                        } else if (error instanceof com.android.volley.NoConnectionError) {
                                        } else if (error instanceof TimeoutError) {
                                        } else {
                                        }
                                    }
                                }) {
                                    /**
                                     * Passing some request headers
                                     * */
                                    @Override
                                    public Map<String, String> getHeaders() {
                                        HashMap<String, String> headers = new HashMap<String, String>();
                                        // The Authorization header is the auth_join_key string
                                        // resource, a space, and the saved token.
                                        headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), LoginActivity.this));
                                        headers.put("Content-Type", "application/json; charset=utf-8");
                                        return headers;
                                    }

                                };


                                // The first timeout is 5600 ms, with 3 retries and multiplier 1.
                                // Volley adds timeout × 1 before each retry, giving 5600, 11200,
                                // 22400 and 44800 ms, about 84 s in the worst case.
                                int socketTimeout = 5600;
                                com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 3, 1f);
                                jsonObjReq.setRetryPolicy(policy);

                                // Adding request to request queue
                                AppController.getInstance().addToRequestQueue(jsonObjReq, requestTag);
                            }
                        });
    }


    /**
     * Does not assign the field, so each call with a null authHelper returns a new
     * AuthStateManager.
     */
    private AuthStateManager getAuthHelper() {
        return authHelper == null ? new AuthStateManager(this) : authHelper;
    }

    private void exchangeTokens() {
        // Use the configured client id, else the registered one, else register the client
        String mRefreshToken = null;
        // A client id from AppAuthConfig skips registration entirely.
        if ((mRefreshToken = appAuthConfig.getClientId()) != null) {
            refreshTokenRef.set(mRefreshToken);
            startAuthFlow();
            return;
        }

        // Next, a client id from an earlier dynamic registration, kept in AuthState, is reused.
        RegistrationResponse mRefreshResponse = authHelper.getAuthState()
                .getLastRegistrationResponse();
        if (mRefreshResponse != null) {
            refreshTokenRef.set(mRefreshResponse.clientId);
            startAuthFlow();
            return;
        }

        // Otherwise the client registers its redirect URI with client_secret_basic. If
        // registration fails, the response is null and the latch stays at 1, so the login button,
        // though enabled, opens nothing.
        RegistrationRequest.Builder mRegistrationBuilder =
                new RegistrationRequest.Builder(
                        authHelper.getAuthState().getAuthorizationServiceConfiguration(),
                        Collections.singletonList(appAuthConfig.getRedirectUri()));
        mRegistrationBuilder.setTokenEndpointAuthenticationMethod("client_secret_basic");
        RegistrationRequest mRegRequest = mRegistrationBuilder.build();

        AppController.authService.performRegistrationRequest(mRegRequest,
                new AuthorizationService.RegistrationResponseCallback() {
                    @Override
                    public void onRegistrationRequestCompleted(RegistrationResponse response,
                                     AuthorizationException ex) {
                        // The result or error is recorded in AuthState before the null check, so a
                        // later run can reuse it through getLastRegistrationResponse.
                        authHelper.updateAfterRegistration(response, ex);
                        if (response == null) {
                            return;
                        }

                        refreshTokenRef.set(response.clientId);
                        startAuthFlow();
                    }
                });
    }

    /**
     * Disposes the previous shared service before creating a new one. It then clears the request
     * and tab intent so none built for the older service is reused.
     */
    private void initAppAuthService() {
        if (AppController.authService != null)
            AppController.authService.dispose();
        AppController.authService = createAuthService();
        authRequestRef.set(null);
        customTabIntentRef.set(null);

    }

    /**
     * Final step of the identity-server route: a GET with the user name, IP and OS type,
     * authorised with the stored token. Success and error handling match those of
     * requestAccountLookup.
     */
    void loginWithUsername() {
        // Uri.encode percent-escapes userEmail so the claim value fits in the query string.
        String postRequestUrl = getResources().getString(R.string.ser_get_account_sysuser) + "?userName=" + Uri.encode(userEmail) + "&ipAddress=" + DateUtils2.getIpAddress(true) + "&osType=Android";
        String authkey = getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), LoginActivity.this);

        final JSONObject newParams = new JSONObject();
        try {
            newParams.put("userName", userEmail);
            newParams.put("ipAddress", DateUtils2.getIpAddress(true));
            newParams.put("osType", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = AppController.getWserviceBaseUrl(getApplicationContext())+postRequestUrl;
        try {

            com.android.volley.Request<JSONObject> jsObjRequest = new com.android.volley.toolbox.JsonObjectRequest
                    (0, AppController.getWserviceBaseUrl(getApplicationContext())+postRequestUrl, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                    }
                                }
                            });
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_user_logged), "1", getApplicationContext());
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_login_response), response.toString(), getApplicationContext());
                            Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                            startActivity(intent);
                            LoginActivity.this.finish();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                    }
                                }
                            });

                            // A 403 response carries a message to show
                            com.android.volley.NetworkResponse payload = error.networkResponse;
                            if (payload != null && payload.data != null) {
                                int status = payload.statusCode;
                                if (status == 403) {
                                    JSONObject object = null;
                                    try {
                                        object = new JSONObject(new String(payload.data));
                                        String msg = object.getString("Message");
                                        new CustomToast(LoginActivity.this,msg, "e");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            if (error instanceof com.android.volley.NetworkError) {
                                CustomToast toast = new CustomToast(LoginActivity.this, getResources().getString(R.string.msg_internet_error), "w");
                            } else if (error instanceof ServerError) {
                            } else if (error instanceof com.android.volley.AuthFailureError) {
                            } else if (error instanceof com.android.volley.ParseError) {
                            } else if (error instanceof com.android.volley.NoConnectionError) {
                            } else if (error instanceof TimeoutError) {
                            } else {
                            }
                        }
                    }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), LoginActivity.this));
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };


            // A 36000 ms timeout with no retries means a single attempt that lasts up to 36 s.
            int socketTimeout = 36000;
            com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, 0, 0f);
            jsObjRequest.setRetryPolicy(policy);
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsObjRequest, requestTag);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
