/*
 * Builds an AppAuth AuthorizationService configured with the connection builder from
 * AppAuthConfig, creates a fresh AuthStateManager, and hands both to an AuthReadyListener. connect
 * can be called again; each call disposes the earlier service before replacing it.
 */
package com.obladex.hcmv2.appauth;

import android.content.Context;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationService;

public class AuthLauncher
{
    private AuthorizationService authService;
    private AuthStateManager authClient;
    private AppAuthConfig preferences;
    private Context context;
    private AuthReadyListener listener;

    public AuthLauncher(Context context, AuthReadyListener listener)
    {
        this.context = context;
        this.listener = listener;
        this.preferences = AppAuthConfig.getInstance(context);
    }

    public void connect()
    {

        // Releases the resources of the earlier service before a new one takes its place.
        if (authService != null)
        {
            authService.dispose();
            authService = null;
        }

        AppAuthConfiguration serviceConfig =
                new AppAuthConfiguration.Builder()
                        .setConnectionBuilder(preferences.getConnectionBuilder())
                        .build();
        authService = new AuthorizationService(context, serviceConfig);
        authClient = new AuthStateManager(context);
        // The listener is called within connect itself, once for each call.
        listener.onAuthReady(authService, authClient);

    }

    public interface AuthReadyListener
    {

        void onAuthReady(AuthorizationService authService, AuthStateManager authClient);
    }

}
