/*
 * Stand-in HR server: company look-up, identity setting, sign-in (by password, and the stand-ins of
 * the identity server and the SAML page), password reset, start-up checks, dashboard data and push
 * registration.
 */
package hrserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import hrserver.HrServer.Refusal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the HR server's start-up, sign-in, password-reset, dashboard and push-registration
 * services on an HrServer, and puts its /identity services behind a loopback HTTPS listener that
 * relays each call to the server registered last.
 */
public final class StartApi {
    /** Literal paths of the services outside the company's web service; the start-up settings name them. */
    static final String COMPANY_LOOKUP = "/Global/CompanyLookup", IDENTITY_ENABLED = "/Global/IdentityEnabled";
    /** The SAML sign-in page (a company's SAMLUrl, on its content host) and the identity server's services. */
    static final String SAML_PAGE = "/Saml/Login", IDENTITY = "/identity";

    private static SSLContext tls;
    private static HttpsServer identityFront;
    private static volatile HrServer identityTarget;

    private StartApi() {
    }

    static void register(HrServer s) {
        identityTarget = s;
        // The phone's connectivity check (a walled-garden probe), reached through the host's proxy setting.
        s.on("GET", "/generate_204", call -> null);
        s.on("GET", COMPANY_LOOKUP, call -> {
            JSONObject company = company(s, Crypto.decrypt(call.param("code")));
            JSONObject reply = new JSONObject();
            reply.put("ServiceProvider", Crypto.encrypt(s.url()));
            reply.put("ContentProvider", Crypto.encrypt(s.url()));
            reply.put("IsSAMLEnabled", company.getString("IsSAMLEnabled"));
            String saml = company.getString("SAMLUrl");
            reply.put("SAMLUrl", saml.isEmpty() ? "" : Crypto.encrypt(saml));
            reply.put("IsIdentityEnabled", company.getString("IsIdentityEnabled"));
            reply.put("IdentityProvider", Crypto.encrypt(identityServer() + IDENTITY));
            reply.put("AcrConfigs", new JSONObject().put("Idp", company.getString("Idp")).put("Tenant", company.getString("Tenant")));
            return reply;
        });
        s.on("GET", IDENTITY_ENABLED, call -> {
            String code = Crypto.decrypt(call.param("code"));
            JSONObject company = company(s, code == null ? call.param("code") : code);
            return new JSONObject().put("IdentityEnabled", company.getString("IsIdentityEnabled").equalsIgnoreCase("true"));
        });

        s.on("POST", "ser_get_account_sysuser_newpost", call -> {
            JSONObject body = call.json();
            return signedIn(s, checkPassword(s, Crypto.decrypt(body.optString("userName")), Crypto.decrypt(body.optString("password"))));
        });
        // The look-up by e-mail after SAML, Google or Azure AD sign-in (encrypted e-mail), and by
        // user name after the identity server's sign-in (its token on the call).
        s.on("GET", "ser_get_account_sysuser", call -> {
            if (call.query.containsKey("email")) {
                String email = Crypto.decrypt(call.param("email"));
                JSONObject employee = s.find("Email", email == null ? call.param("email") : email);
                if (employee == null) throw new Refusal(403, "No account for this e-mail address.");
                return signedIn(s, employee);
            }
            JSONObject employee = call.user();
            if (!call.param("userName").equalsIgnoreCase(employee.getString("Email"))) throw new Refusal(403, "No account for this user.");
            return signedIn(s, employee);
        });

        // The SAML page: a sign-in form; once signed in, the browser is sent on to the app's callback
        // address (http://<redirectUrl>) with the user's e-mail address as "uname".
        s.on("GET", SAML_PAGE, call -> signInPage(company(s, call.param("companyCode")).getString("TenantCodeName")));
        s.on("POST", SAML_PAGE, call -> {
            company(s, call.param("companyCode"));
            Map<String, String> form = HrServer.parseQuery(call.body);
            JSONObject employee = checkPassword(s, form.get("username"), form.get("password"));
            return onwardPage("http://" + call.param("redirectUrl") + "?token=" + s.signIn(employee.getString("EmployeeCode"))
                    + "&uname=" + encode(employee.getString("Email")));
        });

        // The identity server (OpenID Connect, authorization code with PKCE), at its own https address.
        s.on("GET", IDENTITY + "/.well-known/openid-configuration", call -> {
            String base = identityServer() + IDENTITY;
            return new JSONObject().put("issuer", base).put("authorization_endpoint", base + "/connect/authorize")
                    .put("token_endpoint", base + "/connect/token").put("userinfo_endpoint", base + "/connect/userinfo")
                    .put("end_session_endpoint", base + "/connect/endsession").put("jwks_uri", base + "/.well-known/jwks")
                    .put("response_types_supported", new JSONArray().put("code"))
                    .put("subject_types_supported", new JSONArray().put("public"))
                    .put("id_token_signing_alg_values_supported", new JSONArray().put("RS256"));
        });
        s.on("GET", IDENTITY + "/connect/authorize", call -> signInPage("Sign in"));
        s.on("POST", IDENTITY + "/connect/authorize", call -> {
            Map<String, String> form = HrServer.parseQuery(call.body);
            JSONObject employee = checkPassword(s, form.get("username"), form.get("password"));
            String code = UUID.randomUUID().toString();
            s.data.getJSONObject("authCodes").put(code, new JSONObject().put("EmployeeCode", employee.getString("EmployeeCode"))
                    .put("client_id", call.param("client_id")).put("redirect_uri", call.param("redirect_uri"))
                    .put("code_challenge", call.param("code_challenge")));
            return onwardPage(call.param("redirect_uri") + "?code=" + code + "&state=" + encode(call.param("state")));
        });
        s.on("POST", IDENTITY + "/connect/token", call -> {
            Map<String, String> form = HrServer.parseQuery(call.body);
            JSONObject grant = (JSONObject) s.data.getJSONObject("authCodes").remove(String.valueOf(form.get("code")));
            // The verifier is always hashed as S256 and compared with the stored challenge,
            // whatever code_challenge_method the authorize call sent. A client that asked for the
            // plain method therefore gets invalid_grant here.
            if (grant == null || !grant.getString("client_id").equals(form.get("client_id"))
                    || !grant.getString("redirect_uri").equals(form.get("redirect_uri"))
                    || !grant.getString("code_challenge").equals(s256(form.get("code_verifier")))) {
                throw new Refusal(400, "invalid_grant");
            }
            // The reply carries only an access token, its type and a lifetime. An OpenID Connect
            // token response for the authorization-code flow also includes an id_token, and this
            // stub never issues one.
            return new JSONObject().put("access_token", s.signIn(grant.getString("EmployeeCode"))).put("token_type", "Bearer").put("expires_in", 3600);
        });
        s.on("GET", IDENTITY + "/connect/userinfo", call -> {
            JSONObject employee = call.user();
            return new JSONObject().put("preferred_username", employee.getString("Email"));
        });
        // Sign-out in the browser: back to the app's end-session address.
        s.on("GET", IDENTITY + "/connect/endsession", call -> onwardPage(call.param("post_logout_redirect_uri")
                + (call.query.containsKey("state") ? "?state=" + encode(call.param("state")) : "")));

        // Password reset: the user name gives the masked mobile number; the mobile number gets a
        // code "sent"; the code and the new password change the password.
        s.on("GET", "ser_set_password", call -> {
            JSONObject employee = s.find("UserName", call.param("username"));
            if (employee == null) throw new Refusal(400, "No such user.");
            String mobile = employee.getString("Mobile");
            return new JSONObject().put("MaskedMobileNumber", "*******" + mobile.substring(mobile.length() - 3));
        });
        s.on("POST", "ser_set_password", call -> {
            JSONObject body = call.json();
            JSONObject employee = s.find("UserName", body.optString("Username"));
            if (employee == null || !employee.getString("Mobile").equals(body.optString("UserMobileNumber"))) {
                return new JSONObject().put("Success", false).put("Message", "The mobile number does not match.");
            }
            String code = String.valueOf(100000 + (int) (Math.random() * 900000));
            s.data.getJSONObject("resetCodes").put(employee.getString("UserName"), code);
            return new JSONObject().put("Success", true).put("Message", "A verification code was sent to your mobile.");
        });
        s.on("PUT", "ser_set_password", call -> {
            JSONObject body = call.json();
            String userName = body.optString("Username");
            JSONObject codes = s.data.getJSONObject("resetCodes");
            JSONObject employee = s.find("UserName", userName);
            if (employee == null || !body.optString("Code").equals(codes.optString(userName, null))) {
                throw new Refusal(400, "The verification code is not valid.");
            }
            employee.put("Password", body.getString("Password"));
            codes.remove(userName);
            return new JSONObject().put("Success", true).put("Message", "Your password was changed.");
        });

        s.on("GET", "ser_get_current_user_status", call -> new JSONObject().put("IsActive", call.user().getBoolean("IsActive")));
        s.on("POST", "ser_post_activity_logger", call -> {
            s.data.getJSONArray("activityLog").put(call.json().put("EmployeeCode", call.user().getString("EmployeeCode")));
            return new JSONObject().put("Success", true);
        });
        s.on("GET", "ser_app_release_chk", call -> s.data.getJSONObject("release"));

        s.on("GET", "ser_get_mobile_role_rights", call -> {
            call.user();
            return new JSONObject().put("ViewRight", s.data.getString("mobileRights"));
        });
        s.on("GET", "ser_get_app_setting", call -> {
            call.user();
            return new JSONObject().put("Value", s.data.getJSONObject("appSettings").optInt(call.param("key"), 0));
        });
        // Face check-in: on when the company enables it; a face is registered for an employee with a FacePersonId.
        s.on("GET", "ser_get_mobile_face_recognition_rights", call -> {
            call.user();
            return new JSONObject().put("Assigned", s.data.getJSONObject("appSettings").optInt("EnableFaceCheckin") == 1);
        });
        s.on("GET", "ser_get_face_auth_id", call -> {
            String personId = call.user().optString("FacePersonId");
            return new JSONObject().put("PersonId", personId).put("HasRegistered", !personId.isEmpty());
        });
        s.on("GET", "ser_get_performance_template", call -> {
            call.user();
            return s.data.getJSONObject("performanceTemplate");
        });
        s.on("GET", "ser_get_mobile_menu_detail", call -> {
            call.user();
            JSONArray menus = new JSONArray();
            JSONArray ids = s.data.getJSONArray("menus");
            for (int i = 0; i < ids.length(); i++) menus.put(new JSONObject().put("MenuId", ids.getInt(i)));
            return menus;
        });
        s.on("GET", "ser_get_notification_count", call -> {
            String code = call.user().getString("EmployeeCode");
            return new JSONObject().put("NotificationCount", s.counts("notifications", code))
                    .put("ToDoCount", s.counts("todo", code)).put("NoticeBoardCount", s.counts("notices", code));
        });
        s.on("GET", "ser_custom_logo_new", call -> new JSONObject().put("Value", company(s, call.param("TenantCode")).getString("LogoPath")));
        s.on("PUT", "ser_notification_registration", call -> {
            JSONObject body = call.json();
            s.data.getJSONObject("deviceTokens").put(call.user().getString("EmployeeCode"), body.getString("DeviceToken"));
            return new JSONObject().put("Success", true);
        });
    }

    static JSONObject company(HrServer s, String code) throws JSONException {
        JSONArray companies = s.data.getJSONArray("companies");
        for (int i = 0; code != null && i < companies.length(); i++) {
            if (companies.getJSONObject(i).getString("Code").equalsIgnoreCase(code)) return companies.getJSONObject(i);
        }
        throw new Refusal(403, "The company code is not valid.");
    }

    static JSONObject checkPassword(HrServer s, String userName, String password) throws JSONException {
        JSONObject employee = s.find("UserName", userName);
        if (employee == null || !employee.getString("Password").equals(password)) {
            throw new Refusal(403, "The user name or password is incorrect.");
        }
        return employee;
    }

    /** A sign-in form that posts the user's name and password back to the page's own address. */
    static String signInPage(String title) {
        return "<html><body><h1>" + title + "</h1><form method=\"post\"><input name=\"username\">"
                + "<input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>";
    }

    /** The page that sends the browser on to the given address. */
    static String onwardPage(String url) {
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + url.replace("&", "&amp;") + "\"></head></html>";
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    static String s256(String verifier) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(verifier).getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    }

    /**
     * The identity server's address. AppAuth's connections accept https only, so the identity server
     * listens with TLS on the loopback address and a free port (one for the process), and passes each
     * call on to the /identity services of the server started last.
     */
    public static synchronized String identityServer() throws Exception {
        if (identityFront == null) {
            identityFront = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            identityFront.setHttpsConfigurator(new HttpsConfigurator(tls()));
            identityFront.createContext(IDENTITY, StartApi::forward);
            identityFront.start();
        }
        return "https://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + identityFront.getAddress().getPort();
    }

    /**
     * TLS with a certificate made for this run by the JDK's keytool: the identity server presents it;
     * the phone's side (the test host) trusts it.
     */
    public static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("identity", ".p12");
            store.delete();
            store.deleteOnExit();
            String host = InetAddress.getLoopbackAddress().getHostAddress(), pass = UUID.randomUUID().toString();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                    "-keyalg", "RSA", "-alias", "identity", "-dname", "CN=" + host, "-ext", "san=ip:" + host, "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", pass)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass.toCharArray());
            }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, pass.toCharArray());
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        }
        return tls;
    }

    private static void forward(HttpExchange exchange) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(identityTarget.url() + exchange.getRequestURI()).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(exchange.getRequestMethod());
        for (String name : new String[] {"Authorization", "Content-Type"}) {
            String value = exchange.getRequestHeaders().getFirst(name);
            if (value != null) c.setRequestProperty(name, value);
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length > 0) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        byte[] reply = in == null ? new byte[0] : in.readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", String.valueOf(c.getContentType()));
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(reply);
        }
    }

    /** The login response the app stores whole and reads on the dashboard. */
    public static JSONObject signedIn(HrServer s, JSONObject employee) throws Exception {
        if (!employee.getBoolean("IsActive")) throw new Refusal(403, "This account is not active.");
        JSONObject company = s.data.getJSONArray("companies").getJSONObject(0);
        String code = employee.getString("EmployeeCode");
        JSONObject sysUser = new JSONObject().put("EmployeeCode", code).put("FirstName", employee.getString("FirstName"))
                .put("ImagePath", employee.getString("ImagePath")).put("DesignationName", employee.getString("DesignationName"))
                .put("DbSchemaCode", company.getString("DbSchemaCode"));
        return new JSONObject().put("sysUser", sysUser)
                .put("tenant", new JSONObject().put("LegislativeCode", company.getString("LegislativeCode"))
                        .put("TenantCodeName", company.getString("TenantCodeName")))
                .put("miWebToken", new JSONObject().put("AuthorizationToken", s.signIn(code)).put("DbSchemaCode", company.getString("DbSchemaCode")))
                .put("encryptDbSchemaCode", Crypto.encrypt(company.getString("DbSchemaCode")))
                .put("permissionStr", s.data.getString("permissionStr"));
    }
}
