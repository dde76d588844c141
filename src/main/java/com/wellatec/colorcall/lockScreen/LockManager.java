/*
 * Keeps the lock screen's settings in the app's default SharedPreferences: the on/off switch, the
 * skip flag, the unlock label, the wallpaper choice and up to five contact shortcuts. Being a
 * single-constant enum, every caller reaches the same instance through LockManager.get. Nothing is
 * cached in memory, so each getter reads the preferences afresh. Contact shortcuts are stored as
 * numbered key groups (phone0 to phone4, with matching idContact, name, icon and number keys).
 * setContactShow writes them, getContactShow reads them back, and initContactShow seeds slot 0
 * from LoadContacts the first time it runs.
 */
package com.wellatec.colorcall.lockScreen;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.wellatec.colorcall.App;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.recordVideo.view.RecordProgressBar;

import java.util.ArrayList;

public enum LockManager {
    get;

    public void enable(boolean isEnable) {
        PreferenceManager.getDefaultSharedPreferences(App.get()).edit()
                .putBoolean("enableLockScreen", isEnable).apply();
    }

    /**
     * Defaults to true, so the lock screen counts as enabled until the user turns it off.
     */
    public boolean isEnable() {
        return PreferenceManager.getDefaultSharedPreferences(App.get())
                .getBoolean("enableLockScreen", true);
    }


    public boolean isSkipDefault() {
        return PreferenceManager.getDefaultSharedPreferences(App.get())
                .getBoolean("isSkipDefault", false);
    }

    public void setSkipDefault(boolean isSkip) {
        PreferenceManager.getDefaultSharedPreferences(App.get()).edit()
                .putBoolean("isSkipDefault", isSkip).apply();
    }

    public void putTextUnlock(String text) {
        PreferenceManager.getDefaultSharedPreferences(App.get()).edit()
                .putString("textUnlock", text).apply();
    }

    public String getTextUnlock() {
        return PreferenceManager.getDefaultSharedPreferences(App.get())
                .getString("textUnlock", "Slide To Unlock");
    }

    /**
     * Type 0 is the bundled background, 1 the system wallpaper and 2 a picked image. Only type 2
     * stores the URI, and it needs a non-null uri. Switching back to 0 or 1 leaves the old URI key
     * in place but unread.
     */
    public void putWallpaper(int type, Uri uri) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.get());
        prefs.edit().putInt("wallpaper", type).apply();
        if (type == 2) {
            prefs.edit().putString("wallpaperUri", uri.toString()).apply();
        }
    }

    /**
     * Any stored type other than 0 or 1 falls to the last branch and loads the saved URI string;
     * if none was saved, the empty default string is passed to Glide.
     */
    public void getWallpaper(ImageView imageView) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.get());
        int type = prefs.getInt("wallpaper", 0);
        if (type == 0) {
            Glide.with(imageView.getContext()).load(R.drawable.bg_lock).into(imageView);
        } else if (type == 1) {
            Glide.with(imageView.getContext())
                    .load(WallpaperManager.getInstance(App.get()).getDrawable())
                    .into(imageView);
        } else {
            Glide.with(App.get()).load(prefs.getString("wallpaperUri", "")).into(imageView);
        }
    }

    /**
     * Returns the label shown in settings for the current choice, using the same type codes as
     * getWallpaper; for a picked image it is the raw URI text.
     */
    public String getTextWallpaper() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.get());
        int type = prefs.getInt("wallpaper", 0);
        if (type == 0) {
            return App.get().getString(R.string.app_wallpaper);
        } else if (type == 1) {
            return App.get().getString(R.string.default_wallpaper);
        } else {
            return prefs.getString("wallpaperUri", "");
        }
    }

    /**
     * The "first" default on phone0 marks preferences that have never held shortcuts. Only then is
     * the contact list loaded in first-only mode, and the single contact is given mumberCheck 1
     * and saved. Once setContactShow has run, phone0 holds a number or "", so later calls go
     * straight to onFinish. If the query finds no contacts, nothing is saved and the next call
     * tries again. onFinish runs later on the main thread in the load case, but synchronously
     * otherwise.
     */
    public void initContactShow(RecordProgressBar.OnFinishListener onFinished) {
        String first = PreferenceManager.getDefaultSharedPreferences(App.get())
                .getString("phone0", "first");
        if ((first + "").equals("first")) {
            new LoadContacts(App.get().getContentResolver(), new LoadContacts.OnLoadContactListen() {
                @Override
                public void onFinnish(ArrayList<Contact> listContact) {
                    if (!listContact.isEmpty()) {
                        listContact.get(0).setMumberCheck(1);
                        setContactShow(listContact);
                    }
                    onFinished.onFinish();
                }
            }, true).execute();
        } else onFinished.onFinish();
    }

    /**
     * Clears slots 0 to 4 first so that a shorter list leaves no stale entries, then writes list
     * index i into slot i. getContactShow reads only slots 0 to 4, so entries past index 4 are
     * written but not read back.
     */
    public void setContactShow(ArrayList<Contact> listContactShow) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.get());
        for (int i = 0; i < 5; i++) {
            prefs.edit().putString("phone" + i, "")
                    .putString("idContact" + i, "")
                    .putString("name" + i, "")
                    .putString("icon" + i, "")
                    .putInt("number" + i, 0)
                    .apply();
        }
        for (int i = 0; i < listContactShow.size(); i++) {
            Contact contact = listContactShow.get(i);
            String phone = contact.getPhoneNumber();
            String id = contact.getContactId();
            String name = contact.getName();
            String icon = contact.getDisplayUri();
            int number = contact.getMumberCheck();
            prefs.edit().putString("phone" + i, phone)
                    .putString("idContact" + i, id)
                    .putString("name" + i, name)
                    .putString("icon" + i, icon)
                    .putInt("number" + i, number)
                    .apply();
        }

    }

    /**
     * Skips slots whose phone is "first" (never written) or "" (cleared), so the result is
     * compact. With phone0 "" and phone1 "555", the list holds one contact built from slot 1.
     * Every returned contact is marked checked.
     */
    public ArrayList<Contact> getContactShow() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.get());
        ArrayList<Contact> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            String phone = prefs.getString("phone" + i, "first")+"";
            String name = prefs.getString("name" + i, "first");
            String icon = prefs.getString("icon" + i, "first");
            String idContact = prefs.getString("idContact" + i, "first");
            int number = prefs.getInt("number" + i, 0);
            if (phone.equals("first") || phone.equals("")) continue;
            Contact contact = new Contact();
            contact.setContactId(idContact);
            contact.setPhoneNumber(phone);
            contact.setName(name);
            contact.setDisplayUri(icon);
            contact.setMumberCheck(number);
            contact.setCheck(true);
            list.add(contact);
        }
        return list;
    }
}
