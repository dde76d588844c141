/*
 * Opens the theme banner lists from the main screen's view pager and checks each list's title, how
 * many theme rows it shows and how each card marks its theme. slide(i) shows page i and clicks its
 * slide view. banner() waits until a FragmentListThemeBanner with laid-out cards is on top and
 * checks the toolbar title, and cards() turns the cards into one string that can be compared.
 * Tests set up state through the activity's sharedPre and db before sliding.
 */
package com.wellatec.colorcall.fragments.slidebanner;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellatec.colorcall.R;
import com.wellatec.colorcall.TestSupport;
import com.wellatec.colorcall.activitys.MainActivity;
import com.wellatec.colorcall.fragments.FragmentThemeDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentListThemeBannerTest {
    private MainActivity a;

    private Fragment top() {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView banner(final String title) throws Exception {
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs both conditions: the list fragment is on top and its RecyclerView
                // has laid out at least one card.
                return top() instanceof FragmentListThemeBanner
                        && ((RecyclerView) top().getView().findViewById(R.id.rcv)).getChildCount() > 0;
            }
        });
        assertEquals(title, ((TextView) top().getView().findViewById(R.id.tvToolbar)).getText().toString());
        return top().getView().findViewById(R.id.rcv);
    }

    private void slide(int i) throws Exception {
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(i);
        TestSupport.settle(50);
        a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i)
                .getView().findViewById(R.id.slide).performClick();
    }

    /** Each laid-out card as "name tag mark", the mark being the check button's drawable. */
    private String cards(RecyclerView rcv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rcv.getChildCount(); i++) {
            View card = rcv.getChildAt(i);
            // The drawable resource that the check button's background was created from; anything
            // other than the check and uncheck drawables reads as download.
            int mark = shadowOf(card.findViewById(R.id.check).getBackground()).getCreatedFromResId();
            b.append(((TextView) card.findViewById(R.id.tvthemename)).getText()).append(' ')
                    .append(((TextView) card.findViewById(R.id.btnnew)).getText()).append(' ')
                    .append(mark == R.drawable.theme_ic_check ? "check" : mark == R.drawable.theme_ic_uncheck ? "uncheck" : "download").append(';');
        }
        return b.toString();
    }

    @Test
    public void slideOpensTopTrendingWithAppliedThemeMarkedAndCardRedrawnAfterDownload() throws Exception {
        a = TestSupport.launchMain().get();
        // Theme 2, Ocean Wave, is applied and marked downloaded, so it is the only card with
        // check.
        a.sharedPre.puttheme("2");
        a.db.execSQL("UPDATE theme SET isdownload = 1 WHERE id = 2");
        slide(1);
        RecyclerView rcv = banner("TOP TRENDING");
        assertEquals(3, rcv.getAdapter().getItemCount());
        assertEquals("Neon Love hot download;Ocean Wave hot check;Forest Glow hot download;", cards(rcv));

        rcv.getChildAt(0).performClick();
        TestSupport.settle(50);
        final View detail = top().getView();
        assertEquals(FragmentThemeDetail.class, top().getClass());
        // The detail's Apply button becoming visible is the signal that the detail screen is ready
        // before going back.
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.btnApply).getVisibility() == View.VISIBLE;
            }
        });
        detail.findViewById(R.id.btnBack).performClick();
        rcv = banner("TOP TRENDING");
        TestSupport.settle(50);
        // After going back, Neon Love's card is redrawn as uncheck, downloaded but not applied,
        // while Ocean Wave keeps check.
        assertEquals("Neon Love hot uncheck;Ocean Wave hot check;Forest Glow hot download;", cards(rcv));
    }

    @Test
    public void bannerListsFilterTheThemeTable() throws Exception {
        a = TestSupport.launchMain().get();
        // Twelve extra rows with ids 10 to 21 are added. Most Popular then counts 15 while New
        // Arrival still lists only its 3, so each list picks rows from the table rather than
        // showing all of them.
        for (int id = 10; id < 22; id++) {
            a.db.execSQL("INSERT INTO theme VALUES (?, 'Extra', '', 'c', '#000', 'u', 0)", new Object[]{id});
        }
        slide(0);
        assertEquals(15, banner("MOST POPULAR").getAdapter().getItemCount());
        // Going back to the main screen puts the pager on top again for the next slide.
        a.onBackPressed();
        slide(2);
        RecyclerView rcv = banner("NEW ARRIVAL");
        assertEquals(3, rcv.getAdapter().getItemCount());
        assertEquals("Sunset Fire new download;Purple Night new download;Golden Hour new download;", cards(rcv));
    }
}
