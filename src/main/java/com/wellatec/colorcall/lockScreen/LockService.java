/*
 * Keeps a screen-off broadcast receiver registered for as long as the service lives, and runs the
 * service in the foreground with an ongoing notification from NotificationUtil. onCreate registers
 * the receiver, onStartCommand posts the notification, and onDestroy unregisters the receiver and
 * cancels the notification. When the app's task is removed, an alarm starts the service again
 * about one second later.
 */
package com.wellatec.colorcall.lockScreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

public class LockService extends Service {

    /**
     * The same instance registered in onCreate must be the one passed to unregisterReceiver in
     * onDestroy.
     */
    private BroadcastReceiver mReceiver;
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new LockScreenReceiver();
        registerReceiver(mReceiver, filter);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command; each call reuses notification id 1, so it replaces the
        // earlier notification rather than adding another.
        NotificationUtil.createNotification(this);
        // START_STICKY lets the system recreate the service after killing it, possibly with a null
        // intent, which this method does not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        NotificationUtil.removeNotification(this);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Schedule a restart of this service shortly after the task is swiped away
        Intent mIntent = new Intent(getApplicationContext(), this.getClass());
        mIntent.setPackage(getPackageName());
        // FLAG_ONE_SHOT means this pending intent can be used only once.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, mIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if(alarmService != null){
            // ELAPSED_REALTIME does not wake the device, so while it sleeps the restart waits
            // until it wakes.
            alarmService.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 1000,
                    restartServicePendingIntent);
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start the service.
        return null;
    }
}
