/*
 * Sign-in tests, each starting from the first screen a user sees: company set-up, then password,
 * identity-server, SAML, Google and Azure AD sign-in, and password reset. Every successful path
 * ends in assertOpensTheDashboardFor, which checks that the dashboard was started and that the
 * login response was stored for the expected employee code. browse and fetch do the browser's part
 * by calling the server over HTTP directly. Activity results are delivered by hand through
 * receiveResult or onActivityResult, because Robolectric only records the intents that are
 * started. identitySettings runs once before any test.
 */
package com.obladex.hcmv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obladex.hcmv2.v2.ResetPasswordActivity;

import hrserver.StartApi;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.browser.BrowserDescriptor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Company set-up, the sign-in paths and the password reset, each from its first screen. (The JDK's
 * own TLS reaches the identity server: Conscrypt's EC parameters fail the JDK's TLS set-up.)
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignInTest extends AppHost {

    /** The identity settings this checkout gives the native-lib stand-in; the phone trusts the identity server. */
    @BeforeClass
    public static void identitySettings() throws Exception {
        // The redirect URIs use the app's own package as their scheme, so the identity server's
        // redirect leads back into the app.
        setting("getIdentityClientId", "hcm-mobile");
        setting("getIdentityRedirectUri", "com.obladex.hcmv2:/oauthredirect");
        setting("getIdentityLogoutRedirectUri", "com.obladex.hcmv2:/endsession");
        // From here on every HttpsURLConnection, in fetch and in the app alike, uses the server's
        // TLS context.
        HttpsURLConnection.setDefaultSSLSocketFactory(StartApi.tls().getSocketFactory());
    }

    @Test
    public void companyCodeStoresTheSettingsAndOpensLogin() {
        LoginActivity login = next(setUpCompany("ACME"), LoginActivity.class);
        // A valid code stores the flag 1, the code itself and the server's address as the web
        // service base URL.
        assertEquals("1", pref(R.string.tag_is_valid_company));
        assertEquals("ACME", pref(R.string.tag_is_code_company));
        assertEquals(server.url(), pref(R.string.tag_wservice_base_url));
        // A company that signs in with a password shows the password field.
        assertEquals(View.VISIBLE, login.findViewById(R.id.etxtPassword).getVisibility());
    }

    @Test
    public void unknownCompanyCodeShowsTheServersMessage() {
        FirstGlobalConnecterActivity setUp = open(FirstGlobalConnecterActivity.class);
        type(setUp, R.id.edtxtToken, "NOSUCH");
        setUp.findViewById(R.id.btnSubmit).performClick();
        assertEquals("The company code is not valid.", awaitToast());
        // An unknown code starts no screen and stores the flag -999 instead of 1.
        assertNull(shadowOf(setUp).getNextStartedActivity());
        assertEquals("-999", pref(R.string.tag_is_valid_company));
    }

    @Test
    public void passwordSignInStoresTheLoginResponseAndOpensTheDashboard() throws Exception {
        companySetUp();
        LoginActivity login = open(LoginActivity.class);
        signIn(login, "john", "secret");
        assertOpensTheDashboardFor(login, "1001");
    }

    @Test
    public void passwordSignInRefusesAnEmptyFieldAndAWrongPassword() {
        companySetUp();
        LoginActivity login = open(LoginActivity.class);
        signIn(login, "john", " ");
        // A password of a single space counts as empty, and the error is set on the field instead
        // of being shown as a toast.
        assertEquals("can't be empty!", String.valueOf(((EditText) login.findViewById(R.id.etxtPassword)).getError()));
        signIn(login, "john", "wrong");
        assertEquals("The user name or password is incorrect.", awaitToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void identityServerSignIn() throws Exception {
        // The browser must exist before set-up so that the login has a matching browser to use.
        installBrowser();
        LoginActivity login = next(setUpCompany("ACMEID"), LoginActivity.class);
        View button = login.findViewById(R.id.btnLogin);
        // The button is enabled only after set-up finishes, so it is not clicked before then.
        waitFor(button::isEnabled);
        button.performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        // AppAuth's own activity opens the browser; the browser signs in and comes back to it.
        ActivityController<AuthorizationManagementActivity> flow = Robolectric.buildActivity(AuthorizationManagementActivity.class, request).setup();
        // The intent started for the browser carries the authorization address as its data.
        String redirect = browse(shadowOf(flow.get()).getNextStartedActivity().getDataString(), "john", "secret");
        // Pausing, delivering the redirect as a new intent and resuming repeats the return from
        // the browser; AppAuth then sets its result.
        flow.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(context(), Uri.parse(redirect))).resume();
        // The original request intent pairs the result with the login's pending request.
        shadowOf(login).receiveResult(request, shadowOf(flow.get()).getResultCode(), shadowOf(flow.get()).getResultIntent());
        assertOpensTheDashboardFor(login, "1001");
    }

    @Test
    public void samlSignIn() throws Exception {
        LoginActivity login = next(setUpCompany("ACMESAML"), LoginActivity.class);
        login.findViewById(R.id.btnLogin).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        // The SAML screen gets the very intent the login started, so it opens the sign-in page
        // that intent asks for.
        SamlLoginActivity saml = open(SamlLoginActivity.class, request);
        WebView page = saml.findViewById(R.id.samlWebView);
        String callback = browse(shadowOf(page).getLastLoadedUrl(), "john", "secret");
        // The WebViewClient is called with the callback address, as the WebView would be on
        // navigation, and the SAML screen answers by setting its result.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
        shadowOf(login).receiveResult(request, shadowOf(saml).getResultCode(), null);
        assertOpensTheDashboardFor(login, "1001");
    }

    @Test
    public void googleSignIn() throws Exception {
        companySetUp();
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.btnGplusSignin).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        // Google's sign-in page answers with the account (read by the library from its JSON form).
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("email", "ann@acme.test")
                .put("expirationTime", "0").put("obfuscatedIdentifier", "ann").put("grantedScopes", new JSONArray()).toString());
        // Sign-in is matched by the account's email, and that email belongs to employee 1003.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertOpensTheDashboardFor(login, "1003");
    }

    @Test
    public void azureAdSignIn() throws Exception {
        companySetUp();
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.btnAzureSign).performClick();
        // idle runs the work the click posted before the result arrives under request code 1001.
        idle();
        // ADAL's sign-in page answers (the ADAL stand-in completes acquireToken from these extras).
        login.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("access_token", "aad-token")
                .putExtra("user_id", "aad-mary").putExtra("displayable_id", "mary@acme.test"));
        assertOpensTheDashboardFor(login, "1002");
    }

    @Test
    public void resetPasswordThenSignInWithTheNewOne() throws Exception {
        companySetUp();
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.textResetPass).performClick();
        ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
        reset.findViewById(R.id.btnInitiate).performClick();
        assertEquals(string(R.string.required), String.valueOf(((EditText) reset.findViewById(R.id.etxtUsername)).getError()));
        type(reset, R.id.etxtUsername, "ann");
        reset.findViewById(R.id.btnInitiate).performClick();
        waitFor(() -> reset.findViewById(R.id.layer2).getVisibility() == View.VISIBLE);
        // Only the last three digits of the stored phone number are shown.
        assertEquals("*******503", ((TextView) reset.findViewById(R.id.verifyPhone)).getText().toString());
        type(reset, R.id.mobile, "+94771234503");
        reset.findViewById(R.id.btnSendVerification).performClick();
        waitFor(() -> reset.findViewById(R.id.layer3).getVisibility() == View.VISIBLE);
        // The code the server "sent" by SMS, as the user reads it.
        type(reset, R.id.verifi_code, server.data.getJSONObject("resetCodes").getString("ann"));
        type(reset, R.id.new_pass, "n3w-secret");
        // A confirmation that does not match is tried first; it must give the mismatch error and
        // not submit.
        type(reset, R.id.confirm_pass, "other");
        reset.findViewById(R.id.btnProceed).performClick();
        assertEquals(string(R.string.mismatch), String.valueOf(((EditText) reset.findViewById(R.id.confirm_pass)).getError()));
        type(reset, R.id.confirm_pass, "n3w-secret");
        reset.findViewById(R.id.btnProceed).performClick();
        waitFor(reset::isFinishing);
        assertEquals("Your password was changed.", toast());
        // The login screen stays open behind the reset, so the new password is used on it
        // directly.
        signIn(login, "ann", "n3w-secret");
        assertOpensTheDashboardFor(login, "1003");
    }

    /** Runs company set-up with the code; returns the set-up screen, which goes on to the login. */
    static FirstGlobalConnecterActivity setUpCompany(String code) {
        FirstGlobalConnecterActivity setUp = open(FirstGlobalConnecterActivity.class);
        type(setUp, R.id.edtxtToken, code);
        setUp.findViewById(R.id.btnSubmit).performClick();
        return setUp;
    }

    static void signIn(LoginActivity login, String userName, String password) {
        type(login, R.id.etxtUsername, userName);
        type(login, R.id.etxtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static Intent awaitStarted(Activity from) {
        // peek leaves the intent in place while waiting, and get then takes it, so the next call
        // sees the next start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The sign-in succeeded: the login opened the dashboard and stored the employee's login response. */
    static void assertOpensTheDashboardFor(LoginActivity login, String employeeCode) throws Exception {
        assertEquals(DashboardActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertEquals("1", pref(R.string.tag_is_user_logged));
        // The stored login response is parsed, and its sysUser.EmployeeCode names the employee who
        // signed in.
        assertEquals(employeeCode, new JSONObject(pref(R.string.tag_login_response)).getJSONObject("sysUser").getString("EmployeeCode"));
    }

    /**
     * The browser's part: opens the sign-in page, submits its form with the user's name and password,
     * and returns the address the next page sends the browser on to.
     */
    static String browse(String url, String userName, String password) throws Exception {
        // A GET must first return the sign-in form, and the POST then sends the credentials. They
        // are not URL-encoded, so callers pass plain values.
        assertTrue(fetch(url, null).contains("<form method=\"post\">"));
        String page = fetch(url, "username=" + userName + "&password=" + password);
        // The onward address is read from a url= attribute up to the closing quote; for example,
        // url=a?x=1&amp;y=2" gives a?x=1&y=2 once &amp; is decoded.
        Matcher onward = Pattern.compile("url=([^\"]+)\"").matcher(page);
        assertTrue(page, onward.find());
        return onward.group(1).replace("&amp;", "&");
    }

    static String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes HttpURLConnection send a POST, and with no form the request stays
        // a GET.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a failed page fails the test instead of
        // returning an error body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * A browser on the phone (the package the sign-in button asks for), with the signature that this
     * checkout's native settings allow for the identity server's sign-in page.
     */
    static void installBrowser() throws Exception {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.android.chrome";
        // The signature's hash is stored below as getEdgeKeyId, so this browser matches the
        // signature the settings allow.
        browser.signatures = new Signature[] {new Signature("0a0b0c0d")};
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        packages.installPackage(browser);
        ComponentName page = new ComponentName(browser.packageName, browser.packageName + ".Main");
        packages.addActivityIfNotPresent(page);
        // A VIEW filter for http and https with BROWSABLE and DEFAULT makes this activity answer
        // browser queries for web addresses.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(page, filter);
        // The package name and the signature hash go into the settings that the sign-in code
        // checks the browser against.
        setting("getEdgePackId", browser.packageName);
        setting("getEdgeKeyId", BrowserDescriptor.generateSignatureHash(browser.signatures[0]));
    }
}
