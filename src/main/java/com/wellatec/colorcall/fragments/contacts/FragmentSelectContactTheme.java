/*
 * Lets the user choose phone contacts and apply one theme to them. newInstance stores the theme's
 * path, name and icon position as fragment arguments, which onCreate reads back into fields.
 * onCreateView lists every phone entry from the contacts provider, loaded and sorted on a
 * background thread. Apply passes the save as a callback to
 * MyAdmobController.showAdsFullBeforeDoAction; when it fires, addContactToData writes a
 * contacttheme row for each selected entry, then shows a toast and navigates back.
 */
package com.wellatec.colorcall.fragments.contacts;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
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
import com.wellatec.colorcall.utils.Contain;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentSelectContactTheme extends BaseFragment {

    private RecyclerView rcv;
    private View view;
    /**
     * These three values are what gets written for every selected contact: path into the themeid
     * column, name into themename, and posiicon into icon.
     */
    private String path;
    private String name;
    private int posiicon;
    private ListContactsSelectAdapter adapter;
    private ArrayList<Contacttheme> datas;

    /**
     * Passing values through the arguments bundle lets Android restore them when it recreates the
     * fragment, which plain constructor fields would not survive.
     */
    public static FragmentSelectContactTheme newInstance(String path, String name, int posiicon) {
        FragmentSelectContactTheme fragment = new FragmentSelectContactTheme();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("name", name);
        bundle.putInt("posiicon", posiicon);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, path and name stay null and posiicon stays 0, and those are the
        // values a later save would write.
        if (getArguments() != null) {
            path = getArguments().getString("path");
            name = getArguments().getString("name");
            posiicon = getArguments().getInt("posiicon");

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Obtain the shared Tracker instance.
        App application = (App) activity.getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Screen select contact theme");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_contacts, container, false);
        datas = new ArrayList<>();
        rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ListContactsSelectAdapter(datas, getContext());
        rcv.setAdapter(adapter);
        initData();
        initClick();
        return view;
    }

    @SuppressLint("StaticFieldLeak")
    private void initData() {
        AsyncTask<Void, Void, ArrayList<Contacttheme>> load = new AsyncTask<Void, Void, ArrayList<Contacttheme>>() {
            @Override
            protected ArrayList<Contacttheme> doInBackground(Void... params) {
                ArrayList<Contacttheme> data = new ArrayList<>();
                ContentResolver cr = App.get().getContentResolver();
                // Phone.CONTENT_URI yields one row per phone number, so a contact with two numbers
                // appears twice; the null projection asks for all columns.
                try (Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String name = cursor.getString(cursor
                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            String phoneNo = cursor.getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String path = cursor.getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                            // Only spaces are removed, e.g. "012 345 678" becomes "012345678";
                            // this stripped form is the key later matched and stored in the
                            // contacttheme table.
                            Contacttheme contact = new Contacttheme(phoneNo.replaceAll(" ", ""), name, path);
                            data.add(contact);
                        } while (cursor.moveToNext());
                    }
                } catch (NullPointerException ignored) {
                    ignored.getMessage();
                }
                return data;
            }

            @Override
            protected void onPostExecute(ArrayList<Contacttheme> contacttheme) {
                super.onPostExecute(contacttheme);
                // addContactToData later walks this list and reads isselect from its objects, so
                // selections count only when made on the objects loaded here.
                datas = contacttheme;
                Collections.sort(datas);
                adapter.setData(datas);
            }
        };
        load.execute();
    }

    private void initClick() {
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        view.findViewById(R.id.tvApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save waits for the callback; its result and type arguments are ignored.
                MyAdmobController.showAdsFullBeforeDoAction(activity, new Callback() {
                    @Override
                    public void callBack(Object result, int type) {
                        addContactToData();
                    }
                });
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void addContactToData() {
        AsyncTask<Void, Void, Void> add = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on the background thread over the list from the last completed load.
                for (Contacttheme con : datas) {
                    if (con.isselect()) {
                        // A query by number decides the path: an existing row is updated with the
                        // UPDATE below, which changes every row for that number, otherwise a new
                        // row is inserted.
                        Cursor cursor = db.rawQuery("SELECT * from contacttheme where phonenumber = ?", new String[]{con.getPhonenumber()});
                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                db.execSQL("UPDATE contacttheme SET themeid = ? ,themename = ? ,icon = ? where phonenumber = ?", new Object[]{path, name, posiicon, con.getPhonenumber()});
                            } else {
                                ContentValues values = new ContentValues();
                                values.put("phonenumber", con.getPhonenumber());
                                values.put("themeid", path);
                                values.put("themename", name);
                                values.put("icon", posiicon);
                                db.insert(Contain.TABLE_CONTACTTHEME, null, values);
                            }
                            cursor.close();
                        } catch (Exception e) {
                            Log.d("devtag", e.getMessage());
                            ContentValues values = new ContentValues();
                            values.put("phonenumber", con.getPhonenumber());
                            values.put("themeid", path);
                            values.put("themename", name);
                            values.put("icon", posiicon);
                            db.insert(Contain.TABLE_CONTACTTHEME, null, values);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread only after all selected entries have been processed,
                // then returns to the previous screen.
                Toast.makeText(activity, "Success!", Toast.LENGTH_SHORT).show();
                activity.onBackPressed();
            }
        };
        add.execute();
    }
}
