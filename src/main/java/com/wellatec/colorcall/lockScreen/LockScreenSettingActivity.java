/*
 * Settings screen for the lock screen, editing the values that LockManager stores: the on/off
 * switch, the skip option, the unlock label, the wallpaper and the contact shortcuts. Each control
 * writes through LockManager as soon as it changes and updates its summary text in place. Picking
 * a device image goes through startActivityForResult and lands in onActivityResult. Choosing
 * shortcuts hands off to SelectContactActivity after LockManager has seeded a default. The
 * contacts summary is rebuilt in onResume, so it reflects whatever was chosen on the other screen.
 */
package com.wellatec.colorcall.lockScreen;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatec.colorcall.App;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.recordVideo.view.RecordProgressBar;

public class LockScreenSettingActivity extends AppCompatActivity {

    private TextView tvContacts, tvWallpaper, tvUnlockText, tvOnOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_lock_screen_setting);
        initBack();
        initView();
        findViewById(R.id.tvPreview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "setting" extra of 1 makes the lock screen a preview: it shows no ad and
                // unlocking just finishes it, returning here.
                startActivity(new Intent(LockScreenSettingActivity.this,LockScreenActivity.class).putExtra("setting",1));
            }
        });
    }


    private void initView() {
        tvContacts = findViewById(R.id.tvContacts);
        tvWallpaper = findViewById(R.id.tvWallpaper);
        tvUnlockText = findViewById(R.id.tvUnlockText);
        tvOnOff = findViewById(R.id.tvOnOff);
        // The on/off label and checkbox state are set before the listener is attached, so loading
        // the initial state does not call enable or start or stop anything.
        tvOnOff.setText(LockManager.get.isEnable() ? "On" : "Off");
        tvUnlockText.setText(LockManager.get.getTextUnlock());
        tvWallpaper.setText(LockManager.get.getTextWallpaper());
        CheckBox cbLockScreen = findViewById(R.id.cbLockScreen);
        cbLockScreen.setChecked(LockManager.get.isEnable());
        cbLockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is saved first, then startLockScreen or stopLockScreen on App is
                // called to match the new state.
                LockManager.get.enable(isChecked);
                tvOnOff.setText(isChecked ? "On" : "Off");
                if (isChecked){
                    App.get().startLockScreen();
                }else App.get().stopLockScreen();

            }
        });
        CheckBox cbSkipScreen = findViewById(R.id.cbSkipScreen);
        cbSkipScreen.setChecked(LockManager.get.isSkipDefault());
        cbSkipScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockManager.get.setSkipDefault(isChecked);
            }
        });
        findViewById(R.id.contactShortcut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogContactShortcut();
            }
        });
        findViewById(R.id.wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogWallpaper();
            }
        });
        findViewById(R.id.unlockText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogUnlockText();
            }
        });

    }

    /**
     * Opens a dialog prefilled with the label currently shown; Apply saves the new text and
     * updates the label. Empty text is accepted and stored as is.
     */
    private void showDialogUnlockText() {
        Dialog dialog = new Dialog(LockScreenSettingActivity.this, R.style.Translucent);
        dialog.setContentView(R.layout.dialog_unlock_text);
        EditText edtText = dialog.findViewById(R.id.edtUnlockText);
        edtText.setText(tvUnlockText.getText().toString());
        dialog.findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvUnlockText.setText(edtText.getText().toString()+"");
                LockManager.get.putTextUnlock(edtText.getText().toString()+"");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Each option writes a wallpaper type through LockManager: 0 for the app's background and 1
     * for the system wallpaper. A picked image is stored as type 2 later, in onActivityResult.
     */
    private void showDialogWallpaper() {
        Dialog dialog = new Dialog(LockScreenSettingActivity.this, R.style.Translucent);
        dialog.setContentView(R.layout.dialog_change_bg);
        dialog.findViewById(R.id.btnUseApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvWallpaper.setText(R.string.app_wallpaper);
                LockManager.get.putWallpaper(0,null);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnUseDefault).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the system-wallpaper and device-image options check READ_EXTERNAL_STORAGE.
                // Without it the permission is requested, the dialog stays open, and the user has
                // to choose again after granting.
                if (ContextCompat.checkSelfPermission(LockScreenSettingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LockScreenSettingActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            14);
                    return;
                }
                tvWallpaper.setText(R.string.default_wallpaper);
                LockManager.get.putWallpaper(1,null);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnUseDevice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(LockScreenSettingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LockScreenSettingActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            14);
                    return;
                }
                // Request code 1 is the one onActivityResult checks. The dialog closes now, before
                // the picker returns.
                Intent i = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 1);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * READ_CONTACTS is needed because initContactShow may query the contacts provider. If it is
     * missing, the request is made and nothing else happens on this tap. The selection screen
     * opens only after any seeding load has finished.
     */
    private void showDialogContactShortcut() {
        if (ActivityCompat.checkSelfPermission(LockScreenSettingActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LockScreenSettingActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 102);
            return;
        }
        LockManager.get.initContactShow(new RecordProgressBar.OnFinishListener() {
            @Override
            public void onFinish() {
                Intent intent = new Intent(LockScreenSettingActivity.this, SelectContactActivity.class);
                intent.putExtra("img", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StringBuilder contacts = new StringBuilder();
        for (Contact c : LockManager.get.getContactShow()) {
            contacts.append(c.getName()).append(",");
        }
        if (contacts.length() > 1) {
            contacts.replace(contacts.length() - 1, contacts.length(), "");
        } else {
            contacts.append("Select..");
        }
        tvContacts.setText(contacts.toString());
    }

    private void initBack() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data!=null) {
                    Uri uri = data.getData();
                    if (uri!=null) {
                        LockManager.get.putWallpaper(2,uri);
                        tvWallpaper.setText(uri.toString());
                    }
                }
            }

        }
    }

}
