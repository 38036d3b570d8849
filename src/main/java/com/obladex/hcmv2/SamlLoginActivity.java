/*
 * Runs a SAML sign-in page in a full-screen WebView and returns to the caller once the login flow
 * redirects to the app's callback address. onCreate builds the login URL from stored preferences
 * and clears the WebView cache and cookies. It then calls loadLoginPage, which configures the view
 * and installs SamlWebViewClient. That client watches each navigation: a callback URL has its user
 * name saved encrypted, then result code 110101 is set and the activity finishes.
 */
package com.obladex.hcmv2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.obladex.hcmv2.controller.AppController;

public class SamlLoginActivity extends AppCompatActivity {
    private String loginUrl;
    private WebView webView;
    private void loadLoginPage(){
        // An empty stored login URL leaves the WebView blank, because nothing is configured or
        // loaded.
        if (loginUrl.length() >0) {
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            // JavaScript and multiple windows are enabled, and the Chrome client is installed,
            // before loadUrl so the first page already runs with them.
            webView.getSettings().setSupportMultipleWindows(true);
            webView.setWebViewClient(new SamlWebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
            webView.loadUrl(loginUrl);
        }
    }

    private class SamlWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);



        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (isFinishing()){   }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri callbackUri = Uri.parse(url);
            boolean isCallback = "http".equalsIgnoreCase(callbackUri.getScheme())
                    && "com.obladex.hcmv2".equalsIgnoreCase(callbackUri.getHost());
            int errorIndex = url.indexOf("wow00000://error/500");



            if (isCallback){
                // The view is hidden before finishing, so the callback page is never drawn.
                webView.setVisibility(View.GONE);

                Uri uri=Uri.parse(url);

                String token= uri.getQueryParameter("token");
                String userName = uri.getQueryParameter("uname");

                // Saves the "uname" query parameter encrypted. If the parameter is absent,
                // getQueryParameter returns null and that is what gets stored.
                AppController.saveEncryptedPreference(getResources().getString(R.string.tag_saml_user_name),userName,getApplicationContext());

                // The caller receives result code 110101 with no data intent. The user name is
                // passed only through preferences.
                setResult(110101,null);
                finish();
                return true;
            }

            view.scrollTo(200, 0);

            // Let the WebView load only http and https URLs.
            return !(url.startsWith("http:") || url.startsWith("https:"));
        }
    }


        @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saml_login);

        // Full screen
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Concatenates the stored SAML URL, "?companyCode=" with the stored company code, and a
        // fixed redirectUrl. Nothing is URL-encoded.
        loginUrl =  AppController.getPreference(getResources().getString(R.string.tag_is_saml_url), getApplicationContext())+"?companyCode="+AppController.getPreference(getResources().getString(R.string.tag_is_code_company),getApplicationContext())+"&redirectUrl=com.obladex.hcmv2/oauthcallback";


        webView = (WebView) findViewById(R.id.samlWebView);

        // The cache and all cookies are cleared before loading, so a previous session cannot sign
        // the user in silently.
        webView.clearCache(true);
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // Third-party cookies are allowed only on API 21 and above, where the call exists.
        if (Build.VERSION.SDK_INT >= 21) { cookieManager.setAcceptThirdPartyCookies(webView, true); }
        // Default zoom value
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);


        loadLoginPage();
    }

}
