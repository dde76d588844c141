/*
 * Keeps ad, update and promotion settings as strings in the app's default SharedPreferences,
 * behind a lazily created singleton. Each getter returns the stored string, or a built-in default
 * when the key was never written. Each setter stores through apply(), so the new value is readable
 * at once while the disk write happens in the background. MyAdmobController reads the version,
 * rfs, interstitial switch, interstitial unit id, delay and banner unit id from here. Numeric
 * settings stay strings, so callers parse them.
 */
package com.wellatec.colorcall.ads;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.wellatec.colorcall.App;

public class AdConfig {
    public static boolean isload = false;
    /**
     * These values are the SharedPreferences keys themselves; changing one leaves data stored
     * under the old key unread.
     */
    public static final String KEY_VERSION = "version";
    public static final String KEY_RFS = "rfs";
    public static final String KEY_APPLOVIN_SHOW_BANNER = "applovin_show_banner";//0: off
    public static final String KEY_APPLOVIN_SHOW_INTER = "applovin_show_inter";//0: off
    public static final String KEY_ADMOB_SHOW_BANNER = "admob_show_banner";//0: off
    public static final String KEY_ADMOD_SHOW_INTER = "admob_show_inter";//0: off
    public static final String KEY_INTER_START = "inter_start";
    public static final String KEY_INTER_DELAY = "inter_delay";
    public static final String KEY_ID_ADMOD_BANNER = "admob_banner";
    public static final String KEY_ID_ADMOD_BANNER_SYSTEM = "admob_banner_system";
    public static final String KEY_ID_INTER = "admob_inter";
    public static final String KEY_UPDATE_TYPE = "update_type";
    public static final String KEY_UPDATE_TITLE = "update_title";
    public static final String KEY_UPDATE_LINK = "update_link";
    public static final String KEY_UPDATE_MESSAGE = "update_message";
    public static final String KEY_UPDATE_FREG = "update_freq";
    public static final String KEY_PRO_FREG = "pro_freq";

    /**
     * This field is only set once the constructor has run. Every getter is an instance method, and
     * get() is the only way to obtain an instance, so the field is set before any read.
     */
    private static SharedPreferences preferences;
    /**
     * Created on the first get() call, which needs App.get() to return a usable context by then.
     */
    public static AdConfig adConfig;

    private AdConfig() {
        preferences = PreferenceManager.getDefaultSharedPreferences(App.get());
    }

    public static AdConfig get() {
        if (adConfig == null) {
            adConfig = new AdConfig();
        }
        return adConfig;
    }

    public String getKEY_VERSION() {
        // With rfs, this decides whether interstitials are suppressed: only the exact version
        // "1.1.2" combined with an rfs other than "1" skips them.
        return preferences.getString(KEY_VERSION, "1.0.4");
    }

    public void setKEY_VERSION(String val) {
        preferences.edit().putString(KEY_VERSION, val).apply();
    }

    public String getKEY_RFS() {
        // The default "1" keeps interstitials enabled even when the version matches.
        return preferences.getString(KEY_RFS, "1");
    }

    public void setKEY_RFS(String val) {
        preferences.edit().putString(KEY_RFS, val).apply();
    }

    public String getKEY_APPLOVIN_SHOW_BANNER() {
        // The two applovin switches default to "0" (off), unlike the admob switches, which default
        // to "1".
        return preferences.getString(KEY_APPLOVIN_SHOW_BANNER, "0");
    }

    public void setKEY_APPLOVIN_SHOW_BANNER(String val) {
        preferences.edit().putString(KEY_APPLOVIN_SHOW_BANNER, val).apply();
    }

    public String getKEY_APPLOVIN_SHOW_INTER() {
        return preferences.getString(KEY_APPLOVIN_SHOW_INTER, "0");
    }

    public void setKEY_APPLOVIN_SHOW_INTER(String val) {
        preferences.edit().putString(KEY_APPLOVIN_SHOW_INTER, val).apply();
    }

    public String getKEY_ADMOB_SHOW_BANNER() {
        return preferences.getString(KEY_ADMOB_SHOW_BANNER, "1");
    }


    public void setKEY_ADMOB_SHOW_BANNER(String val) {
        preferences.edit().putString(KEY_ADMOB_SHOW_BANNER, val).apply();
    }

    public String getKEY_ADMOD_SHOW_INTER() {
        // Must equal exactly "1" for an interstitial to show; any other value, such as "0" or
        // "true", disables them.
        return preferences.getString(KEY_ADMOD_SHOW_INTER, "1");
    }

    public void setKEY_ADMOD_SHOW_INTER(String val) {
        preferences.edit().putString(KEY_ADMOD_SHOW_INTER, val).apply();
    }

    public String getKEY_INTER_START() {
        return preferences.getString(KEY_INTER_START, "0");
    }

    public void setKEY_INTER_START(String val) {
        preferences.edit().putString(KEY_INTER_START, val).apply();
    }

    public String getKEY_INTER_DELAY() {
        // The default is 45 seconds. The value must parse as an int, since MyAdmobController calls
        // Integer.parseInt on it and multiplies the result by 1000.
        return preferences.getString(KEY_INTER_DELAY, "45");
    }

    public void setKEY_INTER_DELAY(String val) {
        preferences.edit().putString(KEY_INTER_DELAY, val).apply();
    }

    public String getKEY_ID_ADMOD_BANNER() {
        // This default applies until a setter stores another value; the banner id is read each
        // time a banner is built.
        return preferences.getString(KEY_ID_ADMOD_BANNER, "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_UNIT_ID");
    }

    public void setKEY_ID_ADMOD_BANNER(String val) {
        preferences.edit().putString(KEY_ID_ADMOD_BANNER, val).apply();
    }

    public String getKEY_ID_ADMOD_BANNER_SYSTEM() {
        return preferences.getString(KEY_ID_ADMOD_BANNER_SYSTEM, "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_SYSTEM_UNIT_ID");
    }

    public void setKEY_ID_ADMOD_BANNER_SYSTEM(String val) {
        preferences.edit().putString(KEY_ID_ADMOD_BANNER_SYSTEM, val).apply();
    }

    public String getKEY_ID_INTER() {
        // Read only when the shared interstitial has no unit id yet, so a value set later does not
        // reach an existing instance.
        return preferences.getString(KEY_ID_INTER, "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_UNIT_ID");
    }

    public void setKEY_ID_INTER(String val) {
        preferences.edit().putString(KEY_ID_INTER, val).apply();
    }

    public String getKEY_UPDATE_TYPE() {
        return preferences.getString(KEY_UPDATE_TYPE, "0");
    }

    public void setKEY_UPDATE_TYPE(String val) {
        preferences.edit().putString(KEY_UPDATE_TYPE, val).apply();
    }

    public String getKEY_UPDATE_LINK() {
        return preferences.getString(KEY_UPDATE_LINK, "https://play.google.com/store/apps/details?id=com.wellatec.color.phone");
    }

    public void setKEY_UPDATE_LINK(String val) {
        preferences.edit().putString(KEY_UPDATE_LINK, val).apply();
    }

    public String getKEY_UPDATE_MESSAGE() {
        return preferences.getString(KEY_UPDATE_MESSAGE, "Please update new app!");
    }

    public void setKEY_UPDATE_MESSAGE(String val) {
        preferences.edit().putString(KEY_UPDATE_MESSAGE, val).apply();
    }

    public String getKEY_UPDATE_FREG() {
        // Stored and returned unparsed, like every other setting here.
        return preferences.getString(KEY_UPDATE_FREG, "80");
    }

    public void setKEY_UPDATE_FREG(String val) {
        preferences.edit().putString(KEY_UPDATE_FREG, val).apply();
    }

    public String getKEY_UPDATE_TITLE() {
        return preferences.getString(KEY_UPDATE_TITLE, "Update!");
    }

    public void setKEY_UPDATE_TITLE(String val) {
        preferences.edit().putString(KEY_UPDATE_TITLE, val).apply();
    }

    public String getKEY_PRO_FREG() {
        return preferences.getString(KEY_PRO_FREG, "20");
    }

    public void setKEY_PRO_FREG(String val) {
        preferences.edit().putString(KEY_PRO_FREG, val).apply();
    }
}
