/*
 * Hands each new Firebase messaging token to RegistrationIntentService as queued background work.
 */
package com.obladex.hcmv2.fcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // onHandleWork there ignores this extra and fetches the token again.
        intent.putExtra("NEW_TOKEN", s);
        RegistrationIntentService.enqueueRegistration(this, intent);
    }
}
