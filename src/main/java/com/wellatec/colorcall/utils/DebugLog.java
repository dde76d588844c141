/*
 * Forwards debug and error messages to android.util.Log. Concatenating with "" turns a null
 * message into the text "null".
 */
package com.wellatec.colorcall.utils;

import android.util.Log;

public class DebugLog {
    public static void d(String tag, String msg) {
        Log.d(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }
}
