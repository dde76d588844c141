package com.wellatec.colorcall.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The applied theme (a theme id, or the path of an own theme), its icon pair and the folder of
 * downloaded theme files.
 */
public class SharedPre {
    private static final String KEY_THEME = "theme";
    private static final String KEY_ICON = "icontheme";
    private SharedPreferences preferences;
    private Context context;

    public SharedPre(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("colorcall", Context.MODE_PRIVATE);
    }

    public String getpath() {
        File dir = new File(context.getFilesDir(), "themes");
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * "0" until a theme is applied: callers parse values shorter than four characters as an id.
     */
    public String gettheme() {
        return preferences.getString(KEY_THEME, "0");
    }

    public void puttheme(String theme) {
        preferences.edit().putString(KEY_THEME, theme).apply();
    }

    public int geticontheme() {
        return preferences.getInt(KEY_ICON, 0);
    }

    public void puticontheme(int icon) {
        preferences.edit().putInt(KEY_ICON, icon).apply();
    }
}
