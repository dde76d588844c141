/*
 * Shows the user's own video themes as preview cards, each with its name, a frame loaded from the
 * item's path and a fixed mock caller with avatar, answer and decline buttons. A card is marked
 * checked when the theme string saved through SharedPre contains that item's path, and mCheck
 * remembers the last checked button so a newly matching card can uncheck it. Tapping a card hands
 * its VideoTheme to FragmentOwn.onItemClicked; the adapter itself never writes the saved theme.
 */
package com.wellatec.colorcall.adapters.preview;

import android.content.res.Resources;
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
import com.wellatec.colorcall.fragments.own.FragmentOwn;
import com.wellatec.colorcall.models.VideoTheme;
import com.wellatec.colorcall.utils.SharedPre;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ListThemeOwnPreviewAdapter extends RecyclerView.Adapter<ListThemeOwnPreviewAdapter.ItemHolder> {
    private ArrayList<VideoTheme> mData;
    private FragmentOwn fragmentOwn;
    /**
     * Most recently checked radio button among bound cards; its check is cleared when another card
     * binds as the saved theme.
     */
    private RadioButton mCheck;
    private SharedPre sharedPre;

    public ListThemeOwnPreviewAdapter(FragmentOwn fragmentOwn, ArrayList<VideoTheme> arrayList) {
        this.fragmentOwn = fragmentOwn;
        this.mData = arrayList;
        // SharedPre is built from the fragment's context, so the fragment must be attached when
        // the adapter is created.
        sharedPre = new SharedPre(fragmentOwn.getContext());
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int i) {
        itemHolder.themename.setText(mData.get(i).getName());
        // Glide loads the frame found at the item's path, scaled to 216 by 384 pixels and tied to
        // the fragment's lifecycle.
        Glide.with(fragmentOwn).load(mData.get(i).getPath()).apply(new RequestOptions().override(216, 384)).into(itemHolder.bg);
        // The match is a substring test: the saved string need only contain the path, not equal
        // it.
        if (sharedPre.gettheme().contains(mData.get(i).getPath())) {
            if (mCheck != null) mCheck.setChecked(false);
            itemHolder.btnCheck.setBackgroundResource(R.drawable.theme_ic_check);
            itemHolder.btnCheck.setChecked(true);
            mCheck = itemHolder.btnCheck;
        } else {
            itemHolder.btnCheck.setChecked(false);
            itemHolder.btnCheck.setBackgroundResource(R.drawable.theme_ic_uncheck);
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
            // The tag badge from the shared card layout is hidden here, and this adapter never
            // shows it.
            btnnew.setVisibility(View.GONE);
            imgAvatar = view.findViewById(R.id.imgavatar);
            btndecline = view.findViewById(R.id.btndecline);
            btnanswer = view.findViewById(R.id.btnanswer);

            // The avatar and call buttons are the same on every card, so they load once per holder
            // with caching off rather than on every bind.
            Glide.with(fragmentOwn).load(R.drawable.default_avatar).apply(
                    new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true).override(100, 100).centerInside()).into(imgAvatar);
            Glide.with(fragmentOwn).load(R.drawable.callend_ic_1_thumb).apply(
                    new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true).centerInside()).into(btndecline);
            Glide.with(fragmentOwn).load(R.drawable.call_ic_1_thumb).apply(
                    new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true).centerInside()).into(btnanswer);
            // Each card is half the device screen height, read from system display metrics rather
            // than from the parent's size.
            view.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels / 2;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so the item handed over matches the row as
                    // it currently stands in the list.
                    fragmentOwn.onItemClicked(mData.get(getAdapterPosition()));
                }
            });
        }
    }
}
