/*
 * Binds a list of Theme objects into half-screen-tall preview rows for a RecyclerView hosted by
 * FragmentListThemeBanner. onBindViewHolder fills each row from its Theme: the name, a preview
 * image fetched by id from the theme server, an optional tag badge, the caller text colour, and a
 * radio state. The radio state depends on whether the theme is downloaded and whether it equals
 * the theme saved in SharedPre. The adapter keeps the last checked RadioButton in mCheck, so
 * binding the saved theme's row unchecks the earlier one. A tap goes back to the fragment's
 * onItemClicked once the call, contacts and storage permissions are granted; otherwise those
 * permissions are requested.
 */
package com.wellatec.colorcall.adapters.slidebanner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import com.wellatec.colorcall.fragments.slidebanner.FragmentListThemeBanner;
import com.wellatec.colorcall.models.Theme;
import com.wellatec.colorcall.utils.Contain;
import com.wellatec.colorcall.utils.SharedPre;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ListThemePreviewBannerAdapter extends RecyclerView.Adapter<ListThemePreviewBannerAdapter.ItemHolder> {

    /**
     * RadioButton of the row last bound as the saved theme. It is shared across all rows so that a
     * newly bound match can clear it, and it stays null until such a row is bound.
     */
    private RadioButton mCheck;
    private FragmentListThemeBanner context;
    private ArrayList<Theme> mData;

    private SharedPre sharedPre;

    public ListThemePreviewBannerAdapter(FragmentListThemeBanner context, ArrayList<Theme> mData) {
        this.context = context;
        this.mData = mData;
        sharedPre = new SharedPre(context.activity);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.themename.setText(mData.get(position).getName());
        // The preview URL is the server base plus the theme id; e.g. id 7 gives THEMES_SERVER +
        // "/ColorPhone/Content/7.jpg". Glide then decodes the image at 216x384, a 9:16 size.
        String URLImage = Contain.THEMES_SERVER + "/ColorPhone/Content/" + mData.get(position).getId()+".jpg";
        Glide.with(context)
                .load(URLImage)
                .apply (new RequestOptions().override(216, 384))
                .into(holder.bg);
        // The badge shows only for tags longer than one character, so a one-character tag hides it
        // just as an empty one does.
        if (mData.get(position).getTag().length() > 1) {
            holder.btnnew.setText(mData.get(position).getTag());
            holder.btnnew.setVisibility(View.VISIBLE);
        }else holder.btnnew.setVisibility(View.GONE);
        // Any colour string containing "1" switches the caller name and number to white; every
        // other value uses black.
        if (mData.get(position).getColor().contains("1")) {
            holder.tvname.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvnumber.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            holder.tvname.setTextColor(context.getResources().getColor(R.color.black));
            holder.tvnumber.setTextColor(context.getResources().getColor(R.color.black));
        }
        if (mData.get(position).getIsdownload()){
            // Because && short-circuits, parseInt runs only on a saved value shorter than four
            // characters. E.g. "12" matches the theme with id 12, while a longer saved value never
            // marks any row checked.
            if (sharedPre.gettheme().length()<4 && Integer.parseInt(sharedPre.gettheme())==mData.get(position).getId()){
                // Unchecks the previously recorded row so that only this row appears selected,
                // then records this one in its place.
                if (mCheck!=null){
                    mCheck.setChecked(false);
                }
                holder.btnCheck.setBackgroundResource(R.drawable.theme_ic_check);
                holder.btnCheck.setChecked(true);
                mCheck =holder.btnCheck;
            }else {
                holder.btnCheck.setChecked(false);
                holder.btnCheck.setBackgroundResource(R.drawable.theme_ic_uncheck);
            }
        }else holder.btnCheck.setBackgroundResource(R.drawable.theme_ic_download);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Holds one row's views. It is an inner class so that its click handler can reach the
     * adapter's context and mData.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private RadioButton btnCheck;
        private TextView themename;
        private ImageView bg;
        private Button btnnew;
        private TextView tvname;
        private TextView tvnumber;
        private CircleImageView imgAvatar;
        private CircleImageView btndecline;
        private CircleImageView btnanswer;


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

            // The static caller-screen decorations load from drawables with disk and memory
            // caching off. This happens once per created holder, not on every bind.
            Glide.with(context).load(R.drawable.default_avatar)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).override(100, 100).centerInside())
                    .into(imgAvatar);

            Glide.with(context).load(R.drawable.callend_ic_1_thumb)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerInside())
                    .into(btndecline);
            Glide.with(context).load(R.drawable.call_ic_1_thumb)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerInside())
                    .into(btnanswer);

            // Each row is half the physical screen height, e.g. 960 px on a 1920 px display.
            // Resources.getSystem() reports the whole display, not the window.
            view.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels / 2;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All three runtime permissions must be granted before the theme is handed on.
                    // The request also asks for WRITE_EXTERNAL_STORAGE and uses code 105, which
                    // the activity's permission result callback receives.
                    if (ActivityCompat.checkSelfPermission(context.activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context.activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context.activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // The position is read at click time so it follows changes made to the
                        // list after binding; mid-relayout there is none and the tap is dropped.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        context.onItemClicked(mData.get(getAdapterPosition()), getAdapterPosition());
                    } else ActivityCompat.requestPermissions(context.activity, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 105);
                }
            });
        }
    }

}
