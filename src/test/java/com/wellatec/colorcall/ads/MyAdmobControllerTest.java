/*
 * Robolectric tests of how the interstitial flow follows the remote ad config. The feed sets the
 * ad unit and a cooldown, the show switch or a version check can skip the ad, and a banner switch
 * leaves the container empty. Each test works on MyAdmobController's static state, which
 * TestSupport.server resets, and counts callback runs to see whether the guarded action went on.
 */
package com.wellatec.colorcall.ads;

import android.view.ViewGroup;

import com.wellatec.colorcall.R;
import com.wellatec.colorcall.TestSupport;
import com.wellatec.colorcall.activitys.MainActivity;
import com.wellatec.colorcall.utils.Contain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAdmobControllerTest {
    /**
     * Counts callback runs. JUnit makes a new test instance for each test, so the count starts at
     * 0 each time.
     */
    private int calls;

    private final Callback count = new Callback() {
        @Override
        public void callBack(Object object, int type) {
            calls++;
        }
    };

    private void waitForInterstitial() throws Exception {
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the static interstitial exists and has loaded after the launch.
                return MyAdmobController.mInterstitialAd != null && MyAdmobController.mInterstitialAd.isLoaded();
            }
        });
    }

    @Test
    public void configFeedSetsUnitAndCooldownOfInterstitial() throws Exception {
        TestSupport.launchMain();
        waitForInterstitial();
        // The feed's values replace the defaults: its unit id, and 30 s between interstitials.
        assertEquals("stub-inter", MyAdmobController.mInterstitialAd.getAdUnitId());
        assertEquals("30", AdConfig.get().getKEY_INTER_DELAY());

        // With a loaded ad and flagQC at 1, the callback runs once after the ad, and flagQC is 0,
        // which marks the cooldown.
        MyAdmobController.showAdsFullBeforeDoAction(null, count);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, calls);
        assertEquals(0, MyAdmobController.flagQC);

        // During the cooldown the action goes on at once, without an ad.
        waitForInterstitial();
        MyAdmobController.showAdsFullBeforeDoAction(null, count);
        assertEquals(2, calls);
        assertTrue(MyAdmobController.mInterstitialAd.isLoaded());

        // Time on the main looper is advanced by hand: at 29 s flagQC is still 0, and one more
        // second makes it 1, matching the 30 s delay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(0, MyAdmobController.flagQC);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, MyAdmobController.flagQC);
    }

    @Test
    public void interstitialOffOrRfsOffSkipsTheAd() throws Exception {
        TestSupport.launchMain();
        waitForInterstitial();
        // With the interstitial switch set to "0", the callback runs at once and the loaded ad
        // stays unused.
        AdConfig.get().setKEY_ADMOD_SHOW_INTER("0");
        MyAdmobController.showAdsFullBeforeDoAction(null, count);
        assertEquals(1, calls);
        assertTrue(MyAdmobController.mInterstitialAd.isLoaded());

        AdConfig.get().setKEY_ADMOD_SHOW_INTER("1");
        // With version "1.1.2" and KEY_RFS "0", showAdsFull is expected to skip the ad and run the
        // callback straight away.
        AdConfig.get().setKEY_VERSION("1.1.2");
        AdConfig.get().setKEY_RFS("0");
        MyAdmobController.showAdsFull(null, count);
        assertEquals(2, calls);
        assertTrue(MyAdmobController.mInterstitialAd.isLoaded());
    }

    @Test
    public void configWithBannerOffShowsNoBanner() throws Exception {
        TestSupport.server();
        TestSupport.grantPermissions();
        // This config is the feed's with admob_show_banner "0".
        Contain.APPS_SERVER += "/banneroff";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the interstitial shows that the config has been read before the banner
        // container is checked.
        waitForInterstitial();
        assertEquals("0", AdConfig.get().getKEY_ADMOB_SHOW_BANNER());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.adView_container)).getChildCount());
    }
}
