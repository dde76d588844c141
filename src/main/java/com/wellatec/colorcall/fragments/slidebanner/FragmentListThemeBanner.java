/*
 * Shows a two-column grid of themes read from the local theme table, picked by the index given to
 * newInstance. Index 0 takes 15 random rows, 1 takes rows tagged hot and 2 takes rows tagged new;
 * the same index sets the toolbar title. onCreateView must set the where clause before initRcv
 * runs, because loaddata builds its query from it. The row matching the stored theme setting is
 * flagged and its position kept in posiupdate, which the callback placed on the activity uses to
 * redraw rows when a detail screen reports a download. A tap checks runtime permissions before the
 * theme goes to the activity.
 */
package com.wellatec.colorcall.fragments.slidebanner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatec.colorcall.App;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.activitys.MainActivity;
import com.wellatec.colorcall.adapters.slidebanner.ListThemePreviewBannerAdapter;
import com.wellatec.colorcall.fragments.BaseFragment;
import com.wellatec.colorcall.models.Theme;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class FragmentListThemeBanner extends BaseFragment {

    private int type;
    private View view;
    private ArrayList<Theme> datas;
    private ListThemePreviewBannerAdapter adapter;
    private String where;
    private RecyclerView rcv;
    /**
     * Adapter position of the row marked as selected; stays -1 until loaddata finds the stored
     * theme id, then the call5 callback moves it to the last downloaded position.
     */
    private int posiupdate=-1;

    public FragmentListThemeBanner() {
        // Required empty public constructor
    }

    /**
     * The index is stored under key "i" in the arguments so it survives fragment re-creation;
     * onCreate copies it into type.
     */
    public static FragmentListThemeBanner newInstance(int index) {
        FragmentListThemeBanner fragment = new FragmentListThemeBanner();
        Bundle args = new Bundle();
        args.putInt("i", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("i");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen-view hit to the application's default tracker every time onStart runs.
        Tracker mTracker = ((App) activity.getApplication()).getDefaultTracker();
        mTracker.setScreenName("Screen list theme banner click");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_listtheme_banner, container, false);
        initBack();
        initListen();
        TextView tvToolbar = view.findViewById(R.id.tvToolbar);
        switch (type) {
            case 0:
                where = " ORDER BY RANDOM() LIMIT 15 ";
                tvToolbar.setText("MOST POPULAR");
                break;
            case 1:
                where = " where tag = 'hot' ";
                tvToolbar.setText("TOP TRENDING");
                break;
            case 2:
                where = " where tag = 'new' ";
                tvToolbar.setText("NEW ARRIVAL");
                break;
        }
        // Must come after the switch because loaddata appends where to its SQL.
        initRcv();
        return view;
    }

    private void initRcv() {
        datas = new ArrayList<>();
        rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The adapter gets the same list instance that loaddata fills, so adding to datas and
        // calling notifyDataSetChanged is enough to show the rows.
        adapter = new ListThemePreviewBannerAdapter(this, datas);
        rcv.setHasFixedSize(true);
        rcv.setAdapter(adapter);
        loaddata();
    }

    private void loaddata() {
        // The stored theme setting is parsed as a theme id only when it is under four characters;
        // longer values leave selected at -1 and no row is marked. For example "12" gives 12 and
        // marks the row whose column 0 is 12.
        int selected = -1;
        if (sharedPre.gettheme().length() < 4)
            selected = Integer.parseInt(sharedPre.gettheme());
        Cursor c = db.rawQuery("Select * from theme " + where + " ", null);
        if (c != null && c.moveToFirst()) {
            do {
                try {
                    Boolean isdow = false;
                    // Column 6 holds the downloaded flag as an int; only 1 counts as downloaded.
                    if (c.getInt(6) == 1) {
                        isdow = true;
                    }
                    // Columns 0 to 5 are passed by position, so the Theme constructor's parameter
                    // order has to follow the table's column order.
                    Theme theme = new Theme(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), isdow);
                    if (selected == c.getInt(0)) {
                        theme.setIsselect(true);
                        // datas.size() before the add is the index this theme is about to take.
                        posiupdate=datas.size();
                    }
                    datas.add(theme);
                } catch (Exception e) {
                    e.getMessage();
                    break;
                }
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        adapter.notifyDataSetChanged();
    }

    private void initBack() {
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }


    private void initListen() {
        // Assigning call5 replaces whatever listener the activity held, so the fragment whose view
        // was created last receives the detail screen's result.
        activity.call5 = new MainActivity.DetailDetroy() {
            @Override
            public void onDetailDetroy(int source, int position, Boolean isdownload) {
                // Only a download result changes anything: the theme at position is marked
                // downloaded, the previously tracked row and this one are redrawn, and this
                // position becomes the tracked one.
                if (isdownload) {
                    datas.get(position).setIsdownload(true);
                    adapter.notifyItemChanged(posiupdate);
                    adapter.notifyItemChanged(position);
                    posiupdate=position;
                }
            }
        };
    }

    /**
     * Called by the adapter when a theme tile is tapped, with the theme and its adapter position.
     */
    public void onItemClicked(Theme model, int position) {
        // From Android O on, ANSWER_PHONE_CALLS joins the checked and requested set. If any
        // checked permission is missing, the whole set is requested with request code 105 and this
        // tap ends there, so the user has to tap again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}, 105);
                return;
            }
        } else {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 105);
                return;
            }
        }
        // Passes the theme and its position to the activity along with the fixed source value 5.
        activity.onItemClicked(model, 5, position);
    }

}
