// Stand-in for the Azure notifications handler's NotificationsManager
// (com.microsoft.windowsazure.notifications, not on Maven Central). The library would register the
// device for pushes from senderId and hand each push to a new handlerClass instance; no push service
// is reached here, so nothing is registered and no push arrives.
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public class NotificationsManager {

    public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> handlerClass) {
    }
}
