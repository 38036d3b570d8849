// Stand-in for the Azure notifications handler's NotificationsHandler
// (com.microsoft.windowsazure.notifications, not on Maven Central): the app's subclass gets each
// push's data in onReceive.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * Has no onRegistered or onUnregistered, unlike the library.
 */
public abstract class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
