/*
 * Keeps the running Application as a static singleton for App.get(), creates one analytics Tracker
 * on first request, and starts or stops the lock-screen LockService.
 */
package com.wellatec.colorcall;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.analytics.Tracker;
import com.wellatec.colorcall.lockScreen.LockService;

public class App extends Application {
    private static App instance;
    /**
     * No purchase flow exists in the app, so it stays unpaid.
     */
    static boolean proVersion = false;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // App.get() returns null until this line runs.
        instance = this;
    }

    public static App get() {
        return instance;
    }

    public static boolean isProVersion() {
        return proVersion;
    }

    /**
     * Synchronized, so two threads asking at the same moment still share a single Tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }

    public void startLockScreen() {
        // ContextCompat uses startForegroundService on API 26 and up and plain startService below.
        ContextCompat.startForegroundService(this, new Intent(this, LockService.class));
    }

    public void stopLockScreen() {
        stopService(new Intent(this, LockService.class));
    }
}
