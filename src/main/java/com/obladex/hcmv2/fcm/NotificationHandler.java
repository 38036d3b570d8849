/*
 * Handles push bundles delivered through the Windows Azure notifications handler and posts a
 * system notification only while the app's process is in the foreground. onReceive stores its
 * context in a field first, because showNotification and the older-SDK branch of isAppInBackground
 * both read that field. Notice messages carry a NoticeDocumentId and open the notice board. Every
 * other type carries NotificationId, ModuleId and ObjectId and opens the approver list. All ids
 * are parsed as integers.
 */
package com.obladex.hcmv2.fcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.obladex.hcmv2.R;
import com.obladex.hcmv2.noticeboard.NoticeBoardActivity;
import com.obladex.hcmv2.v2.PR_ApproverListActivity;
import com.microsoft.windowsazure.notifications.NotificationsHandler;

import java.util.List;
import java.util.Random;

public class NotificationHandler extends NotificationsHandler {

    private NotificationManager notificationManager;
    Context context;
    private Random random = new Random();

    /**
     * Returns false only when a foreground-importance process lists this package. On API 21 and
     * later it scans every running process, so a null process list or no match leaves the result
     * true; on earlier releases only the first running process's name is compared.
     */
    private boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            }
        } else {
            // This branch reads this.context, not the parameter, so onReceive() must assign the field
            // before calling this method.
            ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am.getRunningAppProcesses().get(0).processName.equalsIgnoreCase(this.context.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }

    /**
     * Builds the tap intent from isNotice, registers the channel on Android O and later, then
     * posts under notificationId. A later message with the same id replaces the earlier one;
     * notices always arrive here with id 0, so each new notice replaces the previous one.
     */
    private void showNotification(String title, String message, int notificationId, int moduleId, int objectId, int noticeDocumentId, boolean isNotice) {
        Intent notificationIntent;
        if(isNotice) {
            notificationIntent = new Intent(context, NoticeBoardActivity.class);
            // Ids travel as strings, so 17 is sent as "17".
            notificationIntent.putExtra("NoticeDocumentId", "" + noticeDocumentId);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }else{
            notificationIntent = new Intent(context, PR_ApproverListActivity.class);
            notificationIntent.putExtra("ModuleId", ""+moduleId);
            notificationIntent.putExtra("ObjectId", ""+objectId);
            notificationIntent.putExtra("NotificationId", ""+notificationId);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String id = context.getString(R.string.default_notification_channel_id);
            CharSequence name = "MI_HCM";
            String description = "HCM_Mobile";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);

            // Creating a channel with an existing id again is allowed, and Android keeps that
            // channel's current importance.
            notificationManager.createNotificationChannel(channel);
        }

        // Request code falls in 1000..9998, so separate notifications usually get distinct
        // PendingIntents instead of one overwriting the other's extras; FLAG_ONE_SHOT lets each be
        // fired once.
        int pendingRequest = random.nextInt(8999) + 1000;
        PendingIntent pi = PendingIntent.getActivity(context, pendingRequest, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Same id as the channel created above, so on Android O and later the notification goes to
        // that channel.
        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder builderCompact = new NotificationCompat.Builder(context, channelId);
        builderCompact.setSmallIcon(R.drawable.ic_launcher); //Set notification icon
        builderCompact.setContentTitle(title);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        builderCompact.setStyle(style);
        builderCompact.setSound(uri);
        builderCompact.setAutoCancel(true);
        builderCompact.setContentText(message);
        builderCompact.setContentIntent(pi);

        notificationManager.notify(notificationId, builderCompact.build());
    }

    @Override
    public void onReceive(Context context, Bundle bundle) {
        this.context = context;
        // Computed after the field is set, since the older-SDK branch depends on it.
        boolean inBack =isAppInBackground(context);

        for (String key : bundle.keySet()) {
            String value = "Key: " + key + " Value: " + bundle.get(key);
        }

        // Title and body come from the notification payload keys; a missing key gives null.
        String message = bundle.getString("gcm.notification.body");
        String title = bundle.getString("gcm.notification.title");
        String type = bundle.getString("NotificationType");
        int objectId =0, moduleId =0, noticeDocumentId=0, notificationId=0;

        // A missing NotificationType, or a missing or non-numeric id, throws here before anything
        // is shown; the match on "Notice" ignores case.
        if(type.equalsIgnoreCase("Notice")) {
            noticeDocumentId = Integer.parseInt(bundle.getString("NoticeDocumentId"));
        }else{
            notificationId = Integer.parseInt(bundle.getString("NotificationId"));
            moduleId = Integer.parseInt(bundle.getString("ModuleId"));
            objectId = Integer.parseInt(bundle.getString("ObjectId"));
        }

        // The notification is only shown while the app is in the foreground
        if(!inBack){
            showNotification(title, message, notificationId, moduleId, objectId, noticeDocumentId, type.equalsIgnoreCase("Notice"));
        }
    }
}
