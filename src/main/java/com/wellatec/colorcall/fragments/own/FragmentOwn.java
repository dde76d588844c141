/*
 * Lists the user's own call themes in a two-column grid and lets them add new ones by recording,
 * taking a photo, or picking a video or image. Rows are read from the videotheme table through the
 * shared db handle into datas, which the adapter holds by reference. Picked or captured media is
 * resolved to a path, checked for duplicates, then handed to PlayVideoActiviy with file_path. When
 * that screen reports a finished pick through its static listener, the row is inserted, the grid
 * reloaded and the detail screen opened. The static listeners are set up in onCreateView and
 * cleared in onDestroy.
 */
package com.wellatec.colorcall.fragments.own;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.wellatec.colorcall.App;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.adapters.preview.ListThemeOwnPreviewAdapter;
import com.wellatec.colorcall.ads.Callback;
import com.wellatec.colorcall.ads.MyAdmobController;
import com.wellatec.colorcall.fragments.BaseFragment;
import com.wellatec.colorcall.models.VideoTheme;
import com.wellatec.colorcall.recordVideo.ui.PlayVideoActiviy;
import com.wellatec.colorcall.recordVideo.ui.RecorderActivity;
import com.wellatec.colorcall.recordVideo.utils.FileUtils;
import com.wellatec.colorcall.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class FragmentOwn extends BaseFragment {

    /**
     * Request codes that onActivityResult uses to tell the three media flows apart; they must stay
     * distinct because each branch there is a separate if.
     */
    public static final int PICK_VIDEO = 4, PICK_IMAGE = 5, TAKE_IMAGE = 6;

    /**
     * Root of the inflated layout; initOwndemo and initrcv look up their views through it, so it
     * must be assigned before either runs.
     */
    private View view;
    private RecyclerView rcv;
    /**
     * Backing list shared with the adapter; loaddata clears and refills this same instance, so
     * replacing it would leave the adapter showing a stale list.
     */
    private ArrayList<VideoTheme> datas;
    private ListThemeOwnPreviewAdapter adapter;
    /**
     * FileProvider URI that the camera writes the photo into; set in takePhoto before the camera
     * starts and read back in the TAKE_IMAGE branch.
     */
    private Uri uri;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may outlive this fragment; the file it writes into comes back here.
        if (savedInstanceState != null) uri = savedInstanceState.getParcelable("uri");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving uri here is what lets onCreate restore it if the fragment is recreated while the
        // camera app is in front.
        outState.putParcelable("uri", uri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners are static, so left set they would keep this fragment and its activity.
        PlayVideoActiviy.setOnPickFinishListener(null);
        FragmentOwnThemeDetail.setOnOwnDetailUpdate(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends one screen-view hit each time the fragment becomes visible, not only on first
        // creation.
        Tracker t = ((App) activity.getApplication()).getDefaultTracker();
        t.setScreenName("Screen Own");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_own, container, false);

        // The demo header is set up before the grid; both depend on view having just been
        // inflated.
        initOwndemo();

        initrcv();

        return view;
    }

    private void initrcv() {
        rcv = view.findViewById(R.id.rcv1);
        datas = new ArrayList<>();
        // The adapter gets this fragment so item taps can reach onItemClicked.
        adapter = new ListThemeOwnPreviewAdapter(this, datas);
        rcv.setLayoutManager(new GridLayoutManager(activity, 2));
        rcv.setHasFixedSize(true);
        rcv.setAdapter(adapter);

        // Called after PlayVideoActiviy confirms a picked file. The row is stored first, so the
        // reload shows it, and then the detail screen is opened for the same path.
        PlayVideoActiviy.setOnPickFinishListener(new PlayVideoActiviy.PickFinishListener() {
            @Override
            public void onPickFinish(String path) {

                ContentValues contentValues = new ContentValues();
                // Content URIs have no usable file name, so the display name is asked from the
                // resolver; a null result becomes the text "null" through the string
                // concatenation.
                if (path.contains("content://")) {
                    contentValues.put("name", "" + Utils.getFileName(activity, Uri.parse(path)));
                } else {
                    contentValues.put("name", "" + new File(path).getName());
                }
                contentValues.put("path", path);
                db.insert("videotheme", null, contentValues);

                loaddata();

                activity.addFragmentOwnThemeDetail(path);

            }
        });

        FragmentOwnThemeDetail.setOnOwnDetailUpdate(new FragmentOwnThemeDetail.onUpdate() {
            @Override
            public void onUpdateFinnish(Boolean updated) {
                // The grid is reloaded after any update; updated is not looked at.
                loaddata();
            }
        });

        // First fill of the grid; later reloads come from the two listeners above.
        loaddata();
    }

    private void loaddata() {

        datas.clear();

        // No ORDER BY is given, so the grid order is the row order the query returns, reversed
        // below.
        Cursor cu = db.rawQuery("SELECT * from videotheme", null);
        if (cu != null && cu.moveToFirst()) {
            do {

                String name, path;
                Boolean selected;
                // Columns are read by index, so this depends on path being column 0 and name
                // column 1 of videotheme.
                name = cu.getString(1);
                path = cu.getString(0);

                // Selection is a substring test against the stored path text, so a path that is
                // part of a longer stored path also counts as selected.
                selected = sharedPre.getpath().contains(path);

                // Content URIs are kept without an existence check, because File cannot test them.
                if (path.contains("content://")) {
                    datas.add(new VideoTheme(name, path, selected));
                } else if (!new File(path).exists()) {
                    // Local file is gone: drop the theme and any contact assignments using it
                    db.execSQL("DELETE FROM videotheme WHERE path = ?", new Object[]{path});
                    db.execSQL("DELETE FROM contacttheme WHERE themeid = ?", new Object[]{path});
                } else {
                    datas.add(new VideoTheme(name, path, selected));
                }

            } while (cu.moveToNext());

            // Reversed so the rows read last appear first in the grid; an empty table skips this
            // and leaves datas empty.
            Collections.reverse(datas);
        }
        if (cu != null) cu.close();
        // Notifies even when the cursor was empty, so a cleared list is also redrawn.
        adapter.notifyDataSetChanged();

    }

    private void initOwndemo() {

        // Sets the demo area to half the screen height minus 50dp as converted by Utils, using the
        // whole display rather than this view. The integer half is computed first, so with 1920
        // pixels and a converted value of 150.0, the height is 960 - 150 = 810.
        view.findViewById(R.id.lndemo).getLayoutParams().height = (int) (Resources.getSystem().getDisplayMetrics().heightPixels / 2 - Utils.convertDpToPixel(activity, 50));

        RequestOptions requestOptions = new RequestOptions();
        // No disk or memory caching and a 720x1080 bound keep the two large preview drawables from
        // being held in memory.
        requestOptions = requestOptions
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .override(720, 1080)
                .centerInside();

        Glide.with(this)
                .load(R.drawable.own1)
                .apply(requestOptions)
                .into((ImageView) view.findViewById(R.id.demo));


        Glide.with(this)
                .load(R.drawable.own2)
                .apply(requestOptions)
                .into((ImageView) view.findViewById(R.id.creat));


        Glide.with(this)
                .load(R.drawable.default_avatar)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerInside())
                .into((ImageView) view.findViewById(R.id.imgavatar));


        Glide.with(this)
                .load(R.drawable.callend_ic_1)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerInside())
                .into((ImageView) view.findViewById(R.id.btndecline));

        Glide.with(this)
                .load(R.drawable.call_ic_1)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerInside())
                .into((ImageView) view.findViewById(R.id.btnanswer));


        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        view.findViewById(R.id.demo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen opens only from the ad callback; the "colordemo" value is the
                // key it gets for the built-in demo in place of a file path.
                MyAdmobController.showAdsFullBeforeDoAction(activity, new Callback() {
                    @Override
                    public void callBack(Object data, int dataInt) {
                        activity.addFragmentOwnThemeDetail("colordemo");
                    }
                });
            }
        });

        view.findViewById(R.id.creat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All four permissions must already be granted; if any one is missing, all four
                // are requested again, and this listener does not retry after the result, so the
                // user taps again.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    MyAdmobController.showAdsFullBeforeDoAction(activity, new Callback() {
                        @Override
                        public void callBack(Object data, int dataInt) {
                            showBottomSheetDialog();
                        }
                    });

                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 105);
                }
            }
        });
    }

    /**
     * Opens the detail screen keyed by the theme's stored path, the same value used as the
     * videotheme key.
     */
    public void onItemClicked(VideoTheme theme) {
        activity.addFragmentOwnThemeDetail(theme.getPath());
    }

    private void showBottomSheetDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_own_theme);
        // requireNonNull makes a layout without any of these four ids fail at once here instead of
        // on a later tap.
        Objects.<View>requireNonNull(dialog.findViewById(R.id.tvRecord)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording is started without a request code, so its result does not pass through
                // onActivityResult here.
                startActivity(new Intent(activity, RecorderActivity.class));
                dialog.dismiss();
            }
        });
        Objects.<View>requireNonNull(dialog.findViewById(R.id.tvTake)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                dialog.dismiss();
            }
        });
        Objects.<View>requireNonNull(dialog.findViewById(R.id.tvSelectVideo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                startActivityForResult(intent, PICK_VIDEO);
                dialog.dismiss();

            }
        });
        Objects.<View>requireNonNull(dialog.findViewById(R.id.tvSelectImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PICK_IMAGE);
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Nothing happens if no camera app can handle the intent or the file cannot be created, since
     * the IOException is swallowed and photoFile stays null.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ignored) {
            }
            if (photoFile != null) {
                // The authority must match the app's declared FileProvider; the content URI is
                // what the camera app is allowed to write to.
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, TAKE_IMAGE);
            }

        }
    }

    private File createImageFile() throws IOException {
        // Names follow IMG_COLORTHEME, then the local time to the second, then an underscore;
        // createTempFile adds digits of its own, so two photos in the same second still get
        // different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + "COLORTHEME" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely; only RESULT_OK reaches the branches
        // below.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == PICK_IMAGE) {

                if (data.getDataString() == null) {
                    Toast.makeText(activity, "Fail!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Starts from the raw URI text, so each failed or null resolution below falls back
                // to it.
                String path = data.getDataString();

                // Provider URIs and other content URIs use different FileUtils helpers; any
                // exception keeps the raw URI text.
                if (data.getDataString().startsWith("content://") && data.getDataString().contains("provider")) {
                    try {
                        path = FileUtils.getPathFromProvider(activity, Uri.parse(data.getDataString()));
                    } catch (Exception e) {
                        path = data.getDataString();
                    }
                } else if (data.getDataString().startsWith("content://")) {
                    try {
                        path = FileUtils.getPath(activity, Uri.parse(data.getDataString()));
                    } catch (Exception e) {
                        path = data.getDataString();
                    }
                }

                if (path == null) {
                    path = data.getDataString();
                }

                // Duplicates are matched on the resolved path, as the rows store it.
                Cursor cu = db.rawQuery("SELECT * from videotheme where path = ?", new String[]{path});
                if (cu != null && cu.moveToFirst()) {
                    Toast.makeText(activity, "Image already exist", Toast.LENGTH_SHORT).show();
                } else if (Utils.isImageFile(path)) {
                    // delete set to 0 is passed with the path; the row is only written later by
                    // the pick-finish listener.
                    startActivity(new Intent(activity, PlayVideoActiviy.class).putExtra("delete", 0).putExtra("file_path", path));
                } else {
                    Toast.makeText(activity, "Photos are not synchronized. Please choose another photo!", Toast.LENGTH_SHORT).show();
                }
                if (cu != null) cu.close();

            }

            // Same resolution steps as the image branch, but the checks that follow differ.
            if (requestCode == PICK_VIDEO) {

                if (data.getDataString() == null) {
                    Toast.makeText(activity, "Fail!", Toast.LENGTH_SHORT).show();
                    return;
                }

                String path = data.getDataString();

                if (data.getDataString().startsWith("content://") && data.getDataString().contains("provider")) {
                    try {
                        path = FileUtils.getPathFromProvider(activity, Uri.parse(data.getDataString()));
                    } catch (Exception e) {
                        path = data.getDataString();
                    }
                } else if (data.getDataString().startsWith("content://")) {
                    try {
                        path = FileUtils.getPath(activity, Uri.parse(data.getDataString()));
                    } catch (Exception e) {
                        path = data.getDataString();
                    }
                }

                if (path == null) {
                    path = data.getDataString();
                }

                Cursor cu = db.rawQuery("SELECT * from videotheme where path = ?", new String[]{path});
                if (cu != null && cu.moveToFirst()) {
                    Toast.makeText(activity, "Video already exist", Toast.LENGTH_SHORT).show();
                } else if (path.startsWith("content://")) {
                    Toast.makeText(activity, "Video not support. Please choose another video!", Toast.LENGTH_SHORT).show();
                } else if (Utils.isVideoFile(path)) {
                    startActivity(new Intent(activity, PlayVideoActiviy.class).putExtra("delete", 0).putExtra("file_path", path));
                } else {
                    Toast.makeText(activity, "Video are not synchronized. Please choose another video!", Toast.LENGTH_SHORT).show();
                }
                if (cu != null) cu.close();
            }

            // The camera result carries no data needed here; the photo is already in uri, and its
            // content URI string is what gets stored, so loaddata keeps it without a file check
            // and no duplicate check is made.
            if (requestCode == TAKE_IMAGE) {
                startActivity(new Intent(activity, PlayVideoActiviy.class).putExtra("delete", 0).putExtra("file_path", uri.toString()));
            }
        }
    }
}
