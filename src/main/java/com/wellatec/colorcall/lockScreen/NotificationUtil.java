/*
 * Builds the ongoing notification that keeps LockService in the foreground, and removes it again.
 * createNotification creates a silent, low-importance channel on Android O and later, builds a
 * notification that opens LockScreenSettingActivity when tapped, and passes it to startForeground
 * with id 1. removeNotification cancels id 1, so both methods must keep using the same id.
 */
package com.wellatec.colorcall.lockScreen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.wellatec.colorcall.R;

public class NotificationUtil {
    static void createNotification(Service service) {
        Intent intentServer = new Intent(service, LockScreenSettingActivity.class);
        // With CLEAR_TASK added to NEW_TASK, tapping the notification opens the settings screen in
        // a new task and clears any activities that task already held.
        intentServer.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentServer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT keeps a single pending intent for request code 0 and updates it on
        // each call.
        PendingIntent pIntentServer = PendingIntent.getActivity(service, 0, intentServer, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the manager is null, nothing is built and startForeground is never called.
        if (mNotificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id must match the one passed to the builder. Calling this again with
                // an existing id does not reset the importance the user has chosen for the
                // channel.
                NotificationChannel mNotifyChannel = new NotificationChannel("10001", service.getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
                mNotifyChannel.setSound(null, null);
                mNotifyChannel.setShowBadge(false);
                mNotifyChannel.setLightColor(ContextCompat.getColor(service, R.color.colorPrimary));
                mNotificationManager.createNotificationChannel(mNotifyChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service.getApplicationContext(), "10001");
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setChannelId("10001")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pIntentServer);
            // On O and later the fixed text becomes the title; older versions show the app name as
            // the title and the fixed text below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setContentTitle("Color Call Lock Screen");
            } else {
                builder.setContentText("Color Call Lock Screen");
                builder.setContentTitle(service.getString(R.string.app_name));
            }
            service.startForeground(1, builder.build());
        }
    }

    static void removeNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(1);
        }
    }
}
