/*
 * Starts LockScreenActivity when the screen turns off, provided the lock screen is enabled in
 * LockManager.
 */
package com.wellatec.colorcall.lockScreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LockScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Appending "" turns a null action into the text "null", so the equals check below cannot
        // throw.
        String action = intent.getAction() + "";
        Log.e("action", "" + action);
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            if (!LockManager.get.isEnable()) return;
            // NEW_TASK is required when starting an activity from a receiver's context. Combined
            // with CLEAR_TASK, it clears the existing task first.
            Intent lockScreen = new Intent(context, LockScreenActivity.class);
            lockScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            lockScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lockScreen);
        }
    }
}
