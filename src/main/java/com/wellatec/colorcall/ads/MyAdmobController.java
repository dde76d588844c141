/*
 * Shows interstitial and banner ads through the Mobile Ads SDK, using static state shared by the
 * whole app. XulyQCFull must run first: it creates the single InterstitialAd, assigns its unit id
 * from AdConfig and starts loading. showAdsFull and showAdsFullBeforeDoAction then either show the
 * loaded ad or skip it, calling the callback once either way: immediately when skipped, or after
 * the ad closes. The second method adds a cooldown through flagQC, a delayed runnable and
 * removeCallBack. The banner methods place a new AdView in the activity's adView_container, and
 * the pro version skips all ads while the show methods still call back.
 */
package com.wellatec.colorcall.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.wellatec.colorcall.App;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.utils.DebugLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MyAdmobController {

    /**
     * A value of 1 lets showAdsFullBeforeDoAction show an interstitial; 0 marks the cooldown after
     * one has closed.
     */
    public static int flagQC = 1;

    /**
     * Handler() binds to the looper of the thread that first initializes this class, so the reset
     * runnable runs on that thread.
     */
    private static Handler handler = new Handler();
    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.e("MyAdmobController","flagQc 1");
            flagQC = 1;
        }
    };

    /**
     * A single interstitial shared by all callers; it stays null until XulyQCFull creates it.
     */
    public static InterstitialAd mInterstitialAd;

    /**
     * For pro users this returns before creating the interstitial, so the show methods go straight
     * to the callback.
     */
    public static void XulyQCFull(Context context, final Callback callback) {
        if (App.isProVersion()) {
            return;
        }
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(context);
        }
        // The unit id is assigned only once; later calls keep the existing id even if AdConfig
        // changes.
        String adunitIT = mInterstitialAd.getAdUnitId();
        if (adunitIT == null || adunitIT.equals("")) {
            mInterstitialAd.setAdUnitId(AdConfig.get().getKEY_ID_INTER());
        }
        // This listener lasts until a show method replaces it, after which its loaded callback no
        // longer fires. On close it reloads so that an ad is ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (callback != null)
                    callback.callBack(0, 0);
            }
        });

        requestNewInterstitial();
    }

    /**
     * Does nothing without an instance, and skips the request while an ad is already loaded.
     */
    public static void requestNewInterstitial() {
        AdRequest adRequest = getAdRequest();
        if (mInterstitialAd != null && !mInterstitialAd.isLoaded())
            mInterstitialAd.loadAd(adRequest);
    }

    @SuppressLint("HardwareIds")
    private static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }


    /**
     * callback must be non-null, since every path calls it directly.
     */
    public static void showAdsFull(final Context context, final Callback callback) {
        if (App.isProVersion()) {
            callback.callBack(0, 0);
            return;
        }
        if (mInterstitialAd == null) {
            callback.callBack(0, 0);
            return;
        }
        // Only the exact version "1.1.2" with an rfs other than "1" suppresses the ad; for other
        // versions rfs is ignored.
        if ("1.1.2".equals(AdConfig.get().getKEY_VERSION()) && !AdConfig.get().getKEY_RFS().equals("1")) {
            callback.callBack(0, 0);
        } else {
            if (AdConfig.get().getKEY_ADMOD_SHOW_INTER().equals("1")) {
                // An unloaded ad isn't waited for: the caller continues at once, and a load starts
                // for next time.
                if (mInterstitialAd.isLoaded()) {
                    // The callback fires on close, so the caller's action runs after the ad is
                    // dismissed.
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            requestNewInterstitial();
                            callback.callBack(0, 0);
                        }
                    });

                    mInterstitialAd.show();
                } else {
                    callback.callBack(0, 0);
                    requestNewInterstitial();
                }
            } else {
                callback.callBack(0, 0);
            }
        }
    }

    /**
     * Applies the same gates as showAdsFull; after an ad closes, flagQC then blocks further
     * interstitials until inter_delay seconds have passed.
     */
    public static void showAdsFullBeforeDoAction(final Context context, final Callback callback) {
        if (App.isProVersion()) {
            callback.callBack(0, 0);
            return;
        }
        if (mInterstitialAd == null) {
            callback.callBack(0, 0);
            return;
        }
        if ("1.1.2".equals(AdConfig.get().getKEY_VERSION()) && !AdConfig.get().getKEY_RFS().equals("1")) {
            DebugLog.e("MyAdmobController","rfs = 0");
            callback.callBack(0, 0);
        } else {
            if (AdConfig.get().getKEY_ADMOD_SHOW_INTER().equals("1")) {
                DebugLog.e("MyAdmobController","show"+flagQC);
                if (flagQC == 1) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                requestNewInterstitial();
                                DebugLog.e("MyAdmobController","flagQc 0");
                                flagQC = 0;
                                // E.g. an inter_delay of "45" posts the reset 45000 ms later.
                                handler.postDelayed(runnable, Integer.parseInt(AdConfig.get().getKEY_INTER_DELAY()) * 1000);
                                callback.callBack(0, 0);
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                            }
                        });

                        mInterstitialAd.show();
                    } else {
                        callback.callBack(0, 0);
                        requestNewInterstitial();
                    }
                } else {
                    // During the cooldown the caller proceeds without an ad, and a preload still
                    // runs.
                    callback.callBack(0, 0);
                    requestNewInterstitial();
                }
            } else {
                DebugLog.e("MyAdmobController","not show inter");
                callback.callBack(0, 0);
            }
        }
    }


    /**
     * system chooses the unit id and size: false uses admob_banner with SMART_BANNER, and true
     * uses admob_banner_system with MEDIUM_RECTANGLE. The activity must contain a RelativeLayout
     * with id adView_container. That container is emptied first, so only the new banner stays in
     * it.
     */
    public static void HienThiQCBanner(final Activity activity, Boolean system) {
        if (App.isProVersion()) {
            return;
        }
        final AdView mAdViewBanner = new AdView(activity);
        String adunitBR = mAdViewBanner.getAdUnitId();
        if (adunitBR == null || adunitBR.equals("")) {
            String adUnitId;
            if (!system) {
                adUnitId = AdConfig.get().getKEY_ID_ADMOD_BANNER();
                mAdViewBanner.setAdSize(AdSize.SMART_BANNER);
            } else {
                adUnitId = AdConfig.get().getKEY_ID_ADMOD_BANNER_SYSTEM();
                mAdViewBanner.setAdSize(AdSize.MEDIUM_RECTANGLE);
            }
            mAdViewBanner.setAdUnitId(adUnitId);
        }
        final RelativeLayout adViewContainer = activity.findViewById(R.id.adView_container);
        adViewContainer.removeAllViews();
        try {
            adViewContainer.addView(mAdViewBanner);
        } catch (Exception e) {
            e.getMessage();
        }

        mAdViewBanner.loadAd(getAdRequest());
        mAdViewBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // On failure the same view is put back into the emptied container; no new load is
                // requested here.
                super.onAdFailedToLoad(i);
                adViewContainer.removeAllViews();
                try {
                    adViewContainer.addView(mAdViewBanner);
                } catch (Exception e) {
                    e.getMessage();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The container becomes visible only once an ad loads.
                adViewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // When the ad closes, the container hides and a fresh load starts; onAdLoaded
                // shows the container again.
                adViewContainer.setVisibility(View.GONE);
                mAdViewBanner.loadAd(getAdRequest());
            }
        });
    }

    /**
     * Works like HienThiQCBanner with system set, but the unit id is a fixed literal rather than
     * an AdConfig setting.
     */
    public static void showAdsBigBanner(final Activity activity) {
        if (App.isProVersion()) {
            return;
        }
        final AdView mAdViewBanner = new AdView(activity);
        String adunitBR = mAdViewBanner.getAdUnitId();
        if (adunitBR == null || adunitBR.equals("")) {
            mAdViewBanner.setAdSize(AdSize.MEDIUM_RECTANGLE);
            mAdViewBanner.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BIG_BANNER_UNIT_ID");
        }
        final RelativeLayout adViewContainer = activity.findViewById(R.id.adView_container);
        adViewContainer.removeAllViews();

        try {
            adViewContainer.addView(mAdViewBanner);
        } catch (Exception e) {
            e.getMessage();
        }

        mAdViewBanner.loadAd(getAdRequest());
        mAdViewBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adViewContainer.removeAllViews();
                try {
                    adViewContainer.addView(mAdViewBanner);
                } catch (Exception e) {
                    e.getMessage();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adViewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adViewContainer.setVisibility(View.GONE);
                mAdViewBanner.loadAd(getAdRequest());
            }
        });
    }

    /**
     * Ends any cooldown at once: the pending reset is cancelled and flagQC is set back to 1, so
     * the next showAdsFullBeforeDoAction may show an interstitial.
     */
    public static void removeCallBack() {
        flagQC = 1;
        handler.removeCallbacks(runnable);
    }

}
