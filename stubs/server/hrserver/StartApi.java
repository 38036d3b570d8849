/*
 * Stand-in HR server: company look-up, identity setting, sign-in, password reset, start-up checks,
 * dashboard data and push registration.
 */
package hrserver;

import hrserver.HrServer.Refusal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StartApi {
    /** Literal paths of the services outside the company's web service; the start-up settings name them. */
    static final String COMPANY_LOOKUP = "/Global/CompanyLookup", IDENTITY_ENABLED = "/Global/IdentityEnabled";

    private StartApi() {
    }

    static void register(HrServer s) {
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
            reply.put("IdentityProvider", Crypto.encrypt(s.url() + "/identity"));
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
            String userName = Crypto.decrypt(body.optString("userName"));
            String password = Crypto.decrypt(body.optString("password"));
            JSONObject employee = find(s, "UserName", userName);
            if (employee == null || !employee.getString("Password").equals(password)) {
                throw new Refusal(403, "The user name or password is incorrect.");
            }
            return signedIn(s, employee);
        });
        // The look-up by e-mail after SAML, Google or Azure AD sign-in (encrypted e-mail), and by
        // user name after the identity server's sign-in (its token on the call).
        s.on("GET", "ser_get_account_sysuser", call -> {
            if (call.query.containsKey("email")) {
                String email = Crypto.decrypt(call.param("email"));
                JSONObject employee = find(s, "Email", email == null ? call.param("email") : email);
                if (employee == null) throw new Refusal(403, "No account for this e-mail address.");
                return signedIn(s, employee);
            }
            JSONObject employee = find(s, "Email", call.param("userName"));
            if (employee == null) employee = find(s, "UserName", call.param("userName"));
            if (employee == null) throw new Refusal(403, "No account for this user.");
            return signedIn(s, employee);
        });

        // Password reset: the user name gives the masked mobile number; the mobile number gets a
        // code "sent"; the code and the new password change the password.
        s.on("GET", "ser_set_password", call -> {
            JSONObject employee = find(s, "UserName", call.param("username"));
            if (employee == null) throw new Refusal(400, "No such user.");
            String mobile = employee.getString("Mobile");
            return new JSONObject().put("MaskedMobileNumber", "*******" + mobile.substring(mobile.length() - 3));
        });
        s.on("POST", "ser_set_password", call -> {
            JSONObject body = call.json();
            JSONObject employee = find(s, "UserName", body.optString("Username"));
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
            JSONObject employee = find(s, "UserName", userName);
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
        s.on("GET", "ser_get_mobile_face_recognition_rights", call -> {
            call.user();
            return new JSONObject().put("Assigned", false);
        });
        s.on("GET", "ser_get_face_auth_id", call -> {
            call.user();
            return new JSONObject().put("PersonId", "").put("HasRegistered", false);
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

    static JSONObject find(HrServer s, String field, String value) throws JSONException {
        JSONArray all = s.data.getJSONArray("employees");
        for (int i = 0; value != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getString(field).equalsIgnoreCase(value)) return all.getJSONObject(i);
        }
        return null;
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
