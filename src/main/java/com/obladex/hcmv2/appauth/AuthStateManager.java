/*
 * Keeps one shared AppAuth AuthState for the app, stored as JSON under the "state" key of the
 * private "AuthState" preferences file. The first getAuthState call loads and caches it.
 * setAuthState writes to preferences first and then replaces the cached object. The three update
 * methods apply a library response to the cached state and persist it through setAuthState. The
 * lock serializes preference reads and writes, and the atomic reference stops concurrent first
 * loads from producing two live instances.
 */
package com.obladex.hcmv2.appauth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.RegistrationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * A persistence mechanism for an {@link net.openid.appauth.AuthState}.
 * This class provides thread safe access to a cached instance of the state and a means
 * for persisting the state to SharedPreferences.
 */
public class AuthStateManager {

    /**
     * Null until the first getAuthState or setAuthState; after that, every caller shares the
     * instance held here.
     */
    private final AtomicReference<AuthState> cachedState;
    private final ReentrantLock lock;
    private final SharedPreferences prefs;

    public AuthStateManager(Context context) {
        // Mode 0 is MODE_PRIVATE, so only this app can read the stored state.
        this.prefs = context.getSharedPreferences("AuthState", 0);
        this.lock = new ReentrantLock();
        this.cachedState = new AtomicReference<>();
    }

    private AuthState loadState() {
        AuthState authState;
        this.lock.lock();
        try {
            String currentState = this.prefs.getString("state", null);
            // A missing entry and one that fails to parse both yield an empty AuthState, so
            // callers never receive null from a load.
            if (currentState == null) {
                authState = new AuthState();
            } else {
                try {
                    authState = AuthState.jsonDeserialize(currentState);
                } catch (JSONException jsonException) {
                    authState = new AuthState();
                }
            }
            return authState;
        } finally {
            this.lock.unlock();
        }
    }

    private void saveState(AuthState authState) {
        this.lock.lock();
        try {
            SharedPreferences.Editor edit = this.prefs.edit();
            // Passing null deletes the entry, and the next load then builds an empty AuthState.
            if (authState == null) {
                edit.remove("state");
            } else {
                edit.putString("state", authState.jsonSerializeString());
            }
            // commit writes synchronously and reports success, so a failed write surfaces as an
            // exception instead of being silently lost.
            if (edit.commit()) {
                return;
            }
            throw new IllegalStateException("Failed to write state to shared prefs");
        } finally {
            this.lock.unlock();
        }
    }

    public AuthState getAuthState() {
        if (this.cachedState.get() == null) {
            AuthState loadedState = loadState();
            // If another thread cached a state first, this loaded copy is dropped and that
            // thread's instance is returned, so all callers mutate one object.
            if (this.cachedState.compareAndSet(null, loadedState)) {
                return loadedState;
            }
        }
        return this.cachedState.get();
    }

    public AuthState setAuthState(AuthState authState) {
        // Saving first means a failed write throws before the cache changes, which keeps memory
        // and storage in step.
        saveState(authState);
        this.cachedState.set(authState);
        return authState;
    }

    public AuthState updateAfterAuthorization(AuthorizationResponse response, AuthorizationException exception) {
        AuthState current = getAuthState();
        current.update(response, exception);
        return setAuthState(current);
    }

    public AuthState updateAfterRegistration(RegistrationResponse response, AuthorizationException exception) {
        AuthState current = getAuthState();
        // A failed registration returns the state unchanged and writes nothing.
        if (exception != null) {
            return current;
        }
        current.update(response);
        return setAuthState(current);
    }

    public AuthState updateAfterTokenResponse(TokenResponse response, AuthorizationException ex) {
        AuthState current = getAuthState();
        current.update(response, ex);
        return setAuthState(current);
    }
}
