/*
 * Lists the device's contacts and writes one ringtone URI into the custom ringtone of each contact
 * the user selects. The URI arrives in the arguments and is parsed in onCreate. onCreateView
 * attaches an empty adapter, and initdata loads the contacts on a background thread and sorts them
 * into datas. The Apply button waits for a full-screen ad callback, then updates every selected
 * entry of datas on a background thread and returns to the previous screen. datas is shared state:
 * it is replaced when loading finishes, and its selection flags are read when Apply runs.
 */
package com.wellatec.colorcall.fragments.ringtones;

import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.widget.Toast;

import com.wellatec.colorcall.App;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.adapters.contacts.ListContactsSelectAdapter;
import com.wellatec.colorcall.ads.Callback;
import com.wellatec.colorcall.ads.MyAdmobController;
import com.wellatec.colorcall.fragments.BaseFragment;
import com.wellatec.colorcall.models.Contacttheme;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentSelectContactRingtones extends BaseFragment {
    private View view;
    private RecyclerView rcv;
    private ListContactsSelectAdapter adapter;
    /**
     * Parsed once in onCreate from the string stored by newInstance.
     */
    private Uri uri;
    /**
     * Replaced by the loaded list in onPostExecute; Apply iterates whichever list is held here at
     * that moment.
     */
    private ArrayList<Contacttheme> datas;

    /**
     * uri is the ringtone URI in string form. It is kept in the arguments so it survives fragment
     * recreation.
     */
    public static FragmentSelectContactRingtones newInstance(String uri) {
        FragmentSelectContactRingtones f = new FragmentSelectContactRingtones();
        Bundle b = new Bundle();
        b.putString("uri", uri);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uri = Uri.parse(getArguments().getString("uri"));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker tracker = ((App) activity.getApplication()).getDefaultTracker();
        tracker.setScreenName("Screen select contact ringtone");

        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_ringtonecontacts, container, false);
        datas = new ArrayList<>();
        rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ListContactsSelectAdapter(datas, getContext());
        rcv.setAdapter(adapter);
        initdata();
        initClick();
        return view;
    }

    private void initdata() {

        // The contact queries run off the UI thread; onPostExecute then hands the result back on
        // the main thread.
        new AsyncTask<Void, Void, ArrayList<Contacttheme>>() {
            @Override
            protected ArrayList<Contacttheme> doInBackground(Void... voids) {
                ArrayList<Contacttheme> customContacts = new ArrayList<>();

                ContentResolver cr = App.get().getContentResolver();
                try {
                    // Queries all contacts with all columns, then runs a second query per contact
                    // for its phone numbers.
                    Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String uriimg = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        String phoneNo = "";
                        // Only the first phone row is kept; a contact with no phone number gets an
                        // empty string.
                        if (pCur != null && pCur.moveToFirst()) {
                            phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        if (pCur != null) {
                            pCur.close();
                        }
                        // Strips spaces from the number, so "+1 555 0100" becomes "+15550100"; a
                        // null number becomes "".
                        customContacts.add(new Contacttheme(id, phoneNo != null ? phoneNo.replaceAll(" ", "") : "", name, uriimg));
                    }
                    cursor.close();
                } catch (NullPointerException ex) {
                    ex.getMessage();
                }
                return customContacts;
            }

            @Override
            protected void onPostExecute(ArrayList<Contacttheme> contacttheme) {
                super.onPostExecute(contacttheme);
                datas = contacttheme;
                // Sorts by Contacttheme's natural ordering, so that type must be Comparable.
                Collections.sort(datas);
                adapter.setData(datas);
            }
        }.execute();
    }

    private void initClick() {
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        view.findViewById(R.id.tvApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Updates start only after the ad callback fires.
                MyAdmobController.showAdsFullBeforeDoAction(activity, new Callback() {
                    @Override
                    public void callBack(Object o, int result) {
                        addcontacttodata();
                    }
                });
            }
        });
    }

    private void addcontacttodata() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Uri baseUri;
                String where;
                baseUri = ContactsContract.Contacts.CONTENT_URI;
                where = "_id = ?";
                ContentValues values = new ContentValues();
                // One ContentValues is reused for every selected contact, holding the URI in
                // string form.
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, String.valueOf(uri));
                for (Contacttheme contacttheme : datas) {
                    // Only selected entries are written; with none selected, nothing changes but
                    // the success toast and back navigation still happen.
                    if (contacttheme.isselect()) {
                        activity.getContentResolver()
                                .update(baseUri, values, where, new String[]{contacttheme.getId()});
                        Log.d("ContactRingtone", contacttheme.getId());
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs after every update has been issued, then leaves this screen.
                Toast.makeText(activity, "Success!", Toast.LENGTH_SHORT).show();
                activity.onBackPressed();
            }
        }.execute();

    }


}
