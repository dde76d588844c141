/*
 * Shows the saved phone-number-to-theme assignments from the contacttheme table, each joined with
 * the contact's display name and photo from the system contacts provider. onCreateView builds an
 * empty list and adapter, then initdata reads the table on a background thread, calling
 * getContacts once per row, and onPostExecute sorts the result and hands it to the adapter.
 * deleteContact removes every row for a number and runs initdata again to refresh the list.
 * onStart reports a screen view to the analytics tracker on each start.
 */
package com.wellatec.colorcall.fragments.contacts;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatec.colorcall.App;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.adapters.contacts.ListContactsThemeAdapter;
import com.wellatec.colorcall.fragments.BaseFragment;
import com.wellatec.colorcall.models.Contacttheme;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentListContactTheme extends BaseFragment {

    private RecyclerView rcv;
    private View view;
    private ListContactsThemeAdapter adapter;
    /**
     * Replaced by the list from each finished load, so it holds whatever was last handed to the
     * adapter rather than the empty list given to the constructor.
     */
    private ArrayList<Contacttheme> datas;

    @Override
    public void onStart() {
        super.onStart();
        // Obtain the shared Tracker instance.
        App application = (App) activity.getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Screen list contact");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list_contacts_theme, container, false);
        datas = new ArrayList<>();
        rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts on an empty list, so no rows show until the first background load
        // completes.
        adapter = new ListContactsThemeAdapter(datas, this);
        rcv.setAdapter(adapter);
        initdata();
        initClick();
        return view;
    }

    @SuppressLint("StaticFieldLeak")
    private void initdata() {
        // The background task fills a list of its own, so the adapter's list stays as shown until
        // onPostExecute hands the new one over; each reload after deleteContact starts empty.
        final ArrayList<Contacttheme> rows = new ArrayList<>();
        /**
         * get data from data base
         */
        AsyncTask<Void, Void, ArrayList<Contacttheme>> generateData = new AsyncTask<Void, Void, ArrayList<Contacttheme>>() {
            @Override
            protected ArrayList<Contacttheme> doInBackground(Void... params) {
                Cursor cursor;
                String phonenumber;
                String themeid;
                String themename;
                // Columns are then read by position (0 phone number, 1 theme id, 2 theme name), so
                // this depends on the table's column order under SELECT *.
                cursor = db.rawQuery("SELECT * from contacttheme", null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                phonenumber = cursor.getString(0);
                                themeid = cursor.getString(1);
                                themename = cursor.getString(2);
                                // One contacts-provider query per stored row, all on the
                                // background thread, so a table of N rows costs N lookups.
                                String data[] = getContacts(phonenumber);
                                // The number kept in the model has its spaces stripped, e.g. "012
                                // 345 678" becomes "012345678", while getContacts was given the
                                // stored value unchanged.
                                Contacttheme contact = new Contacttheme(phonenumber.replaceAll(" ", ""), themeid, themename, data[0], data[1]);
                                rows.add(contact);
                            } while (cursor.moveToNext());
                        }
                    } catch (Exception ignored) {
                        ignored.getMessage();
                    } finally {
                        cursor.close();
                    }
                }
                return rows;
            }

            @Override
            protected void onPostExecute(ArrayList<Contacttheme> contacttheme) {
                super.onPostExecute(contacttheme);
                datas = contacttheme;
                // Ordering comes from Contacttheme's own Comparable implementation; this runs on
                // the main thread before the adapter is updated.
                Collections.sort(datas);
                adapter.setData(datas);
            }

        };
        generateData.execute();
    }

    private void initClick() {
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public void deleteContact(Contacttheme contacttheme) {
        db.execSQL("DELETE FROM contacttheme WHERE phonenumber = ?", new Object[]{contacttheme.getPhonenumber()});
        initdata();
    }

    /**
     * Returns a two-element array {display name, photo URI string}. The name falls back to
     * "Unknown" when nothing matches, the query throws, or the provider gives a null or empty
     * name; the photo stays null unless a match is found. Only the first matching row is used.
     */
    public String[] getContacts(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String contactName = "Unknown";
        String contactImage = null;
        // try-with-resources closes the cursor even when reading it throws.
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI}, null, null, null)) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
                contactImage = cursor.getString(1);
                Log.d("devtag", contactImage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if(contactName==null || contactName.isEmpty()){
            contactName = "Unknown";
        }
        return new String[]{contactName, contactImage};
    }
}
