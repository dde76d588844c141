/*
 * Holds one contact's phone number, display name and uri, with an optional id and the id and name
 * of a theme assigned to it, plus a selection flag that starts false. Instances sort by display
 * name.
 */
package com.wellatec.colorcall.models;

import android.support.annotation.NonNull;

public class Contacttheme implements Comparable<Contacttheme> {
    private String id;
    private String phonenumber;
    private String themeid;
    private String themename;
    private String phonename;
    private String uri;
    private boolean isselect = false;

    /**
     * themeid and themename stay null until their setters are called.
     */
    public Contacttheme(String id, String phonenumber, String phonename, String uri) {
        this.id = id;
        this.phonenumber = phonenumber;
        this.phonename = phonename;
        this.uri = uri;
    }

    /**
     * id, themeid and themename all stay null.
     */
    public Contacttheme(String phonenumber, String phonename, String uri) {
        this.phonenumber = phonenumber;
        this.phonename = phonename;
        this.uri = uri;
    }

    /**
     * id stays null.
     */
    public Contacttheme(String phonenumber, String themeid, String themename, String phonname, String uri) {
        this.phonenumber = phonenumber;
        this.themeid = themeid;
        this.themename = themename;
        this.phonename = phonname;
        this.uri = uri;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getThemeid() {
        return themeid;
    }

    public void setThemeid(String themeid) {
        this.themeid = themeid;
    }

    public String getThemename() {
        return themename;
    }

    public void setThemename(String themename) {
        this.themename = themename;
    }

    public String getPhonename() {
        return phonename;
    }

    public String getUri() {

        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setPhonename(String phonename) {
        this.phonename = phonename;
    }

    @Override
    public int compareTo(@NonNull Contacttheme contacttheme) {
        // Compares names case-sensitively by UTF-16 char value, so "Zoe" sorts before "adam"
        // because 'Z' (90) is below 'a' (97). A null name on either side throws
        // NullPointerException, and entries with equal names compare equal even when their numbers
        // differ.
        return phonename.compareTo(contacttheme.phonename);
    }
}
