/*
 * Robolectric tests of MainActivity against the content server from TestSupport. The first test
 * checks that a launch fills the theme grid from the feed, that the first row matches theme id 1
 * in the local table, and that the pager has three pages. It also checks that a banner AdView is
 * placed and that LockService is started. The second test checks that a failing feed on a later
 * launch leaves the stored themes in the grid.
 */
package com.wellatec.colorcall.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.wellatec.colorcall.App;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.TestSupport;
import com.wellatec.colorcall.lockScreen.LockService;
import com.wellatec.colorcall.stubserver.ContentServer;
import com.wellatec.colorcall.utils.Contain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startFillsGridFromFeedShowsBannersAdAndStartsLockService() throws Exception {
        final MainActivity activity = TestSupport.launchMain().get();

        // The feed has eight usable themes and one entry without an id, which is skipped.
        RecyclerView rcv = activity.findViewById(R.id.rcv);
        assertEquals(8, rcv.getAdapter().getItemCount());
        // The first grid row's name must equal the name stored for id 1 in the activity's
        // database.
        Cursor c = activity.db.rawQuery("SELECT name, tag FROM theme WHERE id = 1", null);
        assertTrue(c.moveToFirst());
        TextView first = rcv.getChildAt(0).findViewById(R.id.tvthemename);
        assertEquals(c.getString(0), first.getText().toString());
        c.close();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());

        // Outside US/SG the banner ad goes into adView_container, which is mQc.
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) activity.mQc).getChildCount() > 0;
            }
        });
        assertTrue(((ViewGroup) activity.findViewById(R.id.adView_container)).getChildAt(0) instanceof AdView);

        // getNextStartedService hands out the earliest service start not yet taken, so LockService
        // must be the first service the launch starts.
        Intent service = shadowOf(App.get()).getNextStartedService();
        assertEquals(LockService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void unreadableThemeFeedKeepsStoredThemes() throws Exception {
        // The first launch stores the feed's themes; only that side effect is needed here.
        TestSupport.launchMain();
        // The feed answers 404 with an empty body on the next start.
        final ContentServer server = TestSupport.server();
        Contain.THEMES_SERVER = server.url() + "/down";
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for this hit proves the second launch really requested the feed, so the
                // count below tests the failure path and not a skipped request.
                return server.hits("/down/ColorPhone/themes.json") > 0;
            }
        });
        // The extra time lets the failed download's result reach the main thread before the grid
        // is counted.
        TestSupport.settle(500);
        assertEquals(8, ((RecyclerView) again.findViewById(R.id.rcv)).getAdapter().getItemCount());
    }
}
