// Stand-in for Google Mobile Ads' AdView: a banner view that shows a plain coloured box with the
// text "Ad". loadAd tells the listener onAdLoaded on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private final TextView box;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        box = new TextView(context);
        box.setText("Ad");
        box.setTextColor(Color.BLACK);
        box.setBackgroundColor(0xFFFFE082);
        box.setGravity(Gravity.CENTER);
        addView(box);
        setAdSize(AdSize.SMART_BANNER);
    }

    public void setAdSize(AdSize size) {
        float d = getResources().getDisplayMetrics().density;
        int w = size.getWidth() < 0 ? LayoutParams.MATCH_PARENT : (int) (size.getWidth() * d);
        box.setLayoutParams(new LayoutParams(w, (int) (size.getHeight() * d)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A full-width banner takes all the width its container offers.
        if (box.getLayoutParams().width == LayoutParams.MATCH_PARENT) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No ad is fetched here: loadAd always reports onAdLoaded and never a failure, unlike the real
     * AdView, which loads over the network.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }
}
