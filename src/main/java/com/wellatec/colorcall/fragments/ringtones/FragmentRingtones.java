/*
 * Shows a list of ringtones, lets the user preview one and set it as a device sound or a contact's
 * ringtone. onCreateView builds an empty adapter, and loadData fills it from a JSON list fetched
 * from the ringtone server. The adapter is given this fragment so it can call back into it.
 * playRingTones runs a preview dialog around one MediaPlayer, and the handler and runnable fields
 * drive its progress refresh. setRingTone runs after a full-screen ad callback, looks up the
 * tone's stored content URI in the ringcontent table, and needs system-write permission before it
 * changes any setting.
 */
package com.wellatec.colorcall.fragments.ringtones;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.colorcall.App;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.adapters.ringtone.ListRingtoneAdapter;
import com.wellatec.colorcall.ads.Callback;
import com.wellatec.colorcall.ads.MyAdmobController;
import com.wellatec.colorcall.asyntasks.LoadListRingTone;
import com.wellatec.colorcall.fragments.BaseFragment;
import com.wellatec.colorcall.models.RingTone;
import com.wellatec.colorcall.utils.Contain;
import com.wellatec.colorcall.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;

public class FragmentRingtones extends BaseFragment {
    private View view;
    private ArrayList<RingTone> ringTones;
    private RecyclerView mRcv;
    private ListRingtoneAdapter adapter;

    /**
     * Bound to the looper of the thread that constructs the fragment; the runnable it posts
     * touches views, so that must be the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Replaced on each playRingTones call; the listeners read this field when they run, not when
     * they are created, so they always act on the latest preview's runnable.
     */
    private Runnable runnable;

    @Override
    public void onStart() {
        super.onStart();
        Tracker tracker = ((App) activity.getApplication()).getDefaultTracker();
        tracker.setScreenName("Screen Ringtones");

        // Send a screen view.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before initBack and initRcv because both look up child views through this
        // field.
        view = inflater.inflate(R.layout.fragment_ringtone, container, false);
        initBack();
        initRcv();
        return view;
    }

    private void initBack() {
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    private void initRcv() {
        // Starts empty so the adapter can be attached before the download finishes.
        ringTones = new ArrayList<>();
        mRcv = view.findViewById(R.id.rcv);
        adapter = new ListRingtoneAdapter(ringTones, this);
        mRcv.setLayoutManager(new LinearLayoutManager(activity));
        mRcv.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        // A null result from the loader means the load failed: the loading indicator stays visible
        // and a network toast is shown.
        new LoadListRingTone(sharedPre.getpath(), new LoadListRingTone.OnListen() {
            @Override
            public void onFinnish(ArrayList<RingTone> ringTones) {
                if (ringTones != null) {
                    // Replaces the field so playRingTones indexes the same list the adapter now
                    // shows.
                    FragmentRingtones.this.ringTones = ringTones;
                    view.findViewById(R.id.loading).setVisibility(View.GONE);
                    adapter.setData(ringTones);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(App.get(), App.get().getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
                }
            }
        }).execute(Contain.RINGTONES_SERVER + "/Ringtone/ringtones.json");
    }

    /**
     * position indexes ringTones and must fall within the loaded list; the dialog owns one
     * MediaPlayer for its whole life, and dismissing it ends playback.
     */
    public void playRingTones(int position) {
        String url = Utils.getpathRingTone(ringTones.get(position).getTone());

        final Dialog dialog = new Dialog(activity, R.style.Translucent);
        dialog.setContentView(R.layout.dialog_play_ringtones);
        final TextView tvTime = dialog.findViewById(R.id.tvTime);
        final TextView tvTimePlay = dialog.findViewById(R.id.tvTimePlay);
        TextView tvName = dialog.findViewById(R.id.tvName);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        final SeekBar sbPlay = dialog.findViewById(R.id.sbPlayRing);
        final ImageView btnPlay = dialog.findViewById(R.id.btnPlay);

        tvName.setText(ringTones.get(position).getName());
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // One player per dialog; it is released in the dismiss listener.
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                btnPlay.setImageResource(R.drawable.ic_pause);
                // Starts the 100 ms refresh loop only once playback has begun.
                handler.postDelayed(runnable, 100);
                // The max is the duration in milliseconds, the same unit as getCurrentPosition, so
                // progress maps one to one: with a 30000 ms tone at 15000 ms the bar is half full.
                sbPlay.setMax(mediaPlayer.getDuration());
                tvTime.setText(Utils.getTimeString(mediaPlayer.getDuration()));
            }

        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                btnPlay.setImageResource(R.drawable.ic_play);
                // Stops the refresh loop at the end so it does not keep reposting while idle.
                handler.removeCallbacks(runnable);

            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between pause and resume, keeping the icon and the refresh loop in step
                // with the player state.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btnPlay.setImageResource(R.drawable.ic_play);
                    handler.removeCallbacks(runnable);
                } else {
                    mediaPlayer.start();
                    btnPlay.setImageResource(R.drawable.ic_pause);
                    handler.postDelayed(runnable, 100);
                }
            }
        });

        try {

            mediaPlayer.setDataSource(url);
            // prepare() is synchronous, so it blocks the calling thread until the source is ready.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Refreshes the elapsed time and seek bar every 100 ms while playing
        runnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer.isPlaying()) {
                    tvTimePlay.setText(Utils.getTimeString(mediaPlayer.getCurrentPosition()));
                    sbPlay.setProgress(mediaPlayer.getCurrentPosition());
                }
                // Reposts itself every time, so while paused it keeps ticking without updating
                // anything until removeCallbacks cancels it.
                handler.postDelayed(this, 100);
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cancels the refresh before release so run() never queries a released player.
                handler.removeCallbacks(runnable);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
        });
        dialog.show();
    }

    /**
     * type is passed as a RingtoneManager type constant. TYPE_RINGTONE opens the choice dialog;
     * any other type is applied directly. The work runs only once the full-screen ad
     * callback fires.
     */
    public void setRingTone(final String name, final int type, final RingTone tone) {
        // The result and object handed to the callback are ignored; the callback only acts as the
        // trigger for the work.
        MyAdmobController.showAdsFullBeforeDoAction(activity, new Callback() {
            @Override
            public void callBack(Object o, int result) {
                // Finds the stored URI by tone id; only the first row's first column is used, and
                // no row leads to the "Error!" toast.
                Cursor cursor = db.rawQuery("SELECT uri from ringcontent where tone = ?", new String[]{String.valueOf(tone.getTone())});
                if (cursor != null && cursor.moveToFirst()) {
                    // setActualDefaultRingtoneUri writes system settings, so without write
                    // permission the user is sent to the permission prompt instead.
                    if (Utils.CheckSystemWrite(getContext())) {
                        if (type == RingtoneManager.TYPE_RINGTONE) {
                            showdilogSelectSetTypeRing(Uri.parse(cursor.getString(0)), tone.getName());
                        } else {
                            // Replaces the default sound for the given type, for example the
                            // notification sound when type is TYPE_NOTIFICATION.
                            RingtoneManager.setActualDefaultRingtoneUri(getContext(), type, Uri.parse(cursor.getString(0)));
                            Toast.makeText(getContext(), name + " was update!", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        showdialogsetpermision();
                    }
                } else {
                    Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
                }
                // Closes the cursor on every path, including when it has no rows.
                if (cursor != null) {
                    cursor.close();
                }

            }
        });

    }

    /**
     * The positive button only opens the system write-settings screen; the ringtone change is not
     * retried afterwards, so the user must tap again.
     */
    private void showdialogsetpermision() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(getString(R.string.grantpermision));
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.intentsystemWrite(getContext());
            }
        });
        builder.setNegativeButton(getString(R.string.no), null);
        builder.show();

    }

    /**
     * Three buttons: the positive one, labelled Cancel, does nothing; the negative one sets the
     * device default after another ad; the neutral one goes to contact selection.
     */
    private void showdilogSelectSetTypeRing(final Uri uri, String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("Set " + name + " as ringtone?");
        builder.setPositiveButton("Cancel", null);
        builder.setNegativeButton("Apply All", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyAdmobController.showAdsFullBeforeDoAction(activity, new Callback() {
                    @Override
                    public void callBack(Object o, int result) {
                        // Sets the device-wide default ringtone.
                        RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, uri);
                        Toast.makeText(getContext(), "Ringtone was update!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        builder.setNeutralButton("Select Contact", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // If READ_CONTACTS or WRITE_CONTACTS is missing, this click only requests both with
                // code 102. The contact picker opens here only when both are already granted.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 102);
                } else {
                    activity.addFragmentSelectContactRingtone(uri);
                }

            }
        });
        builder.show();

    }


}
