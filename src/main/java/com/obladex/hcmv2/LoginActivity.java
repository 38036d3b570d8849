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

import b.c.b.c_2;

import c.a.a.n;
import c.a.a.q;
import c.a.a.r;
import c.a.a.s;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.f_2;
import com.obladex.hcmv2.appauth.AppAuthConfig;
import com.obladex.hcmv2.appauth.AuthStateManager;
import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.utils.CryptoHelper;
import com.obladex.hcmv2.utils.CustomToast;
import com.obladex.hcmv2.utils.DateUtils2;
import com.obladex.hcmv2.v2.ResetPasswordActivity;
import com.microsoft.aad.adal.ADALError;
import com.microsoft.aad.adal.PromptBehavior;
import com.microsoft.aad.adal.f1;
import com.microsoft.aad.adal.k;
import com.microsoft.aad.adal.m;
import com.microsoft.aad.adal.p;
import com.microsoft.aad.adal.r1;
import com.microsoft.aad.adal.v0;
import com.squareup.picasso.t;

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

import net.openid.appauth.a0;
import net.openid.appauth.b0;
import net.openid.appauth.d0.l;
import net.openid.appauth.e_2;
import net.openid.appauth.h_2;
import net.openid.appauth.i_2;
import net.openid.appauth.j_2;
import net.openid.appauth.x;
import net.openid.appauth.y;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements View.OnClickListener, f_2.c_2 {
    EditText usernameField, passwordField;
    Button loginButton, googleSignInButton, azureSignInButton;
    ImageView logoView ;
    TextView versionView,resetPasswordView ;

    private static final String TAG = LoginActivity.class.getSimpleName();
    String requestTag = "json_obj_req";
    String userEmail = "";

    private Handler handler;

    public final String azureClientId = new String(Base64.decode(getAzureClientId().getBytes(), 0));
    private ProgressDialog progressDialog = null;
    private final String azureUserId = new String(Base64.decode(getAzureUserId().getBytes(), 0));
    f_2 googleApiClient;

    private k authContext;
    private p authResult;

    private AppController appController;
    private AuthStateManager authHelper;
    private AppAuthConfig appAuthConfig;
    private i_2 authorizationResponse;
    private final AtomicReference<String> refreshTokenRef = new AtomicReference<>();
    private final AtomicReference<h_2> authRequestRef = new AtomicReference<>();
    private final AtomicReference<c_2>
            customTabIntentRef = new AtomicReference<>();
    private final AtomicReference<JSONObject> userInfoRef = new AtomicReference<>();
    private CountDownLatch signalLatch = new CountDownLatch(1);

    private static AtomicBoolean busy = new AtomicBoolean();


    static {
        System.loadLibrary("native-lib");
        // Telemetry dispatcher that only formats each event entry
        r1.c().d(new v0() {

            @Override
            public void a(Map<String, String> tags) {
                for (Map.Entry<String, String> pair : tags.entrySet()) {
                    String line = pair.getKey() + ": " + pair.getValue();
                }
            }


        }, true);
        new Random();
    }

    public LoginActivity() {
        net.openid.appauth.d0.a_2 browserMatcher = net.openid.appauth.d0.a_2.a;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();

        GoogleSignInOptions googleSignInOptions = null;
        GoogleSignInOptions.a_2 builder = new GoogleSignInOptions.a_2(GoogleSignInOptions.q_2);
        builder.b();
        googleSignInOptions = builder.a();

        f_2.a_2 googleApiClientBuilder =
                new f_2.a_2(this);
        googleApiClientBuilder.e(this, this);
        googleApiClientBuilder.a(c.e.a.b.b.a.a_2.e, googleSignInOptions);
        googleApiClient = googleApiClientBuilder.b();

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
    public void z(c.e.a.b.e.b_2 connectionResult) {
    }

    void initViews() {

        usernameField = ((EditText) findViewById(R.id.etxtUsername));
        passwordField = ((EditText) findViewById(R.id.etxtPassword));
        versionView = ((TextView) findViewById(R.id.versionName));
        loginButton = ((Button) findViewById(R.id.btnLogin));
        googleSignInButton = ((Button) findViewById(R.id.btnGplusSignin));
        azureSignInButton = ((Button) findViewById(R.id.btnAzureSign));
        resetPasswordView = ((TextView) findViewById(R.id.textResetPass));
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionView.setText(getResources().getString(R.string.app_version_name) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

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

        if(AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path),getApplicationContext()).equals("-999")) {

        }else if(AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path),getApplicationContext()) == null){

        }else if(AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path),getApplicationContext()).isEmpty()){

        } else{
            com.squareup.picasso.x picasso = t.g().j(AppController.getPreference(getResources().getString(R.string.tag_custom_logo_path),getApplicationContext()));
            picasso.h(R.drawable.img_login_obladex_new);
            picasso.c(R.drawable.img_login_obladex_new);
            picasso.f(logoView);
        }


        //setting onclick listener to button
        loginButton.setOnClickListener(this);
        googleSignInButton.setOnClickListener(this);
        azureSignInButton.setOnClickListener(this);

        authContext = new k(
                getApplicationContext(), "https://login.microsoftonline.com/common",
                false);

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (busy.compareAndSet(false, true)) {

                    PromptBehavior promptBehavior = null;

                    switch (msg.what) {
                        case 1:
                            promptBehavior = PromptBehavior.Auto;
                            authContext
                                    .a(LoginActivity.this, "https://graph.microsoft.com/", azureClientId, "http://localhost",
                                            promptBehavior,
                                            createAdalCallback());
                            break;
                        case 2:
                            promptBehavior = PromptBehavior.Always;
                            authContext
                                    .a(LoginActivity.this, "https://graph.microsoft.com/", azureClientId, "http://localhost",
                                            promptBehavior,
                                            createAdalCallback());
                            break;
                    }

                    return;
                }
            }
        };

        f1.g().n(new f1.b_2() {

            @Override
            public void a(String errorInCode, String resource, String cloudAuthUrl, f1.c_2 logLevel,
                          ADALError error) {
                String whatWeSend = resource + " " + cloudAuthUrl;
            }
        });

        // Silently acquire a token for a previously stored Azure user
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String userId = prefs.getString(azureUserId, "");
        if (!TextUtils.isEmpty(userId)) {
            authContext.b("https://graph.microsoft.com/", azureClientId, userId, createAdalRefreshCallback());
        }

    }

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

        String postRequestUrl;
        switch (callBackInitiator) {
            case 1:
                postRequestUrl = getResources().getString(R.string.ser_get_account_sysuser) + "?userName=" + usernameField.getText().toString().trim() + "&password=" + passwordField.getText().toString().trim() + "&ipAddress=" + DateUtils2.getIpAddress(true) + "&osType=Android";

                postRequestUrl = getResources().getString(R.string.ser_get_account_sysuser_newpost);

                final JSONObject params = new JSONObject();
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
                    c.a.a.l<JSONObject> jsonObjReq = new c.a.a.u.i_2(1,
                            AppController.getWserviceBaseUrl(getApplicationContext())+postRequestUrl, params, new n.b_2<JSONObject>() {
                        @Override
                        public void a(JSONObject response) {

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
                    }, new n.a_2() {
                        @Override
                        public void a(s error) {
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
                            c.a.a.i_2 payload = error.b;
                            if (payload != null && payload.b != null) {
                                int status = payload.a;
                                if (status == 403) {
                                    JSONObject object = null;
                                    try {
                                        object = new JSONObject(new String(payload.b));
                                        String msg = object.getString("Message");
                                        new CustomToast(LoginActivity.this,msg, "e");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            if (error instanceof c.a.a.h_2) {
                                new CustomToast(LoginActivity.this, getResources().getString(R.string.msg_internet_error), "w");
                            } else if (error instanceof q) {
                            } else if (error instanceof c.a.a.a_2) {
                            } else if (error instanceof c.a.a.k) {
                            } else if (error instanceof c.a.a.j_2) {
                            } else if (error instanceof r) {
                            } else {
                            }
                        }
                    }) {

                        @Override
                        public Map<String, String> t() {
                            final HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            return headers;
                        }
                    };

                    int socketTimeout = 19600;
                    c.a.a.d_2 policy = new c.a.a.d_2(socketTimeout, 0, 0f);
                    jsonObjReq.N(policy);
                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(jsonObjReq, requestTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 2:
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

            default:
                postRequestUrl = getResources().getString(R.string.ser_get_account_sysuser) + "?userName=" + usernameField.getText().toString().trim() + "&password=" + passwordField.getText().toString().trim() + "&ipAddress=" + DateUtils2.getIpAddress(true) + "&osType=Android";
                break;
        }
        if (callBackInitiator == 1) {

        } else {


            try {

                c.a.a.l<JSONObject> jsObjRequest = new c.a.a.u.i_2
                        (0, AppController.getWserviceBaseUrl(getApplicationContext())+postRequestUrl, null, new n.b_2<JSONObject>() {

                            @Override
                            public void a(final JSONObject response) {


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
                        }, new n.a_2() {
                            @Override
                            public void a(s error) {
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
                                c.a.a.i_2 payload = error.b;
                                if (payload != null && payload.b != null) {
                                    int status = payload.a;
                                    if (status == 403) {
                                        JSONObject object = null;
                                        try {
                                            object = new JSONObject(new String(payload.b));
                                            String msg = object.getString("Message");
                                            new CustomToast(LoginActivity.this,msg, "e");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                if (error instanceof c.a.a.h_2) {
                                    new CustomToast(LoginActivity.this, getResources().getString(R.string.msg_internet_error), "w");
                                } else if (error instanceof q) {
                                } else if (error instanceof c.a.a.a_2) {
                                } else if (error instanceof c.a.a.k) {
                                } else if (error instanceof c.a.a.j_2) {
                                } else if (error instanceof r) {
                                } else {
                                }
                            }
                        });


                int socketTimeout = 3600;
                c.a.a.d_2 policy = new c.a.a.d_2(socketTimeout, 0, 0f);
                jsObjRequest.N(policy);
                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(jsObjRequest, requestTag);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            if(AppController.getPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), getApplicationContext())
                    .equalsIgnoreCase("true")){
                openCustomTab();
            }else if(AppController.getPreference(getResources().getString(R.string.tag_is_saml_enable_company), getApplicationContext())
                    .equalsIgnoreCase("true")){
                startActivityForResult(new Intent(this, SamlLoginActivity.class), 11010);
            } else{
                if (!isFieldEmpty(usernameField) && !isFieldEmpty(passwordField)) {
                    requestAccountLookup(1);
                }
            }

        } else if (v == googleSignInButton) {
            startGoogleSignIn();
        } else if (v == azureSignInButton) {
            triggerAdalSignIn();
        }else if (v == resetPasswordView) {
            startActivity(new Intent(this, ResetPasswordActivity.class));
        }
    }



    public void azureAdSignIn(View v) {

        authContext = new k(
                LoginActivity.this,
                "https://login.microsoftonline.com/common",
                true);

        authContext.a(this, azureClientId, azureClientId, "http://localhost", PromptBehavior.Auto, new com.microsoft.aad.adal.i_2<p>() {


            @Override
            public void b(Exception exc) {


                // Failed to acquire token
                String errorMessage = "Error getting token: " + exc.toString();

                if (exc instanceof m) {
                    ADALError errorCode =
                            ((m) exc).a();
                    if (errorCode == ADALError.AUTH_FAILED_CANCELLED) {
                        new CustomToast(LoginActivity.this, "The user cancelled the authorization request", "e");
                    } else if (errorCode == ADALError.AUTH_FAILED_NO_TOKEN) {

                    }
                }
            }

            @Override
            public void a(p authenticationResult) {
                if (authenticationResult != null && !authenticationResult.d().isEmpty()) {
                    try {
                        authenticationResult.z().c();
                        authenticationResult.z().b();
                        String displayableId = authenticationResult.z().a();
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
            com.google.android.gms.auth.api.signin.d_2 result = c.e.a.b.b.a.a_2.f.b(data);
            handleGoogleSignInResult(result);
        } else if (requestCode == 11010 && resultCode == 110101) {
            String domain = AppController.getPreference(getResources().getString(R.string.tag_saml_user_name), getApplicationContext());
            userEmail = encryptValue(domain);
            requestAccountLookup(2);
        } else if (requestCode == 11010){
        } else if (requestCode == 221) {//custom tab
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
                authorizationResponse = i_2.g(data);
                e_2 error = e_2.h(data);
                authHelper = getAuthHelper();
                if (authorizationResponse != null || error != null) {
                    authHelper.updateAfterAuthorization(authorizationResponse, error);
                }
                if (authorizationResponse != null && authorizationResponse.d != null) {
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
            runOnUiThread(new Runnable() {
                public void run() {
                    if (LoginActivity.this != null) {
                        progressDialog = new ProgressDialog(LoginActivity.this);
                        progressDialog.setMessage("Loading...");
                        progressDialog.show();
                    }
                }
            });
            authContext.w(requestCode, resultCode, data);
        }
    }



    /*google sign in method*/
    private static final int RC_SIGN_IN = 9001;

    private void startGoogleSignIn() {
        Intent signInIntent = c.e.a.b.b.a.a_2.f.a(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    private void handleGoogleSignInResult(com.google.android.gms.auth.api.signin.d_2 result) {
        if (result != null) {
            if (result.b()) {
                userEmail = encryptValue(result.a().r().trim());
                requestAccountLookup(2);
            }
        }
    }


    private com.microsoft.aad.adal.i_2<p> createAdalCallback() {
        return new com.microsoft.aad.adal.i_2<p>() {
            @Override
            public void b(Exception exc) {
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


                if (exc instanceof m) {
                    m authException = (m) exc;
                    ADALError errorCode = authException.a();
                    if (errorCode == ADALError.AUTH_FAILED_CANCELLED) {
                        Toast.makeText(LoginActivity.this, "The user cancelled the authorization request", 1).show();
                    } else if (errorCode == ADALError.AUTH_FAILED_NO_TOKEN) {
                        // Retry with a forced prompt
                        handler.sendEmptyMessage(2);
                    } else if (errorCode == ADALError.NO_NETWORK_CONNECTION_POWER_OPTIMIZATION) {
                    }
                }
                busy.set(false);
            }

            @Override
            public void a(p authenticationResult) {

                if (authenticationResult == null ||
                        TextUtils.isEmpty(authenticationResult.d()) ||
                        authenticationResult.x()
                                != p.a_2.Succeeded) {
                    return;
                }

                authResult = authenticationResult;

                //Store the user's unique id
                final SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                prefs.edit().putString(azureUserId, authenticationResult.z()
                        .e()).apply();


                if (authResult != null) {
                    if (!authResult.d().isEmpty()) {
                        try {
                            authResult.z().c();
                            authResult.z().b();
                            String displayableId = authResult.z().a();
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

    private com.microsoft.aad.adal.i_2<p> createAdalRefreshCallback() {
        return new com.microsoft.aad.adal.i_2<p>() {
            @Override
            public void b(Exception exc) {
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

                if (exc instanceof m) {
                    m authException = (m) exc;
                    ADALError errorCode = authException.a();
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
            public void a(p authenticationResult) {
                if (authenticationResult == null ||
                        TextUtils.isEmpty(authenticationResult.d()) ||
                        authenticationResult.x()
                                != p.a_2.Succeeded) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                authResult = authenticationResult;
                if (authResult != null) {
                    if (!authResult.d().isEmpty()) {
                        try {
                            authResult.z().c();
                            authResult.z().b();
                            String displayableId = authResult.z().a();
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


    private void logResponseHeaders(m authException) {
        int responseCode = authException.e();
        String responseMessage =
                "HTTP Response code: " + authException.e();
        if (responseCode < 200 || responseCode > 300) {
            HashMap<String, List<String>> responseHeaders =
                    authException.c();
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

    public native String getEnKey();
    public native String getIvKey();
    public native String getAzureClientId();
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

    private void performTokenRequest(
            a0 request,
            j_2.d_2 callback) {
        net.openid.appauth.m clientAuthentication;
        try {
            clientAuthentication = authHelper.getCurrent().i();
        } catch (net.openid.appauth.m.a_2 ex) {
            return;
        }

        AppController.authService.k(
                request,
                clientAuthentication,
                callback);
    }


    private void openCustomTab() {
        // Wait until the custom tab intent has been built
        try {
            signalLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread()
                    .interrupt();
        }

        try {
            if (isPackageEnabled(this, "com.android.chrome") || isPackageEnabled(this, "com.sec.android.app.sbrowser") || isPackageEnabled(this, "org.mozilla.firefox")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = null;
                    try {
                        intent = AppController.authService.d(authRequestRef.get(), customTabIntentRef.get());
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
                        AppController.authService.h(authRequestRef.get(), pendingIntent);
                    } catch (ActivityNotFoundException e) {
                        new CustomToast(LoginActivity.this, "Please Install Chrome or firefox Browser to continue.", "w");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isPackageEnabled(Context context, String packageN) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageN, 0);
        return ai.enabled;
    }

    private void buildCustomTab() {
        signalLatch = new CountDownLatch(1);
        String uri = authRequestRef.get().e().toString();
        c_2.a_2 builder =
                AppController.authService.b(authRequestRef.get().e());
        builder.b(getResources().getColor(R.color.colorPrimary));

        customTabIntentRef.set(builder.a());
        signalLatch.countDown();
    }

    private native String getEdgePackId();
    private native String getEdgeKeyId();
    private native String getAzureUserId();

    private void checkAuthState() {
        initAppAuthService();
        if (authHelper.getCurrent().h() != null) {
            loginButton.setEnabled(true);
            exchangeTokens();
        } else {
            net.openid.appauth.k.a(appAuthConfig.getDiscoveryUri(),
                    new net.openid.appauth.k.b_2() {
                        @Override
                        public void a(net.openid.appauth.k config,
                                              e_2 ex) {
                            if (config != null) {
                                authHelper.replace(new net.openid.appauth.d_2(config));
                                loginButton.setEnabled(true);
                                exchangeTokens();
                            }
                        }
                    },
                    appAuthConfig.getConnectionBuilder());
        }
    }

    private void startAuthFlow() {
        buildAuthRequest("");
        buildCustomTab();
    }

    private void handleAuthResponse(i_2 authorizationResponse) {
        performTokenRequest(
                authorizationResponse.e(),
                new j_2.d_2() {
                    @Override
                    public void a(b0 response,
                                         e_2 ex) {
                        authHelper.updateAfterTokenResponse(response, ex);
                        if (!authHelper.getCurrent().n()) {
                            String message = "Authorization Code exchange failed" + (ex != null ? ex.d : "");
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
                            net.openid.appauth.d_2 mystate = authHelper.getCurrent();
                            AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), mystate.f().toString(), getApplicationContext());

                            net.openid.appauth.l res = mystate.h().e;
                            if (res == null || res.h() == null) {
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

    private void buildAuthRequest(String loginHintString) {
        Map<String, String> additionalParams = new HashMap<>();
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
        h_2.b_2 builder =
                new h_2.b_2(
                        authHelper.getCurrent().h(),
                        refreshTokenRef.get(),
                        "code",
                        appAuthConfig.getRedirectUri());
        builder.n(appAuthConfig.getScope());
        builder.b(additionalParams);
        builder.j("login");

        authRequestRef.set(builder.a());
    }

    private j_2 createAuthService() {
        net.openid.appauth.b_2.b_3 builder =
                new net.openid.appauth.b_2.b_3();
        builder.b(new net.openid.appauth.d0.e_2(new l(new String(Base64.decode(getEdgePackId().getBytes(), 0)), new String(Base64.decode(getEdgeKeyId().getBytes(), 0)), false, net.openid.appauth.d0.k.c), l.e, l.f, l.g));
        builder.c(appAuthConfig.getConnectionBuilder());
        return new j_2(this, builder.a());
    }

    private void fetchUserProfile() {
        authHelper.getCurrent()
                .s(AppController.authService,
                        new net.openid.appauth.d_2.b_2() {
                            @Override
                            public void a(String accessToken,
                                                 String idToken,
                                                 e_2 ex) {
                                if (ex != null) {
                                    userInfoRef.set(null);
                                    return;
                                }

                                if (!AppController.getPreference(getResources().getString(R.string.tag_mi_token), LoginActivity.this).equals(accessToken)) {
                                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_mi_token), accessToken, getApplicationContext());
                                }


                                net.openid.appauth.l re = authHelper.getCurrent().h().e;
                                String userInfoEndpoint = (appAuthConfig.getUserInfoEndpointUri() != null
                                        ? appAuthConfig.getUserInfoEndpointUri() : re.h()).toString();
                                c.a.a.l<JSONObject> jsonObjReq = new c.a.a.u.i_2(0,
                                        userInfoEndpoint, null, new n.b_2<JSONObject>() {
                                    @Override
                                    public void a(JSONObject response) {
                                        try {

                                            userEmail = response.getString("preferred_username").trim();
                                            final net.openid.appauth.d_2 state =
                                                    authHelper.getCurrent();

                                            state
                                                    .s(AppController.authService,
                                                            new net.openid.appauth.d_2.b_2() {
                                                                @Override
                                                                public void a(String accessToken,
                                                                                     String idToken,
                                                                                     e_2 ex) {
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
                                }, new n.a_2() {
                                    @Override
                                    public void a(s error) {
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
                                        if (error instanceof c.a.a.h_2) {
                                            new CustomToast(LoginActivity.this, getResources().getString(R.string.msg_internet_error), "w");
                                        } else if (error instanceof q) {
                                        } else if (error instanceof c.a.a.a_2) {
                                        } else if (error instanceof c.a.a.k) {
                                        } else if (error instanceof c.a.a.j_2) {
                                        } else if (error instanceof r) {
                                        } else {
                                        }
                                    }
                                }) {
                                    /**
                                     * Passing some request headers
                                     * */
                                    @Override
                                    public Map<String, String> t() {
                                        HashMap<String, String> headers = new HashMap<String, String>();
                                        headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), LoginActivity.this));
                                        headers.put("Content-Type", "application/json; charset=utf-8");
                                        return headers;
                                    }

                                };


                                int socketTimeout = 5600;
                                c.a.a.d_2 policy = new c.a.a.d_2(socketTimeout, 3, 1f);
                                jsonObjReq.N(policy);

                                // Adding request to request queue
                                AppController.getInstance().addToRequestQueue(jsonObjReq, requestTag);
                            }
                        });
    }


    private AuthStateManager getAuthHelper() {
        return authHelper == null ? new AuthStateManager(this) : authHelper;
    }

    private void exchangeTokens() {
        // Use the configured client id, else the registered one, else register the client
        String mRefreshToken = null;
        if ((mRefreshToken = appAuthConfig.getClientId()) != null) {
            refreshTokenRef.set(mRefreshToken);
            startAuthFlow();
            return;
        }

        y mRefreshResponse = authHelper.getCurrent()
                .l();
        if (mRefreshResponse != null) {
            refreshTokenRef.set(mRefreshResponse.b);
            startAuthFlow();
            return;
        }

        x.b_2 mRegistrationBuilder =
                new x.b_2(
                        authHelper.getCurrent().h(),
                        Collections.singletonList(appAuthConfig.getRedirectUri()));
        mRegistrationBuilder.h("client_secret_basic");
        x mRegRequest = mRegistrationBuilder.a();

        AppController.authService.j(mRegRequest,
                new j_2.b_2() {
                    @Override
                    public void a(y response,
                                     e_2 ex) {
                        authHelper.updateAfterRegistration(response, ex);
                        if (response == null) {
                            return;
                        }

                        refreshTokenRef.set(response.b);
                        startAuthFlow();
                    }
                });
    }

    private void initAppAuthService() {
        if (AppController.authService != null)
            AppController.authService.c();
        AppController.authService = createAuthService();
        authRequestRef.set(null);
        customTabIntentRef.set(null);

    }

    void loginWithUsername() {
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

            c.a.a.l<JSONObject> jsObjRequest = new c.a.a.u.i_2
                    (0, AppController.getWserviceBaseUrl(getApplicationContext())+postRequestUrl, null, new n.b_2<JSONObject>() {

                        @Override
                        public void a(final JSONObject response) {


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
                    }, new n.a_2() {
                        @Override
                        public void a(s error) {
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
                            c.a.a.i_2 payload = error.b;
                            if (payload != null && payload.b != null) {
                                int status = payload.a;
                                if (status == 403) {
                                    JSONObject object = null;
                                    try {
                                        object = new JSONObject(new String(payload.b));
                                        String msg = object.getString("Message");
                                        new CustomToast(LoginActivity.this,msg, "e");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            if (error instanceof c.a.a.h_2) {
                                CustomToast toast = new CustomToast(LoginActivity.this, getResources().getString(R.string.msg_internet_error), "w");
                            } else if (error instanceof q) {
                            } else if (error instanceof c.a.a.a_2) {
                            } else if (error instanceof c.a.a.k) {
                            } else if (error instanceof c.a.a.j_2) {
                            } else if (error instanceof r) {
                            } else {
                            }
                        }
                    }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> t() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", getResources().getString(R.string.auth_join_key) + " " + AppController.getPreference(getResources().getString(R.string.tag_mi_token), LoginActivity.this));
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };


            int socketTimeout = 36000;
            c.a.a.d_2 policy = new c.a.a.d_2(socketTimeout, 0, 0f);
            jsObjRequest.N(policy);
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsObjRequest, requestTag);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
