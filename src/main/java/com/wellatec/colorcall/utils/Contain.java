package com.wellatec.colorcall.utils;

/**
 * Table names and the server addresses. The system property colorcall.server (or a test) points
 * every address at one server, such as the content-server stand-in on this machine.
 */
public class Contain {
    public static final String DATABASE_NAME = "colorcall.db";
    public static final String TABLE_THEME = "theme";
    public static final String TABLE_CONTACTTHEME = "contacttheme";

    private static final String SERVER = System.getProperty("colorcall.server");
    public static String APPS_SERVER = SERVER != null ? SERVER : "https://apps.example";
    public static String THEMES_SERVER = SERVER != null ? SERVER : "https://themes.example";
    public static String RINGTONES_SERVER = SERVER != null ? SERVER : "https://ringtones.example";
    public static String IP_SERVER = SERVER != null ? SERVER : "http://ip-api.com";

    public static void setServer(String server) {
        APPS_SERVER = THEMES_SERVER = RINGTONES_SERVER = IP_SERVER = server;
    }
}
