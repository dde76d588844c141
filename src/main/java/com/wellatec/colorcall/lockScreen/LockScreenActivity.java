/*
 * Full-screen activity shown over the keyguard that displays the chosen wallpaper, the date, the
 * unlock label and a horizontal row of contact shortcuts, and closes when the slide panel is
 * pushed fully open. All its settings come from LockManager. Tapping a shortcut opens a bubble
 * popup to call or text that number, while the settings button or an empty shortcut area leads to
 * LockScreenSettingActivity. The intent extra "setting" equal to 1 marks a preview launched from
 * the settings screen. It suppresses the ad and makes unlocking a plain finish instead of removing
 * the task.
 */
package com.wellatec.colorcall.lockScreen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.colorcall.R;
import com.wellatec.colorcall.ads.MyAdmobController;
import com.wellatec.colorcall.utils.Utils;
import com.wellatec.colorcall.views.SlidePanelCustom;
import com.xujiaji.happybubble.BubbleDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LockScreenActivity extends AppCompatActivity {
    private SlidePanelCustom mSlide;
    private TextView tvDate, tvUnlock;
    private View viewAdd;
    private ImageView bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen();
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_lock_screen);
        initView();
        initSlideUnlock();
        initListShow();
        int setting = getIntent().getIntExtra("setting", 0);
        if (setting != 1)
            MyAdmobController.showAdsBigBanner(this);
    }

    /**
     * With no saved shortcuts the list is hidden and the add view, which opens settings, is shown
     * in its place.
     */
    private void initListShow() {
        RecyclerView recyclerView = findViewById(R.id.rcvContactShow);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final ArrayList<Contact> list = LockManager.get.getContactShow();
        if (list.size() > 0) {
            recyclerView.setAdapter(new ContactShowAdapter(list, LockScreenActivity.this) {
                @Override
                public void onItemClick(View v, Contact contact) {
                    showDialogCall(v,contact);
                }
            });
            viewAdd.setVisibility(View.GONE);
        } else {
            viewAdd.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            viewAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LockScreenActivity.this,LockScreenSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            });
        }
    }

    private void initView() {
        mSlide = findViewById(R.id.slidePanel);
        viewAdd = findViewById(R.id.addSetting);
        tvDate = findViewById(R.id.tvDate);
        tvUnlock = findViewById(R.id.tvSlideUnLock);
        bg = findViewById(R.id.imgBG);
        // The wallpaper and label are read once here, so changes made while this activity is open
        // show only after it is created again.
        LockManager.get.getWallpaper(bg);
        tvUnlock.setText(LockManager.get.getTextUnlock());
        SimpleDateFormat sdf =
                new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
        String formatDate = sdf.format(new Date());
        tvDate.setText(formatDate);
        findViewById(R.id.btnSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LockScreenActivity.this,LockScreenSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
    }

    /**
     * The pane is closed at start so the listener's isOpen check succeeds only after the user
     * drags it fully open. The work is done in onPanelSlide rather than onPanelOpened, on the
     * first slide event at which isOpen reports true, and the device vibrates as it closes.
     */
    private void initSlideUnlock() {
        mSlide.setSliderFadeColor(Color.TRANSPARENT);
        mSlide.closePane();
        mSlide.setPanelSlideListener(new SlidePanelCustom.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (mSlide.isOpen()) {
                    int setting = getIntent().getIntExtra("setting", 0);
                    if (setting == 1)
                        finish();
                    else Utils.finnishAndRemoveTask(LockScreenActivity.this);
                    Utils.vibrator(LockScreenActivity.this);
                }
            }

            @Override
            public void onPanelOpened(View panel) {
            }

            @Override
            public void onPanelClosed(View panel) {
            }
        });
    }

    /**
     * An item whose contact id is "add" acts as a link to settings rather than a contact.
     * Otherwise the popup is anchored below the tapped view with name and number. The number line
     * is hidden when it equals the name, so the same text is not shown twice.
     */
    private void showDialogCall(View clickV,Contact contact) {
        if (contact.getContactId().equals("add")){
            startActivity(new Intent(LockScreenActivity.this,LockScreenSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return;
        }
        View view = LayoutInflater.from(LockScreenActivity.this).inflate(
                R.layout.popup_contact, null);
        BubbleDialog dialog = new BubbleDialog(LockScreenActivity.this)
                .addContentView(view)
                .setClickedView(clickV)
                .calBar(true)
                .setPosition(BubbleDialog.Position.BOTTOM);
        TextView tvName = view.findViewById(R.id.tvName);
        TextView tvNumber = view.findViewById(R.id.tvNumber);
        View imgCall = view.findViewById(R.id.imgCall);
        View imgMess = view.findViewById(R.id.imgMess);
        tvName.setText(contact.getName());
        tvNumber.setText(contact.getPhoneNumber());
        if (contact.getName().equals(contact.getPhoneNumber()))
            tvNumber.setVisibility(View.GONE);
        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL dials directly, hence the runtime CALL_PHONE check. Without the
                // permission it is requested and the call is not placed, so the user has to tap
                // again after granting.
                if (ActivityCompat.checkSelfPermission(LockScreenActivity.this,Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LockScreenActivity.this,new String[]{Manifest.permission.CALL_PHONE},102);
                    return;
                }
                Intent intentCall = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+contact.getPhoneNumber()));
                startActivity(intentCall);
                dialog.dismiss();
            }
        });
        imgMess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The smsto URI with ACTION_SENDTO opens a messaging app addressed to this number
                // without sending anything itself.
                Uri uri = Uri.parse("smsto:" + contact.getPhoneNumber());
                Intent mess = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(mess);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * FLAG_SHOW_WHEN_LOCKED lets the activity appear above the keyguard, and FLAG_DISMISS_KEYGUARD
     * dismisses a non-secure one. The layout and system UI flags draw under the status and
     * navigation bars and hide the navigation bar in immersive mode.
     */
    private void fullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }

    /**
     * Overridden without calling super, so the back key cannot dismiss the lock screen.
     */
    @Override
    public void onBackPressed() {
    }
}
