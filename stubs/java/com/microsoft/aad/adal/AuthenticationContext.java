// Stand-in for ADAL's AuthenticationContext (com.microsoft.aad.adal, not on Maven Central). It signs
// no one in by itself. acquireToken keeps the callback; the sign-in page's answer comes back through
// onActivityResult: RESULT_OK with the extras "access_token", "user_id" and "displayable_id" (and
// optionally "given_name", "family_name") completes it as a success, anything else as cancelled.
// No token is cached, so acquireTokenSilentAsync fails as the library does without one
// (AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED).
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class AuthenticationContext {

    private AuthenticationCallback<AuthenticationResult> pendingCallback;

    /**
     * The authority is ignored; the library sends its requests there.
     */
    public AuthenticationContext(Context appContext, String authority, boolean validateAuthority) {
    }

    /**
     * Starts no sign-in activity, unlike the library, and ignores every argument but the callback.
     */
    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri,
                             PromptBehavior prompt, AuthenticationCallback<AuthenticationResult> callback) {
        pendingCallback = callback;
    }

    public void acquireTokenSilentAsync(String resource, String clientId, String userId,
                                        final AuthenticationCallback<AuthenticationResult> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new AuthenticationException(ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED,
                        "No cached token for this user"));
            }
        });
    }

    /**
     * requestCode is not checked, unlike the library, so any result completes a pending sign-in.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AuthenticationCallback<AuthenticationResult> callback = pendingCallback;
        if (callback == null) return;
        pendingCallback = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            UserInfo userInfo = new UserInfo(data.getStringExtra("user_id"), data.getStringExtra("displayable_id"),
                    data.getStringExtra("given_name"), data.getStringExtra("family_name"));
            callback.onSuccess(new AuthenticationResult(data.getStringExtra("access_token"),
                    AuthenticationResult.AuthenticationStatus.Succeeded, userInfo));
        } else {
            callback.onError(new AuthenticationException(ADALError.AUTH_FAILED_CANCELLED, "The user cancelled the sign-in"));
        }
    }
}
