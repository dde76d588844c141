/*
 * Shows a rating prompt and records, in private preferences, that the user chose to rate; isRate
 * reads that flag back.
 */
package com.wellatec.colorcall.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app; once rated it is not asked again.
 */
public class RateThisApp {
    private static final String PREF = "ratethisapp";
    private static final String KEY_RATED = "rated";

    /**
     * Stays false until the Rate now button has been pressed once.
     */
    public static boolean isRate(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(KEY_RATED, false);
    }

    public static void showRateDialogOnBack(final Activity activity) {
        // The Later button has no listener, so it just closes the dialog and stores nothing,
        // leaving the prompt free to appear again.
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before leaving for the store, so it is already set
                        // even if neither store intent can be opened.
                        activity.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putBoolean(KEY_RATED, true).apply();
                        String id = activity.getPackageName();
                        try {
                            // Tries the store app's market: link first; when no activity handles
                            // it, falls back to the web page for the same package id.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                        }
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
