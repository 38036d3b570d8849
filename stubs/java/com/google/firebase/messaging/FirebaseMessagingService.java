// Stand-in for Firebase messaging's FirebaseMessagingService (com.google.firebase.messaging, not on
// Maven Central): the service the app extends to hear of a new registration token. No push service
// is reached here, so onNewToken is called only by whoever starts it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Lacks the library's onMessageReceived; only token changes are heard.
 */
public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
