/*
 * Opens the app database and fills the theme grid at once from rows stored by an earlier run. It
 * then starts two downloads. The config download ends in CheckLocal, which decides whether ads
 * show. The theme feed download empties and refills the theme table through callbacks and then
 * reloads the grid from it. Each button and public addFragment method stacks a new fragment over
 * this screen. Fragments reach the shared preferences, the database and the detail callbacks
 * through the public fields.
 */
package com.wellatec.colorcall.activitys;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellatec.colorcall.App;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.adapters.preview.ListThemePreviewAdapter;
import com.wellatec.colorcall.adapters.slidebanner.SlidePagerAdapter;
import com.wellatec.colorcall.ads.AdConfig;
import com.wellatec.colorcall.ads.MyAdmobController;
import com.wellatec.colorcall.asyntasks.LoadConfig;
import com.wellatec.colorcall.asyntasks.LoadListTheme;
import com.wellatec.colorcall.fragments.FragmentThemeDetail;
import com.wellatec.colorcall.fragments.contacts.FragmentListContactTheme;
import com.wellatec.colorcall.fragments.contacts.FragmentSelectContactTheme;
import com.wellatec.colorcall.fragments.own.FragmentOwn;
import com.wellatec.colorcall.fragments.own.FragmentOwnThemeDetail;
import com.wellatec.colorcall.fragments.ringtones.FragmentRingtones;
import com.wellatec.colorcall.fragments.ringtones.FragmentSelectContactRingtones;
import com.wellatec.colorcall.fragments.slidebanner.FragmentListThemeBanner;
import com.wellatec.colorcall.lockScreen.CheckLocal;
import com.wellatec.colorcall.lockScreen.LockManager;
import com.wellatec.colorcall.lockScreen.LockScreenSettingActivity;
import com.wellatec.colorcall.models.Theme;
import com.wellatec.colorcall.utils.Contain;
import com.wellatec.colorcall.utils.SharedPre;

import java.util.ArrayList;

/**
 * The start screen: banner slides, the theme grid from the feed, the ways to the other screens and
 * the banner ad. Its fragments share its preferences and database.
 */
public class MainActivity extends AppCompatActivity {
    public SharedPre sharedPre;
    public SQLiteDatabase db;
    public View mQc;
    /**
     * Told when a theme detail opened from the grid (call1) or a banner list (call5) closes.
     */
    public DetailDetroy call1, call2, call3, call4, call5;
    /**
     * The adapter keeps this list instance, so loadThemes clears and refills it instead of
     * replacing it.
     */
    private ArrayList<Theme> datas = new ArrayList<>();
    private ListThemePreviewAdapter adapter;

    public interface DetailDetroy {
        void onDetailDetroy(int source, int position, Boolean isdownload);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first: fragments restored in super.onCreate read them in their own onCreate.
        sharedPre = new SharedPre(this);
        // On first use this creates the tables through Database.onCreate. The call runs on the
        // main thread.
        db = new Database(this).getWritableDatabase();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mQc = findViewById(R.id.adView_container);

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new SlidePagerAdapter(this));

        RecyclerView rcv = findViewById(R.id.rcv);
        // Two columns of theme previews.
        rcv.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new ListThemePreviewAdapter(this, datas, 0);
        rcv.setAdapter(adapter);
        // The position indexes datas, so it must still point at the same theme that was tapped
        // when the detail closes.
        call1 = new DetailDetroy() {
            @Override
            public void onDetailDetroy(int source, int position, Boolean isdownload) {
                // Only a completed download changes the grid. Closing without one leaves the item
                // as it was.
                if (isdownload) {
                    datas.get(position).setIsdownload(true);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        initButtons();
        // Shows the themes already stored, so the grid is not empty while the feed downloads.
        loadThemes();

        // Ads come only through CheckLocal's onShowAds, which runs after the config has loaded.
        // Within it, the full-screen ad is always tried, and the banner shows only when the config
        // value is exactly "1".
        new LoadConfig(new LoadConfig.onLoad() {
            @Override
            public void onFinnish() {
                new CheckLocal(new CheckLocal.OnListen() {
                    @Override
                    public void onShowAds() {
                        MyAdmobController.XulyQCFull(MainActivity.this, null);
                        if (AdConfig.get().getKEY_ADMOB_SHOW_BANNER().equals("1"))
                            MyAdmobController.HienThiQCBanner(MainActivity.this, false);
                    }
                }).execute();
            }
        }).execute(Contain.APPS_SERVER + "/ColorPhone/config.json");

        // The feed never reaches the grid directly. onDeleteTheme empties the table, onInsertTheme
        // adds rows, and onFinnish rebuilds the grid from the table.
        new LoadListTheme(sharedPre.getpath(), new LoadListTheme.OnListen() {
            @Override
            public void onFinnish() {
                loadThemes();
            }

            @Override
            public void onDeleteTheme() {
                // A null where clause deletes every row of the theme table.
                db.delete(Contain.TABLE_THEME, null, null);
            }

            @Override
            public void onInsertTheme(ContentValues values) {
                // SQLiteDatabase.insert returns -1 instead of throwing when a row fails, for
                // example on a repeated id. The result is not checked.
                db.insert(Contain.TABLE_THEME, null, values);
            }
        }).execute(Contain.THEMES_SERVER + "/ColorPhone/themes.json");

        // Starts the lock-screen service again each time this screen is created, as long as it is
        // enabled.
        if (LockManager.get.isEnable()) {
            App.get().startLockScreen();
        }
    }

    /**
     * Three buttons stack a fragment over this screen. The lock-screen button opens a separate
     * activity.
     */
    private void initButtons() {
        findViewById(R.id.btnOwn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(new FragmentOwn());
            }
        });
        findViewById(R.id.btnRingtones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(new FragmentRingtones());
            }
        });
        findViewById(R.id.btnContactTheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(new FragmentListContactTheme());
            }
        });
        findViewById(R.id.btnLockScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LockScreenSettingActivity.class));
            }
        });
    }

    /**
     * Fills the grid from the theme table; columns are read by position.
     */
    private void loadThemes() {
        // Cleared first, so a reload replaces the list rather than appending to it.
        datas.clear();
        // The indexes follow the column order in Database.onCreate: 0 id, 1 name, 2 tag, 3
        // category, 4 color, 5 unlock, 6 isdownload.
        Cursor c = db.rawQuery("SELECT * FROM theme", null);
        while (c.moveToNext()) {
            // Only a stored 1 counts as downloaded. A 0 or a NULL (read as 0 by getInt) gives
            // false.
            datas.add(new Theme(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getInt(6) == 1));
        }
        c.close();
        adapter.notifyDataSetChanged();
    }

    /**
     * The fragment is added rather than replacing, so the screens below keep their views and back
     * removes only the top one. commitAllowingStateLoss lets this run after onSaveInstanceState
     * without throwing, but the transaction is then not kept if the activity is restored.
     */
    private void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void onItemClicked(Theme theme, int fragposi, int listposi) {
        addFragment(FragmentThemeDetail.newInstance(theme, fragposi, listposi));
    }

    public void addFragmentSelectContacttheme(String path, String name, int posiicon) {
        addFragment(FragmentSelectContactTheme.newInstance(path, name, posiicon));
    }

    public void addFragmentOwnThemeDetail(String path) {
        addFragment(FragmentOwnThemeDetail.newInstance(path));
    }

    public void addFragmentListThemeBanner(int index) {
        addFragment(FragmentListThemeBanner.newInstance(index));
    }

    public void addFragmentSelectContactRingtone(Uri uri) {
        // The fragment takes the ringtone uri as a string.
        addFragment(FragmentSelectContactRingtones.newInstance(uri.toString()));
    }

    /**
     * The app's tables; callers read their columns by position, so the order is fixed.
     */
    static class Database extends SQLiteOpenHelper {
        Database(Context context) {
            // Schema version 1. onCreate runs only when the database file does not exist yet.
            super(context, Contain.DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Because the id is the primary key, two theme rows can never share an id.
            db.execSQL("CREATE TABLE theme (id INTEGER PRIMARY KEY, name TEXT, tag TEXT, category TEXT, color TEXT, unlock TEXT, isdownload INTEGER)");
            db.execSQL("CREATE TABLE contacttheme (phonenumber TEXT, themeid TEXT, themename TEXT, icon INTEGER)");
            db.execSQL("CREATE TABLE videotheme (path TEXT, name TEXT)");
            db.execSQL("CREATE TABLE ringcontent (tone TEXT, uri TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
