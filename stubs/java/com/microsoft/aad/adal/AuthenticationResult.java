// Stand-in for ADAL's AuthenticationResult (com.microsoft.aad.adal, not on Maven Central).
package com.microsoft.aad.adal;

/**
 * Lacks the library's expiry, ID token and tenant; only token, status and user.
 */
public class AuthenticationResult {

    /** A result is made only for a sign-in that succeeded. */
    public enum AuthenticationStatus {
        Succeeded
    }

    private final String accessToken;
    private final AuthenticationStatus status;
    private final UserInfo userInfo;

    AuthenticationResult(String accessToken, AuthenticationStatus status, UserInfo userInfo) {
        this.accessToken = accessToken;
        this.status = status;
        this.userInfo = userInfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public AuthenticationStatus getStatus() {
        return status;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
