/*
 * Static helpers used across the app: paths for theme GIFs and ringtones, permission checks that
 * send the user to the matching settings screen, and lookups of the call answer and end icons by
 * theme index. It also holds file-name and extension tests and small conversions for dp and
 * playback time. The only shared data are the two icon tables, which line up by index.
 */
package com.wellatec.colorcall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.OpenableColumns;
import android.provider.Settings;

import com.wellatec.colorcall.R;

import java.io.File;
import java.util.Locale;

public class Utils {
    /**
     * Six answer icons; the same index in ICON_CALL_END gives the matching end icon, so both
     * tables must keep the same order and length.
     */
    private static final int[] ICON_CALL_ANS = {R.drawable.call_ic_1, R.drawable.call_ic_2, R.drawable.call_ic_3, R.drawable.call_ic_4, R.drawable.call_ic_5, R.drawable.call_ic_6};
    private static final int[] ICON_CALL_END = {R.drawable.callend_ic_1, R.drawable.callend_ic_2, R.drawable.callend_ic_3, R.drawable.callend_ic_4, R.drawable.callend_ic_5, R.drawable.callend_ic_6};

    /**
     * The GIF of a theme id inside the folder of theme files.
     */
    public static String getpaththeme(String path, String id) {
        // Example: path "/files/themes" and id "7" give "/files/themes/7.gif". Nothing checks that
        // the file exists.
        return path + File.separator + id + ".gif";
    }

    /**
     * The file of a tone in the app's ringtone folder, which is made when missing.
     */
    public static String getpathRingTone(String tone) {
        // The folder is on shared external storage, so this depends on storage being mounted and
        // on the storage permissions. An existing folder is fine for mkdirs.
        File dir = new File(Environment.getExternalStorageDirectory(), "ColorRingtones");
        dir.mkdirs();
        return new File(dir, tone).getPath();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline rather than throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the app may draw over other apps; otherwise sends the user to grant it.
     */
    public static boolean checkOverlayPermission(Activity activity) {
        // Before Android 6.0 the permission is granted at install, so the check only applies from
        // M on. The settings screen opens for this package and false is returned at once, so
        // callers must check again when the user comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
            return false;
        }
        return true;
    }

    /**
     * index must be 0–5; any other value makes the array access throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int getIconCallAns(int index) {
        return ICON_CALL_ANS[index];
    }

    public static int getIconCallend(int index) {
        return ICON_CALL_END[index];
    }

    public static String getFileName(Context context, Uri uri) {
        String result = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) result = cursor.getString(0);
                cursor.close();
            }
        }
        return result != null ? result : uri.getLastPathSegment();
    }

    public static boolean isImageFile(String path) {
        return hasExtension(path, "jpg", "jpeg", "png", "gif", "bmp", "webp");
    }

    public static boolean isVideoFile(String path) {
        return hasExtension(path, "mp4", "3gp", "mkv", "webm", "avi", "mov");
    }

    /**
     * Matches a dot plus the extension at the end, ignoring case: "CLIP.MP4" counts as video,
     * while "mp4" alone or "a.mp4.tmp" does not.
     */
    private static boolean hasExtension(String path, String... extensions) {
        if (path == null) return false;
        String lower = path.toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (lower.endsWith("." + extension)) return true;
        }
        return false;
    }

    public static float convertDpToPixel(Context context, float dp) {
        // densityDpi / 160 is the scale factor: at 320 dpi, 10 dp gives 20.0 px. The result is not
        // rounded.
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }

    /**
     * Milliseconds as minutes and seconds, e.g. 75000 gives "01:15".
     */
    public static String getTimeString(long millis) {
        // Minutes are not wrapped into hours, so 3,600,000 ms gives "60:00". Leftover milliseconds
        // are cut, so 1999 gives "00:01".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean CheckSystemWrite(Context context) {
        // Writing system settings needs no grant before Android 6.0.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static void intentsystemWrite(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets this start the screen from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void finnishAndRemoveTask(Activity activity) {
        // finishAndRemoveTask exists from Lollipop on; older versions only finish, which leaves
        // the task in the recents list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.finishAndRemoveTask();
        } else {
            activity.finish();
        }
    }

    public static void vibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 50 ms when a vibrator service is present; otherwise does nothing.
        if (vibrator != null) vibrator.vibrate(50);
    }
}
