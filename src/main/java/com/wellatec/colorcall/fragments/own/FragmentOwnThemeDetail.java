/*
 * Shows one saved call theme as a mock incoming-call screen: its video or image plays behind a
 * caller avatar and animated answer and decline buttons. The user can pick an answer/decline icon
 * pair, apply the theme to all calls, hand it to a per-contact picker, or delete it. onCreate
 * reads the theme path from the arguments, and onCreateView wires the views in a fixed order.
 * posiicon carries the chosen icon column from the list clicks to the apply handlers. The static
 * onUpdate listener learns in onDestroy whether the theme was applied.
 */
package com.wellatec.colorcall.fragments.own;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.wellatec.colorcall.App;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.adapters.preview.ListIconAdapter;
import com.wellatec.colorcall.ads.Callback;
import com.wellatec.colorcall.ads.MyAdmobController;
import com.wellatec.colorcall.fragments.BaseFragment;
import com.wellatec.colorcall.utils.RateThisApp;
import com.wellatec.colorcall.utils.Utils;
import com.wellatec.colorcall.views.bottomdialog.ActionSheetDialog;
import com.wellatec.colorcall.views.bottomdialog.OnOperItemClickL;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.yqritc.scalablevideoview.ScalableVideoView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class FragmentOwnThemeDetail extends BaseFragment {
    private String path = "";
    private RecyclerView rcv;
    private ScalableVideoView videoView;
    private ImageView imageView;
    private CardView btnApply, btnApplyContact;
    private TextView tvApply;
    private CircleImageView answer, dec;
    /**
     * Column index into both rows of iconResIds. It starts at 0, the first icon pair, so applying
     * without picking an icon stores pair 0.
     */
    private int posiicon = 0;
    /**
     * Static, so one listener is shared by every instance, and the last one set wins.
     */
    private static onUpdate onUpdate;
    /**
     * Set to true only by the DONE handler in showListIcon. onDestroy reports it to onUpdate.
     */
    private boolean update = false;
    private View view;
    /**
     * Row 0 holds answer icons and row 1 holds decline icons. The same column in both rows forms
     * one pair, giving six pairs.
     */
    private int[][] iconResIds = new int[][]{{R.drawable.call_ic_1, R.drawable.call_ic_2, R.drawable.call_ic_3, R.drawable.call_ic_4, R.drawable.call_ic_5, R.drawable.call_ic_6},
            {R.drawable.callend_ic_1, R.drawable.callend_ic_2, R.drawable.callend_ic_3, R.drawable.callend_ic_4, R.drawable.callend_ic_5, R.drawable.callend_ic_6},
    };

    /**
     * The path goes into the arguments Bundle rather than a field, so onCreate can read it back
     * when the fragment is recreated.
     */
    public static FragmentOwnThemeDetail newInstance(String path) {
        FragmentOwnThemeDetail fragmentOwnThemeDetail = new FragmentOwnThemeDetail();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragmentOwnThemeDetail.setArguments(bundle);
        return fragmentOwnThemeDetail;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, path keeps its initial empty string.
            path = getArguments().getString("path");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // activity comes from BaseFragment. A screen-view hit is sent every time the fragment
        // starts, not just once.
        Tracker t = ((App) activity.getApplication()).getDefaultTracker();
        t.setScreenName("Screen Own Theme Detail");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_own_themedetail, container, false);
        // initDialogSelectIcon must run first because it assigns answer, dec and rcv. initbottom
        // loads images into answer and dec, and showListIcon animates rcv, so swapping the order
        // would pass null views.
        initDialogSelectIcon();
        initbottom();
        initBG();
        initBack();
        initAnimotionbtnAnswer();
        initDelete();
        return view;
    }

    private void initAnimotionbtnAnswer() {
        // requireNonNull throws if the fragment is not attached to a context when the view is
        // built.
        Animation animation = AnimationUtils.loadAnimation(Objects.requireNonNull(getContext()), R.anim.phone_answer_anim);
        view.findViewById(R.id.btnAnswer).startAnimation(animation);
    }

    private void initBG() {
        videoView = view.findViewById(R.id.video_view);
        imageView = view.findViewById(R.id.image_view);
        // The "colordemo" check comes first, so a demo path plays the bundled asset even if it
        // also looks like a video file. Any path that is neither video nor image also falls back
        // to abc.mp4, as the final branch shows.
        if (path.contains("colordemo")) {
            imageView.setVisibility(View.GONE);
            try {
                AssetFileDescriptor afd = activity.getAssets().openFd("abc.mp4");
                videoView.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // prepare() is synchronous, so playback starts only after the source is fully
                // prepared.
                videoView.setLooping(true);
                videoView.prepare();
                videoView.start();
            } catch (IOException e) {
                // Failures are only printed, and the video view is left without playback.
                e.printStackTrace();
            }
        } else if (Utils.isVideoFile(path)) {
            imageView.setVisibility(View.GONE);
            try {
                videoView.setDataSource(path);
                videoView.setLooping(true);
                videoView.prepare();
                videoView.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (Utils.isImageFile(path)) {
            videoView.setVisibility(View.GONE);

            // Only the image branch hides the video view. Glide loads the path straight into the
            // image view.
            Glide.with(activity)
                    .load(path)
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
            try {
                AssetFileDescriptor afd = activity.getAssets().openFd("abc.mp4");
                videoView.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                videoView.setLooping(true);
                videoView.prepare();
                videoView.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initbottom() {
        // Both disk and memory caching are off, so each icon is decoded fresh on every load.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        Glide.with(this).load(R.drawable.default_avatar).apply(requestOptions.centerInside()).into((CircleImageView) view.findViewById(R.id.roundedImageView));

        // The preview defaults to icon pair 0 until the saved theme or a list click replaces it.
        Glide.with(this).load(iconResIds[0][0]).apply(requestOptions.centerInside()).into(answer);
        Glide.with(this).load(iconResIds[1][0]).apply(requestOptions.centerInside()).into(dec);

        tvApply = view.findViewById(R.id.tvApply);
        btnApply = view.findViewById(R.id.btnApply);
        // The tap handler is installed only when this path is not the stored theme. Without
        // overlay permission the tap does nothing.
        if (!sharedPre.gettheme().equals(path)) {
            tvApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.checkOverlayPermission(activity)) {
                        showListIcon(true);
                    } else {
                        return;
                    }
                }
            });

        } else {
            tvApply.setText("CURRENT THEME");
            tvApply.setSelected(true);
            tvApply.requestLayout();

            // For the current theme, the saved icon index is restored so the preview and the
            // contact flow use the stored pair. tvApply gets no listener here, so it stays inert.
            posiicon = sharedPre.geticontheme();
            // setImageResource shows the icon at once, and the Glide loads that follow draw the
            // same resources through the no-cache options.
            answer.setImageResource(Utils.getIconCallAns(posiicon));
            dec.setImageResource(Utils.getIconCallend(posiicon));
            Glide.with(this).load(Utils.getIconCallAns(posiicon)).apply(requestOptions.centerInside()).into(answer);
            Glide.with(this).load(Utils.getIconCallend(posiicon)).apply(requestOptions.centerInside()).into(dec);
        }
        btnApplyContact = view.findViewById(R.id.btnSelectThemeByContact);
        // This button is wired whether or not the theme is current and needs no overlay
        // permission.
        btnApplyContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListIcon(false);
            }
        });
    }

    /**
     * Fades the icon list in over 1000 ms, zooms the main preview and hides the contact button. It
     * then rebinds tvApply: true makes it a DONE button that saves globally, false makes it a
     * Continue button that needs READ_CONTACTS.
     */
    private void showListIcon(Boolean applyToAll) {
        final View viewMain = view.findViewById(R.id.viewMain);
        Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
        animation2.setDuration(1000);
        rcv.startAnimation(animation2);
        rcv.setVisibility(View.VISIBLE);
        viewMain.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoomout));
        btnApplyContact.setVisibility(View.GONE);
        if (applyToAll) {
            tvApply.setText("DONE");
            tvApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon index and the theme path are saved together, so the stored pair
                    // matches whatever the user last tapped in the list.
                    sharedPre.puticontheme(posiicon);
                    sharedPre.puttheme(path);
                    tvApply.setText("CURRENT THEME");
                    tvApply.setSelected(true);
                    tvApply.requestLayout();
                    update = true;
                    rcv.setVisibility(View.GONE);
                    viewMain.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoomin));
                    // The listener is cleared so further taps on the now "CURRENT THEME" label do
                    // nothing.
                    tvApply.setOnClickListener(null);

                    // Until the user has rated the app, the rate dialog is shown. After that, a
                    // full-screen ad is shown with a callback that does nothing.
                    if (!RateThisApp.isRate(activity)) {
                        try {
                            RateThisApp.showRateDialogOnBack(activity);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    } else {
                        MyAdmobController.showAdsFullBeforeDoAction(activity, new Callback() {
                            @Override
                            public void callBack(Object object, int flag) {

                            }
                        });
                    }
                }
            });
        } else {
            tvApply.setText("Continue..");
            tvApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 102 is not handled here. After granting, the user has to
                        // tap Continue again to proceed.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 102);
                    } else {

                        String name = "";
                        // A content URI is named through Utils.getFileName. Other paths use their
                        // last segment, so "/sdcard/ColorVideoTheme/a.mp4" gives "a.mp4". Any path
                        // containing "demo" is labelled "Color Default" instead.
                        if (path.contains("content://")) {
                            name += Utils.getFileName(activity, Uri.parse(path));
                        } else {
                            name += new File(path).getName();
                        }
                        activity.addFragmentSelectContacttheme(path, (path.contains("demo")) ? "Color Default" : name, posiicon);
                    }
                }
            });
            tvApply.setSelected(false);
            tvApply.requestLayout();
        }
    }

    private void initBack() {
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is delegated to the host activity, which also pops this fragment.
                getActivity().onBackPressed();
            }
        });
    }

    private void initDelete() {
        // The bundled demo theme cannot be deleted, so its delete button is hidden.
        if (!path.contains("colordemo")) {
            view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBottomSheetDelete();
                }
            });
        } else {
            view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
        }
    }

    private void showBottomSheetDelete() {
        // Position 0 is Delete and position 1 is Cancel, which is what the listener below compares
        // against.
        String[] stringItems = {"Delete", "Cancel"};
        final ActionSheetDialog dialog = new ActionSheetDialog(getContext(), stringItems, null);
        dialog.widthScale(1f).layoutAnimation(null).isTitleShow(true).title("Are you sure?").dividerHeight(0.5f).cornerRadius(0).itemTextColor(Color.WHITE).cancelText(Color.GRAY).itemPressColor(Color.parseColor("#cfcfcf")).setBackgroundColor(R.color.colorPrimary).show();
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Paths containing "ColorVideoTheme" are treated as files and removed from
                    // disk. The toast and the back navigation happen only if the delete succeeds;
                    // otherwise the dialog just closes.
                    if (path.contains("ColorVideoTheme")) {
                        File file = new File(path);
                        if (file.delete()) {
                            Toast.makeText(activity, "Delete successfully!", Toast.LENGTH_SHORT).show();
                            activity.onBackPressed();
                        }
                    } else {
                        // Other themes are removed only from the database, from videotheme by path
                        // and from contacttheme where themeid equals the path. The file itself is
                        // kept.
                        db.execSQL("DELETE FROM videotheme WHERE path = ?", new Object[]{path});
                        db.execSQL("DELETE FROM contacttheme WHERE themeid = ?", new Object[]{path});
                        Toast.makeText(activity, "Delete successfully!", Toast.LENGTH_SHORT).show();
                        activity.onBackPressed();
                    }
                }
                // The dialog is dismissed after either choice, including after a failed file
                // delete.
                dialog.dismiss();
            }
        });
    }

    private void initDialogSelectIcon() {
        answer = view.findViewById(R.id.btnAnswer);
        dec = view.findViewById(R.id.btnDecline);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.phone_answer_anim);
        answer.startAnimation(animation);
        rcv = view.findViewById(R.id.rcv);
        rcv.setVisibility(View.GONE);
        // The list height is one third of the physical screen height; for example, 1920 px gives
        // 640 px.
        rcv.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels / 3;
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        ListIconAdapter adapter = new ListIconAdapter(iconResIds, getContext());
        rcv.setAdapter(adapter);
        adapter.setItemOnClickListen(new ListIconAdapter.ItemOnClick() {
            @Override
            public void ItemOnClickListen(int posi) {
                // posi is used directly as the column into both rows of iconResIds, so the adapter must
                // only report positions inside that range.
                posiicon = posi;
                // A click only updates posiicon and the preview. Nothing is saved until DONE or
                // Continue is tapped.
                RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                Glide.with(activity).load(iconResIds[0][posi]).apply(requestOptions.centerInside()).into(answer);
                Glide.with(activity).load(iconResIds[1][posi]).apply(requestOptions.centerInside()).into(dec);
            }
        });
    }

    /**
     * Because the field is static, the listener stays set after this fragment is destroyed and
     * also applies to later instances.
     */
    public static void setOnOwnDetailUpdate(onUpdate onUpdate1) {
        onUpdate = onUpdate1;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mQc on the host activity is hidden while this screen exists and shown again in
        // onDestroy.
        activity.mQc.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports whether DONE was tapped during this instance's life, so the listener can refresh
        // its theme list.
        if (onUpdate != null) onUpdate.onUpdateFinnish(update);
        activity.mQc.setVisibility(View.VISIBLE);
    }

    /**
     * The callback used by onDestroy. Its argument is the update flag.
     */
    protected interface onUpdate {
        void onUpdateFinnish(Boolean updated);
    }

}
