/*
 * Lists contacts and lets the user tick the ones LockManager keeps as its shown set, with a search
 * box that filters the list. LoadContacts reads the contacts from the content resolver in the
 * background; when it finishes, the list is sorted, the contacts already stored in LockManager are
 * marked as checked, and only then are search and the Done button wired up. Done writes the
 * adapter's selection back to LockManager and closes the screen.
 */
package com.wellatec.colorcall.lockScreen;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.wellatec.colorcall.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectContactActivity extends AppCompatActivity {
    private RecyclerView rcv;
    private ArrayList<Contact> datas;
    private ContactSelectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from locking the screen to portrait is ignored, so the screen still opens.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {

        }
        setContentView(R.layout.activity_select_contact);
        initBack();
        initListContact();
    }

    private void initBack() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initListContact() {
        // The adapter starts on an empty list, so the RecyclerView can be drawn before loading
        // finishes.
        datas = new ArrayList<>();
        rcv = findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactSelectAdapter(datas , this);
        rcv.setAdapter(adapter);
        LoadContacts loadContacts = new LoadContacts(getContentResolver(), new LoadContacts.OnLoadContactListen() {
            @Override
            public void onFinnish(ArrayList<Contact> mDatas) {
                datas = mDatas;
                // Collections.sort uses Contact's own natural ordering.
                Collections.sort(datas);
                // Holds the getMumberCheck value of each stored contact, which setData receives
                // together with the sorted list.
                List<Integer> checkContacts = new ArrayList<>();
                for (Contact contact : LockManager.get.getContactShow()){
                    checkContacts.add(contact.getMumberCheck());
                }
                adapter.setData(datas, checkContacts);
                // Search and Done are wired only after loading finishes, so before then typing
                // does not filter and tapping Done does nothing.
                initSearch();
            }
        }, false);
        loadContacts.execute();
    }

    private void initSearch() {
        SearchView searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; the filter
                // already runs on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the selection stored in LockManager with the adapter's current
                // selection.
                LockManager.get.setContactShow(adapter.getContactShow());
                finish();
            }
        });
    }
}
