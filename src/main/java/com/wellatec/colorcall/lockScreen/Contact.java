/*
 * Holds one contact for the lock-screen contact picker: its id, name, number, photo URI and
 * selection state. It implements Parcelable so it can travel inside a Bundle or Intent.
 */
package com.wellatec.colorcall.lockScreen;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class Contact implements Comparable<Contact>, Parcelable {
    private String contactId;
    private String name;
    private String phoneNumber;
    private String displayUri;
    /**
     * Order number ContactSelectAdapter assigns on selection: 1 to 5 while selected, reset to 0 on
     * deselect.
     */
    private int mumberCheck;
    /**
     * A Boolean object rather than a primitive, so it can be null; the parcel code keeps null
     * apart from false.
     */
    private Boolean isCheck;

    public Contact() {
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDisplayUri() {
        return displayUri;
    }

    public void setDisplayUri(String displayUri) {
        this.displayUri = displayUri;
    }

    public int getMumberCheck() {
        return mumberCheck;
    }

    public void setMumberCheck(int mumberCheck) {
        this.mumberCheck = mumberCheck;
    }

    public Boolean getCheck() {
        return isCheck;
    }

    public void setCheck(Boolean check) {
        isCheck = check;
    }

    public static Parcelable.Creator<Contact> getCREATOR() {
        return CREATOR;
    }

    /**
     * Always returns 0, so any sort by natural order leaves the list unchanged;
     * ContactSelectAdapter sorts with its own comparators instead.
     */
    @Override
    public int compareTo(@NonNull Contact contact) {
        return 0;
    }

    public static final Parcelable.Creator<Contact> CREATOR
            = new Parcelable.Creator<Contact>() {
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misaligns every later field.
     */
    protected Contact(Parcel in) {
        contactId = in.readString();
        name = in.readString();
        phoneNumber = in.readString();
        displayUri = in.readString();
        mumberCheck = in.readInt();
        byte tmpIsCheck = in.readByte();
        // Byte 0 restores null, 1 restores true and any other value restores false.
        isCheck = tmpIsCheck == 0 ? null : tmpIsCheck == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactId);
        dest.writeString(name);
        dest.writeString(phoneNumber);
        dest.writeString(displayUri);
        dest.writeInt(mumberCheck);
        // Tri-state encoding: null becomes 0, true becomes 1 and false becomes 2.
        dest.writeByte((byte) (isCheck == null ? 0 : isCheck ? 1 : 2));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
