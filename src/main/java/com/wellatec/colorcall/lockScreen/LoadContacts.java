/*
 * Reads phone rows from the contacts provider on a background thread and hands the resulting
 * Contact list to a listener on the UI thread. doInBackground runs getAllContacts, which marks
 * contacts already saved as lock-screen shortcuts by matching them against LockManager's stored
 * list. onPostExecute then passes the result to OnLoadContactListen. With isFirst set, only the
 * first phone row is returned, which LockManager uses to seed a default shortcut.
 */
package com.wellatec.colorcall.lockScreen;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

public class LoadContacts extends AsyncTask<Void, Void, ArrayList<Contact>> {
    private ContentResolver cr;
    /**
     * Called on the main thread once the query ends; onPostExecute calls it without a null check,
     * so it has to be supplied.
     */
    private OnLoadContactListen listen;
    private Boolean isFirst;

    public interface OnLoadContactListen {
        void onFinnish(ArrayList<Contact> listContact);
    }

    public LoadContacts(ContentResolver cr, OnLoadContactListen listen, Boolean isFirst) {
        this.cr = cr;
        this.listen = listen;
        this.isFirst = isFirst;
    }

    @Override
    protected ArrayList<Contact> doInBackground(Void... params) {
        return getAllContacts(cr);
    }

    @Override
    protected void onPostExecute(ArrayList<Contact> listContact) {
        super.onPostExecute(listContact);
        listen.onFinnish(listContact);
    }

    /**
     * The provider returns one row per phone number, so a contact with two numbers appears twice.
     * listId keeps the first row seen for each contact id and drops the rest. A null cursor yields
     * an empty list.
     */
    private ArrayList<Contact> getAllContacts(ContentResolver cr) {
        ArrayList<Contact> list = new ArrayList<>();
        // The saved shortcuts are read once before the loop and compared against every row.
        ArrayList<Contact> listShow = LockManager.get.getContactShow();
        Log.e("contactShow",""+listShow.size());
        if (listShow.size()>0) Log.e("contactShow",""+listShow.get(0).getPhoneNumber());
        ArrayList<String> listId = new ArrayList<>();
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        if (phones != null) {
            if (phones.moveToFirst()) {
                do {
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String contactId = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String image = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    Contact contact = new Contact();
                    contact.setContactId(contactId);
                    contact.setPhoneNumber(phoneNumber);
                    contact.setName(name);
                    contact.setDisplayUri(image);
                    contact.setCheck(false);
                    contact.setMumberCheck(0);
                    // In first-only mode the loop stops after the first row, so no shortcut
                    // matching or de-duplication is done and the list holds at most one contact.
                    if (isFirst){
                        list.add(contact);
                        break;
                    }
                    // A contact saved as a shortcut gets setCheck(true) and its stored mumberCheck
                    // value. Matching is by contact id only, so the number on this row need not be
                    // the saved one.
                    for (Contact cIt : listShow) {
                        if (cIt.getContactId().equals(contact.getContactId())) {
                            contact.setCheck(true);
                            contact.setMumberCheck(cIt.getMumberCheck());
                            break;
                        }
                    }
                    if (!listId.contains(contactId)) {
                        list.add(contact);
                        listId.add(contactId);
                    }
                } while (phones.moveToNext());
            }
            phones.close();
        }
        return list;
    }
}
