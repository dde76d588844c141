/*
 * Shows downloadable themes as preview cards: a name, a thumbnail fetched from the theme server,
 * an optional tag badge, mock caller text in white or black, and a radio icon that reads checked,
 * unchecked or download. The saved theme from SharedPre decides which downloaded card is checked,
 * and mCheck tracks the last checked button so it can be cleared when another card matches. A tap
 * first makes sure the call, contacts, storage and phone state permissions are granted, then
 * passes the theme, the current index and the position to MainActivity.onItemClicked.
 */
package com.wellatec.colorcall.adapters.preview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.activitys.MainActivity;
import com.wellatec.colorcall.models.Theme;
import com.wellatec.colorcall.utils.Contain;
import com.wellatec.colorcall.utils.SharedPre;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ListThemePreviewAdapter extends RecyclerView.Adapter<ListThemePreviewAdapter.ItemHolder> {
    private MainActivity mainActivity;
    private ArrayList<Theme> mData;
    private RadioButton mCheck;
    private ImageLoader imageLoader;
    /**
     * Value passed through to onItemClicked on each tap; binding never reads it, so changing it
     * needs no rebind.
     */
    private int index = 0;
    private SharedPre sharedPre;

    public ListThemePreviewAdapter(MainActivity mainActivity, ArrayList<Theme> arrayList, int index) {
        this.mainActivity = mainActivity;
        this.mData = arrayList;
        sharedPre = new SharedPre(mainActivity);
        this.index = index;
        // The shared ImageLoader is initialised with default settings each time an adapter is
        // built, while the rows themselves load their images with Glide.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mainActivity));
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_preview, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder itemHolder, int i) {
        itemHolder.themename.setText(mData.get(i).getName());
        // The thumbnail URL is THEMES_SERVER, then /media/, then the id and .jpg; for id 12 it
        // ends in /media/12.jpg.
        String thumb = Contain.THEMES_SERVER + "/media/" + mData.get(i).getId() + ".jpg";
        Glide.with(mainActivity).load(thumb).apply(new RequestOptions().override(216,384)).into(itemHolder.bg);
        // A tag of one character or fewer hides the badge; two or more characters are shown as its
        // text.
        if (mData.get(i).getTag().length() > 1) {
            itemHolder.btnnew.setText(mData.get(i).getTag());
            itemHolder.btnnew.setVisibility(View.VISIBLE);
        } else {
            itemHolder.btnnew.setVisibility(View.GONE);
        }
        // Any 1 in the color string selects white caller text, so both "1" and "01" give white;
        // anything else gives black.
        if (mData.get(i).getColor().contains("1")) {

            itemHolder.tvname.setTextColor(mainActivity.getResources().getColor(R.color.white));
            itemHolder.tvnumber.setTextColor(mainActivity.getResources().getColor(R.color.white));
        } else {
            itemHolder.tvname.setTextColor(mainActivity.getResources().getColor(R.color.black));
            itemHolder.tvnumber.setTextColor(mainActivity.getResources().getColor(R.color.black));
        }
        // Only downloaded themes are compared with the saved theme; the rest show the download
        // icon.
        if (mData.get(i).getIsdownload()) {
            // A short stored value is a theme id; longer values are not compared here
            if (sharedPre.gettheme().length() < 4) {
                // The short value is parsed as a decimal id, so it must hold digits only; e.g. a
                // stored "7" checks the card whose id is 7 and unchecks the button mCheck held.
                if (Integer.parseInt(sharedPre.gettheme()) == mData.get(i).getId()) {
                    if (mCheck != null) mCheck.setChecked(false);
                    itemHolder.btnCheck.setBackgroundResource(R.drawable.theme_ic_check);
                    itemHolder.btnCheck.setChecked(true);
                    mCheck = itemHolder.btnCheck;

                } else {
                    itemHolder.btnCheck.setChecked(false);
                    itemHolder.btnCheck.setBackgroundResource(R.drawable.theme_ic_uncheck);

                }
            }else {
                // A stored value of four or more characters leaves every downloaded card
                // unchecked.
                itemHolder.btnCheck.setChecked(false);
                itemHolder.btnCheck.setBackgroundResource(R.drawable.theme_ic_uncheck);
            }
        } else {
            itemHolder.btnCheck.setBackgroundResource(R.drawable.theme_ic_download);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private TextView themename, tvname, tvnumber;
        private ImageView bg;
        private Button btnnew;
        private RadioButton btnCheck;
        private CircleImageView imgAvatar, btndecline, btnanswer;

        ItemHolder(View view) {
            super(view);
            themename = view.findViewById(R.id.tvthemename);
            bg = view.findViewById(R.id.bgGif);
            btnnew = view.findViewById(R.id.btnnew);
            tvname = view.findViewById(R.id.tvname);
            tvnumber = view.findViewById(R.id.tvnumber);
            btnCheck = view.findViewById(R.id.check);
            imgAvatar = view.findViewById(R.id.imgavatar);
            btndecline = view.findViewById(R.id.btndecline);
            btnanswer = view.findViewById(R.id.btnanswer);

            // The mock avatar and buttons are identical on every card, so they load once per
            // holder with Glide caching off.
            Glide.with(mainActivity).load(R.drawable.default_avatar).apply(
                    new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true).override(100, 100).centerInside()).into(imgAvatar);
            Glide.with(mainActivity).load(R.drawable.callend_ic_1_thumb).apply(
                    new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true).centerInside()).into(btndecline);
            Glide.with(mainActivity).load(R.drawable.call_ic_1_thumb).apply(
                    new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true).centerInside()).into(btnanswer);
            // Each card is half the device screen height, taken from the system display metrics.
            view.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels / 2;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From Android O the check also covers ANSWER_PHONE_CALLS, a permission that
                    // only exists from that level; below it that permission is neither checked nor
                    // requested.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                            // If any checked permission is missing, all of the listed ones are
                            // requested with code 105 and the tap ends here; onItemClicked runs
                            // only on a later tap once they are granted.
                            ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}, 105);
                            return;

                        }
                    } else {
                        if (ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 105);
                            return;

                        }
                    }
                    // The position is read at tap time, so the theme passed matches the row as it
                    // currently stands in the list.
                    mainActivity.onItemClicked(mData.get(getAdapterPosition()), index, getAdapterPosition());
                }
            });
        }
    }

    public void updateData(int idx) {
        // Only later taps see the new index; no rows are rebound.
        index = idx;
    }
}
