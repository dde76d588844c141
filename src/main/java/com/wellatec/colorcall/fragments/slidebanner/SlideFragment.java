/*
 * Shows one page of a banner slider: one of three bundled banner images, chosen by the index given
 * to newInstance. A tap shows a full-screen ad through MyAdmobController, and its callback asks
 * the activity to open the theme list for that same index. The index travels from newInstance
 * through the fragment arguments into onCreate, and onCreateView reads it to pick both the image
 * and the list type.
 */
package com.wellatec.colorcall.fragments.slidebanner;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.ads.Callback;
import com.wellatec.colorcall.ads.MyAdmobController;
import com.wellatec.colorcall.fragments.BaseFragment;

public class SlideFragment extends BaseFragment {

    private int index;
    private View view;

    public SlideFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the index under key "i" so onCreate can read it back after the system re-creates the
     * fragment.
     */
    public static SlideFragment newInstance(int index) {
        SlideFragment fragment = new SlideFragment();
        Bundle args = new Bundle();
        args.putInt("i", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("i");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            view = inflater.inflate(R.layout.fragment_slide, container, false);
            ImageView slide = view.findViewById(R.id.slide);
            // An index other than 0, 1 or 2 leaves the image empty and sets no click handler.
            switch (index) {
                case 0:
                    // Glide decodes the drawable at 512 by 260 with both disk and memory caching
                    // turned off, so every view creation decodes the resource again.
                    Glide.with(activity).load(R.drawable.banner1).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).override(512, 260)).into(slide);
                    slide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The list opens only inside the callback, so it waits until
                            // showAdsFullBeforeDoAction calls back; the callback's arguments are
                            // ignored.
                            MyAdmobController.showAdsFullBeforeDoAction(activity, new Callback() {
                                @Override
                                public void callBack(Object o, int type) {
                                    activity.addFragmentListThemeBanner(0);
                                }
                            });
                        }
                    });
                    break;
                case 1:
                    Glide.with(activity).load(R.drawable.banner2).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).override(512, 260)).into(slide);
                    slide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyAdmobController.showAdsFullBeforeDoAction(activity, new Callback() {
                                @Override
                                public void callBack(Object o, int type) {
                                    // Index 1 opens list type 1, matching the banner shown.
                                    activity.addFragmentListThemeBanner(1);
                                }
                            });
                        }
                    });
                    break;
                case 2:
                    Glide.with(activity).load(R.drawable.banner3).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).override(512, 260)).into(slide);
                    slide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyAdmobController.showAdsFullBeforeDoAction(activity, new Callback() {
                                @Override
                                public void callBack(Object o, int type) {
                                    // Index 2 opens list type 2, matching the banner shown.
                                    activity.addFragmentListThemeBanner(2);
                                }
                            });
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // If inflation throws, the exception is swallowed and view keeps its earlier value, which
        // is null on the first call.
        return view;
    }
}
