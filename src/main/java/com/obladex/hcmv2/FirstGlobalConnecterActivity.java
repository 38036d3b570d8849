/*
 * Asks for a company code on first launch, encrypts it, and sends it to a lookup service that
 * answers with the company's connection settings. initViews marks the first-time-loading
 * preference and sets up the submit button. The button click stores the typed code in companyCode,
 * encrypts it with encryptValue and calls fetchConnectionSettings. On success the response fields
 * are decrypted where needed and saved as encrypted preferences, together with an identity
 * configuration JSON, and the app moves on to LoginActivity. The key, IV, lookup address and
 * identity client values come from native methods as Base64 text, which is decoded before use.
 */
package com.obladex.hcmv2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import com.obladex.hcmv2.controller.AppController;
import com.obladex.hcmv2.network.ApiRequests;
import com.obladex.hcmv2.network.ResultListener;
import com.obladex.hcmv2.utils.CryptoHelper;
import com.obladex.hcmv2.utils.CustomToast;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstGlobalConnecterActivity extends Activity {

    static {
        System.loadLibrary("native-lib");
    }

    /**
     * The code as typed; it is saved to preferences on success, while only the encrypted form goes
     * into the request.
     */
    String companyCode;
    EditText tokenInput;
    Button submitButton;

    void initViews() {
        tokenInput = (EditText) findViewById(R.id.edtxtToken);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        // Written every time this screen is set up, before any code is submitted.
        AppController.saveEncryptedPreference(getResources().getString(R.string.tag_first_time_loading), "true", getApplicationContext());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companyCode=tokenInput.getText().toString();
                String encCompCode = encryptValue(tokenInput.getText().toString());
                fetchConnectionSettings(encCompCode);
            }
        });
    }

    /**
     * Encrypts with CryptoHelper, using a key derived from the Base64-decoded native key with the
     * argument 31, and the decoded native IV. Any exception prints the trace and returns the empty
     * string, and the request is then sent with an empty code.
     */
    private String encryptValue(String plainValue){
        String encValue="";
        try {
            encValue=new CryptoHelper().encrypt(plainValue, CryptoHelper.deriveKey(new String(Base64.decode(getEnKey().getBytes(), Base64.DEFAULT)),31),new String(Base64.decode(getIvKey().getBytes(), Base64.DEFAULT)));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encValue;
    }

    /**
     * Reverses encryptValue with the same key and IV. Any exception returns the empty string, so a
     * setting that cannot be decrypted is saved as empty.
     */
    private String decryptValue(String encText){
        String plainText="";
        try {
            plainText=new CryptoHelper().decrypt(encText,CryptoHelper.deriveKey(new String(Base64.decode(getEnKey().getBytes(), Base64.DEFAULT)),31),new String(Base64.decode(getIvKey().getBytes(),Base64.DEFAULT)));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plainText;
    }


    /**
     * Uri.encode escapes the encrypted code so characters such as + or / survive as a query value;
     * api-version=2.0 is appended after it.
     */
    void fetchConnectionSettings(String encCompanyCode) {

        String url = new String(Base64.decode(getGlobeUrl().getBytes(), Base64.DEFAULT)) + Uri.encode(encCompanyCode)+"&api-version=2.0";

        ApiRequests.getJson(FirstGlobalConnecterActivity.this,url,null, new ResultListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                try {
                    // getString throws JSONException for any missing key. The catch below then
                    // skips all saving and navigation, and the user stays on this screen.
                    String  wServiceBaseURL = jsonObject.getString("ServiceProvider");
                    String imageBaseUrl = jsonObject.getString("ContentProvider");
                    String isSamlEnabled = jsonObject.getString("IsSAMLEnabled");
                    String samlUrl = jsonObject.getString("SAMLUrl");
                    String isIdentityEnabled = jsonObject.getString("IsIdentityEnabled");
                    String identityUrl = jsonObject.getString("IdentityProvider");

                    // Idp and Tenant are read from AcrConfigs and saved as they arrive, without
                    // decryption.
                    JSONObject acrConfigs = jsonObject.getJSONObject("AcrConfigs");

                    decryptValue(identityUrl);

                    String decIDP = acrConfigs.getString("Idp");
                    String decTenant = acrConfigs.getString("Tenant");

                    decryptValue(imageBaseUrl);
                    decryptValue(wServiceBaseURL);

                    // The company is marked valid with "1", and the service and image base URLs
                    // are stored in decrypted form.
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_code_company), companyCode, getApplicationContext());
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_valid_company), "1", getApplicationContext());
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_wservice_base_url),decryptValue(wServiceBaseURL), getApplicationContext());
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_image_base_url), decryptValue(imageBaseUrl), getApplicationContext());
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_saml_enable_company), isSamlEnabled, getApplicationContext());
                    // Builds the OpenID client configuration saved under tag_is_auth_config. The
                    // client id, redirect URI and logout URI come from native values, and the
                    // discovery URI is the decrypted identity URL plus
                    // /.well-known/openid-configuration.
                    JSONObject identityJson =new JSONObject();
                    try {
                        identityJson.put("client_id",new String(Base64.decode(getIdentityClientId().getBytes(),Base64.DEFAULT)));
                        identityJson.put("redirect_uri",new String(Base64.decode(getIdentityRedirectUri().getBytes(),Base64.DEFAULT)));
                        identityJson.put("authorization_scope","openid profile offline_access tenant_code employee_code webapi");
                        identityJson.put("discovery_uri",decryptValue(identityUrl)+"/.well-known/openid-configuration");
                        identityJson.put("end_session_uri",new String(Base64.decode(getIdentityLogoutRedirectUri().getBytes(),Base64.DEFAULT)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_acr_value_idp), decIDP, getApplicationContext());
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_acr_value_tenant), decTenant, getApplicationContext());
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_auth_config), identityJson.toString(), getApplicationContext());
                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_identity_server_enable_company), isIdentityEnabled, getApplicationContext());

                    String samlUrlValue;

                    // An empty SAMLUrl stores only the decrypted image base URL; otherwise the
                    // decrypted SAML path is appended to it.
                    if (samlUrl.equals("") || samlUrl.isEmpty()) {
                        samlUrlValue = decryptValue(imageBaseUrl) + "" + "";
                    } else {
                        samlUrlValue = decryptValue(imageBaseUrl) + "" + decryptValue(samlUrl);
                    }

                    AppController.saveEncryptedPreference(getResources().getString(R.string.tag_is_saml_url), samlUrlValue, getApplicationContext());
                    // Opens LoginActivity only after every preference is written, and finishes so
                    // that Back does not return here.
                    Intent homeIntent=new Intent(getApplicationContext(),LoginActivity.class);
                    startActivity(homeIntent);
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object error) {
                // A 403 with a JSON body shows the server's Message; any other status that has a
                // body shows nothing from this switch.
                VolleyError apiError = (VolleyError) error;
                NetworkResponse errorPayload = apiError.networkResponse;
                if (errorPayload != null && errorPayload.data != null) {
                    String errorContent = new String(errorPayload.data);
                    JSONObject errorJson = null;

                    switch (errorPayload.statusCode) {
                        case 403:
                            try {
                                errorJson = new JSONObject(errorContent);
                                String errorMsg = errorJson.getString("Message");
                                new CustomToast(FirstGlobalConnecterActivity.this,errorMsg,"w");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }

                }

                // A NetworkError, such as having no connection, shows the generic internet error
                // toast; this check runs whether or not a body was present.
                if (error instanceof NetworkError) {
                    new CustomToast(FirstGlobalConnecterActivity.this,getResources().getString(R.string.msg_internet_error),"w");
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls depend on it.
        setContentView(R.layout.activity_first_global_connecter);
        initViews();
    }

    // Implemented by the 'native-lib' native library.
    private native String getIdentityRedirectUri();
    private native String getIdentityLogoutRedirectUri();
    public native String getIdentityClientId();
    public native String getGlobeUrl();
    public native String getIvKey();
    public native String getEnKey();


}
