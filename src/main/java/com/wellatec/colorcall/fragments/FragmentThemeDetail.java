/*
 * Shows one call-screen theme in full: a preview of the incoming-call screen, with buttons to
 * download the theme's GIF, apply it to all calls, or go on to pick contacts. onCreateView builds
 * the screen in a fixed order. initDialogSelectIcon must come first because it finds the answer
 * and decline views that initbottom loads icons into. initbottom and initpath must run before
 * initBG, which reads path and toggles the buttons. If the GIF is not stored locally, a background
 * download writes it to path, then the screen switches to the downloaded state and the database
 * row is marked. The update flag is set by applying the theme or by finishing a download, and it
 * is handed back in onDestroy to a listener chosen by fragposi.
 */
package com.wellatec.colorcall.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import com.wellatec.colorcall.asyntasks.OkhttpDownImage;
import com.wellatec.colorcall.models.Theme;
import com.wellatec.colorcall.utils.Contain;
import com.wellatec.colorcall.utils.DebugLog;
import com.wellatec.colorcall.utils.RateThisApp;
import com.wellatec.colorcall.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pl.droidsonroids.gif.GifDrawable;

public class FragmentThemeDetail extends BaseFragment {
    private ImageView bg;
    private CardView btnApply, btnDownload, btnApplyContact;
    /**
     * Row 0 holds the answer icons and row 1 the end-call icons, six each. The same column index
     * gives a matching pair, so one index picks both icons.
     */
    private int[][] iconResIds = {{R.drawable.call_ic_1, R.drawable.call_ic_2, R.drawable.call_ic_3, R.drawable.call_ic_4, R.drawable.call_ic_5, R.drawable.call_ic_6}, {R.drawable.callend_ic_1, R.drawable.callend_ic_2, R.drawable.callend_ic_3, R.drawable.callend_ic_4, R.drawable.callend_ic_5, R.drawable.callend_ic_6}};
    /**
     * Column index into iconResIds for the chosen pair. It is saved with puticontheme or passed on
     * to contact selection, so it must stay between 0 and 5.
     */
    private int posiIconTheme = 0;
    private Theme theme;
    private String path = "", uri = "";
    private View view;
    private File file;
    private TextView tvDownload, tvApply, tvNumber, tvPhone;
    /**
     * True while a download is running. onDestroy uses it to cancel the download and delete the
     * partly written file at path.
     */
    private Boolean isdown = false;
    private OkhttpDownImage downImage;
    private RecyclerView rcv;
    /**
     * Becomes true once the theme is applied or its GIF is fully downloaded, and is reported to
     * the caller in onDestroy.
     */
    private Boolean update = false;
    private int fragposi, fraglistposi;
    private CircleImageView answer;
    private CircleImageView dec;

    /**
     * The bundle keys written here are read back in onCreate. fragPosi later selects which
     * activity listener onDestroy notifies, and listPosi is passed through to it unchanged.
     */
    static public FragmentThemeDetail newInstance(Theme theme, int fragPosi, int listPosi) {
        FragmentThemeDetail f = new FragmentThemeDetail();
        Bundle bundle = new Bundle();
        bundle.putSerializable("theme", theme);
        bundle.putInt("fragposi", fragPosi);
        bundle.putInt("fraglistposi", listPosi);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            theme = (Theme) getArguments().getSerializable("theme");
            fragposi = getArguments().getInt("fragposi");
            fraglistposi = getArguments().getInt("fraglistposi");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        App application = (App) activity.getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // Sends one screen-view hit each time the fragment becomes visible.
        mTracker.setScreenName("Screen theme detail");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_themedetail, container, false);
        // Glide's memory cache is cleared on the main thread, and its disk cache on a separate
        // thread, because Glide does not allow clearing the disk cache from the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.get(activity).clearMemory();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(activity).clearDiskCache();
            }
        }).start();

        // Order matters here; see the notes on each init method for which fields one step leaves
        // for the next.
        initDialogSelectIcon();
        initbottom();
        initpath();
        initBG();
        initBack();
        initAnimotionbtnAnswer();
        initTextcolor();

        return view;
    }

    private void initTextcolor() {
        tvNumber = view.findViewById(R.id.tvnumber);
        tvPhone = view.findViewById(R.id.tvname);
        // Any color string containing the character 1 gets white caller text; every other value
        // gets black.
        if (theme.getColor().contains("1")) {
            tvNumber.setTextColor(getResources().getColor(R.color.white));
            tvPhone.setTextColor(getResources().getColor(R.color.white));
        } else {
            tvNumber.setTextColor(getResources().getColor(R.color.black));
            tvPhone.setTextColor(getResources().getColor(R.color.black));
        }


    }

    private void initpath() {
        // The local GIF file path is built from the saved storage directory and the theme id.
        // initBG and the download both rely on this value.
        path = Utils.getpaththeme(activity.sharedPre.getpath(), theme.getId() + "");
        // For theme id 12 this gives APPS_SERVER + "/ColorPhone/Content/12.gif". The JPEG preview
        // in isdownload uses the same stem with .jpg.
        uri = Contain.APPS_SERVER + "/ColorPhone/Content/" + theme.getId() + ".gif";

        DebugLog.d("dev", path);

    }

    private void initAnimotionbtnAnswer() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.phone_answer_anim);
        view.findViewById(R.id.btnAnswer).startAnimation(animation);
    }

    private void initBG() {
        // A file that exists and can be read counts as downloaded. Otherwise the JPEG preview is
        // shown and a download starts right away.
        file = new File(path);
        bg = view.findViewById(R.id.bgGif);
        if (file.exists() && file.canRead()) {
            isdownload(true);
        } else {
            isdownload(false);
            initDownload();
        }
    }

    private void initbottom() {
        btnDownload = view.findViewById(R.id.cvDownloading);
        btnApply = view.findViewById(R.id.btnApply);
        btnApplyContact = view.findViewById(R.id.btnSelectThemeByContact);

        btnApplyContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListIcon(false);
            }
        });

        // khi mới vào lần 1
        Glide.with(this).load(R.drawable.default_avatar)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerInside())
                .into((CircleImageView) view.findViewById(R.id.roundedImageView));


        // Until the user picks an icon, the first answer/end-call pair (column 0) is shown.
        Glide.with(this).load(iconResIds[0][0])
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerInside())
                .into(answer);

        Glide.with(this).load(iconResIds[1][0]).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerInside())

                .into(dec);



        tvDownload = view.findViewById(R.id.tvDownloading);
        tvApply = view.findViewById(R.id.tvApply);

        String savedTheme = sharedPre.gettheme();
        // The length check lets only ids of up to three characters reach parseInt. When the stored
        // id matches, the screen shows this theme as current and restores its saved icon pair.
        if (savedTheme != null && savedTheme.length() < 4 && theme.getId() == Integer.parseInt(savedTheme)) {
            tvApply.setText("CURRENT THEME");
            tvApply.setSelected(true);
            tvApply.requestLayout();
            posiIconTheme = sharedPre.geticontheme();
            Glide.with(this).load(Utils.getIconCallAns(posiIconTheme))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerInside())
                    .into(answer);

            Glide.with(FragmentThemeDetail.this).load(Utils.getIconCallend(posiIconTheme)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerInside())
                    .into(dec);
        } else
            tvApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If Utils.checkOverlayPermission reports false, the tap ends here and the
                    // icon list is not opened.
                    if (!Utils.checkOverlayPermission(activity)) {
                        return;
                    }
                    showListIcon(true);
                }
            });
    }


    /**
     * applyToAll true applies the theme to all calls; false continues to per-contact selection.
     * Both show the icon list first.
     */
    private void showListIcon(Boolean applyToAll) {
        final View viewMain = view.findViewById(R.id.viewMain);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        // The icon list fades in over 1000 ms while the preview zooms out. The contact button is
        // hidden so only the Apply button drives the next step.
        rcv.startAnimation(alphaAnimation);
        rcv.setVisibility(View.VISIBLE);
        viewMain.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoomout));
        btnApplyContact.setVisibility(View.GONE);
        if (applyToAll) {
            tvApply.setText("DONE");
            tvApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    update = true;
                    // The theme id is stored as a string, which is the form initbottom later
                    // compares through parseInt.
                    sharedPre.puttheme(theme.getId() + "");
                    sharedPre.puticontheme(posiIconTheme);
                    tvApply.setText("CURRENT THEME");
                    tvApply.setSelected(true);
                    tvApply.requestLayout();
                    rcv.setVisibility(View.GONE);
                    viewMain.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoomin));
                    // Removing the listener stops a second tap from saving again or showing a
                    // second rate dialog or ad.
                    tvApply.setOnClickListener(null);

                    // Users who have not rated the app yet are asked to rate it. Only those who
                    // have rated are shown the full-screen ad.
                    if (!RateThisApp.isRate(activity)) {
                        try {
                            RateThisApp.showRateDialogOnBack(activity);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    } else {
                        MyAdmobController.showAdsFullBeforeDoAction(activity, new Callback() {
                            @Override
                            public void callBack(Object data, int position) {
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
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Request code 102 asks for contact access. The tap then returns, so the
                        // user must tap Continue again once access is granted.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_CONTACTS}, 102);
                        return;
                    }
                    // Passes the id as a string, the theme name and the chosen icon index to the
                    // activity's contact-selection screen.
                    activity.addFragmentSelectContacttheme(theme.getId() + "", theme.getName(), posiIconTheme);
                }
            });
            tvApply.setSelected(false);
            tvApply.requestLayout();
        }
    }

    /**
     * Switches the preview and the buttons between the downloaded and not-downloaded states.
     * Either branch reads btnDownload and tvDownload, so initbottom must have run first.
     */
    private void isdownload(boolean downloaded) {
        if (downloaded) {
            try {
                // The GIF is decoded from path. If decoding fails, the error is only logged and
                // the buttons still switch to the downloaded state.
                Glide.with(activity).load(new GifDrawable(path)).into(bg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            btnDownload.setVisibility(View.GONE);
            btnApply.setVisibility(View.VISIBLE);
            btnApplyContact.setVisibility(View.VISIBLE);
            tvDownload.setVisibility(View.GONE);
        } else {
            // Without the GIF, a JPEG preview from the server is shown at 270 by 480 pixels, with
            // no caching, while the download runs.
            Glide.with(activity)
                    .load(Contain.APPS_SERVER + "/ColorPhone/Content/" + theme.getId() + ".jpg")
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).override(270, 480)).into(bg);
            btnDownload.setVisibility(View.VISIBLE);
            btnApply.setVisibility(View.GONE);
            btnApplyContact.setVisibility(View.GONE);
            tvDownload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a network, only a toast appears and the screen stays in the not-downloaded state.
     */
    private void initDownload() {
        if (Utils.isNetworkAvailable(getActivity())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The downloader is built and started on a new thread. Its progress and finish
                    // callbacks move their UI work to the main thread with post and runOnUiThread.
                    downImage = new OkhttpDownImage() {
                        OkHttpClient client = new OkHttpClient();
                        private long totalRead = 0;
                        private long percent = 0;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // Setting this flag before the transfer lets onDestroy cancel it and
                            // remove the partial file.
                            isdown = true;
                        }

                        @Override
                        protected InputStream doInBackground(String... strings) {
                            Request.Builder builder = new Request.Builder();
                            builder.url(strings[0]);
                            Request request = builder.build();
                            try {
                                Response response = client.newCall(request).execute();
                                final long fileSize = response.body().contentLength();
                                // Reports 0 percent before any bytes arrive, so the label changes
                                // from its initial text at once.
                                publishProgress(0l, fileSize);
                                InputStream is = response.body().byteStream();
                                // An error status such as 404 carries no GIF, so nothing is saved.
                                if (!response.isSuccessful()) {
                                    response.close();
                                    return null;
                                }
                                File file = new File(path);
                                try (FileOutputStream output = new FileOutputStream(file)) {
                                    byte[] data = new byte[1024];
                                    int read = 0;
                                    while ((read = is.read(data)) != -1) {
                                        output.write(data, 0, read);
                                        totalRead += read;
                                        // Integer percentage of the body read so far. For example,
                                        // 1023 of 2048 bytes gives 102300 / 2048 = 49.
                                        percent = totalRead * 100 / fileSize;
                                        publishProgress(percent, fileSize);
                                    }
                                    output.close();
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A partial file would pass the check in onPostExecute.
                                    file.delete();
                                } finally {
                                    response.close();
                                }

                            } catch (Exception e) {
                                DebugLog.d("dev", e.getMessage());
                            }

                            // The result is always null. onPostExecute decides success by checking
                            // the file at path, not by this value.
                            return null;
                        }

                        @Override
                        protected void onProgressUpdate(final Long... progress) {
                            super.onProgressUpdate(progress);
                            tvDownload.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The label shows only progress[0], the percentage;
                                    // progress[1], the file size, is not displayed.
                                    tvDownload.setText("Downloading... ( " + progress[0].intValue() + " %)");
                                }
                            });
                        }

                        @Override
                        protected void onPostExecute(InputStream gif) {
                            super.onPostExecute(gif);
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        File file = new File(path);
                                        if (file.exists() && file.canRead()) {
                                            // Success is judged only by the file being readable.
                                            // The flag is cleared so onDestroy keeps the finished
                                            // file, and the theme row is marked as downloaded.
                                            update = true;
                                            isdownload(true);
                                            db.execSQL("UPDATE theme SET isdownload = 1 where id = " + theme.getId());
                                            isdown = false;

                                        } else {
                                            showdialog("Error", "error unknown!");
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.getMessage();
                            }

                        }
                    };
                    downImage.execute(uri);
                }
            }).start();

        } else
            Toast.makeText(getContext(), getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a light dialog with a single OK button. Its listener is null, so a tap just dismisses
     * it.
     */
    private void showdialog(String title, String text) {
        new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setNegativeButton(getString(R.string.ok), null)
                .setTitle(title)
                .setMessage(text).show();
    }

    private void initBack() {
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity's mQc view stays hidden while this screen is open and is shown again in
        // onDestroy.
        activity.mQc.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.mQc.setVisibility(View.VISIBLE);
        // A download still running is cancelled and the partly written file deleted, so initBG
        // will not later mistake it for a complete GIF.
        if (isdown) {
            try {
                downImage.cancel(true);
                file.delete();
            } catch (Exception e) {
            }
        }

        // Values 0 to 2 notify only call1 to call3. A value of 3 notifies call4 and then call5.
        // Any value not listed notifies nobody.
        switch (fragposi) {
            case 0:
                if (activity.call1 != null)
                    activity.call1.onDetailDetroy(fragposi, fraglistposi, update);
                return;
            case 1:
                if (activity.call2 != null)
                    activity.call2.onDetailDetroy(fragposi, fraglistposi, update);
                return;
            case 2:
                if (activity.call3 != null)
                    activity.call3.onDetailDetroy(fragposi, fraglistposi, update);
                return;
            case 3:
                if (activity.call4 != null)
                    activity.call4.onDetailDetroy(fragposi, fraglistposi, update);
                // falls through
            case 5:
                if (activity.call5 != null)
                    activity.call5.onDetailDetroy(fragposi, fraglistposi, update);
                break;
        }


    }

    private void initDialogSelectIcon() {

        answer = view.findViewById(R.id.btnAnswer);
        dec = view.findViewById(R.id.btnDecline);

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.phone_answer_anim);
        answer.startAnimation(animation);

        rcv = view.findViewById(R.id.rcv);
        rcv.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = rcv.getLayoutParams();
        // The icon list takes one third of the screen height; a 1920-pixel-tall display gives 640
        // pixels.
        layoutParams.height = Resources.getSystem().getDisplayMetrics().heightPixels / 3;
        rcv.setHasFixedSize(true);
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets both icon rows. The position it reports is used below as a column index
        // into both rows.
        ListIconAdapter adapter = new ListIconAdapter(iconResIds, getContext());
        rcv.setAdapter(adapter);
        adapter.setItemOnClickListen(new ListIconAdapter.ItemOnClick() {
            @Override
            public void ItemOnClickListen(int position) {
                // Only records the choice and updates the preview. Nothing is saved until DONE or
                // Continue is tapped in showListIcon.
                posiIconTheme = position;

                Glide.with(activity).load(iconResIds[0][position]).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerInside()).into(answer);

                Glide.with(activity).load(iconResIds[1][position]).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerInside()).into(dec);
            }
        });
    }
}
