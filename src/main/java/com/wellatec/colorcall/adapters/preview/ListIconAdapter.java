/*
 * Shows pairs of call button icons, each row loading an answer icon and a decline icon from
 * drawable resource ids with Glide caching switched off. The row at posi is painted gray and all
 * others black. A tap reports its position to an optional ItemOnClick callback and moves the
 * highlight to the tapped row.
 */
package com.wellatec.colorcall.adapters.preview;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.wellatec.colorcall.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ListIconAdapter extends RecyclerView.Adapter<ListIconAdapter.ViewHolder> {
    private Context context;
    /**
     * Row 0 holds answer drawable ids and row 1 decline ids, both indexed by adapter position; the
     * count comes from row 0, so row 1 must be at least as long.
     */
    private int[][] lists;
    private LayoutInflater mInflater;
    private ItemOnClick itemOnClick;
    /**
     * Highlighted position; it starts at 0, so the first row is gray until another is tapped.
     */
    private int posi = 0;

    public ListIconAdapter(int [][] lists, Context context) {
        this.lists = lists;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_iconcolor, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ListIconAdapter.ViewHolder holder, final int position) {
        Glide.with(context).load(lists[0][position]).
                apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true).override(86, 86).centerInside()).into(holder.ans);
        Glide.with(context).load(lists[1][position]).
                apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true).override(86, 86).centerInside()).into(holder.dec);

        if (position == posi) {
            holder.itemView.setBackgroundColor(Color.GRAY);
        } else
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.black));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with posi at 2, tapping row 5 calls the listener with 5, paints row 5
                // gray directly, sets posi to 5 and rebinds row 2, which then falls into the black
                // branch.
                int old = posi;
                if (itemOnClick != null) {
                    itemOnClick.ItemOnClickListen(position);
                }
                holder.itemView.setBackgroundColor(Color.GRAY);
                posi = position;

                notifyItemChanged(old);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists[0].length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView dec, ans;

        ViewHolder(View view) {
            super(view);
            dec = view.findViewById(R.id.btnDecline);
            ans = view.findViewById(R.id.btnAnswer);
        }
    }

    public interface ItemOnClick {
        void ItemOnClickListen(int position);
    }

    /**
     * Without a listener, taps still move the highlight; only the callback is skipped.
     */
    public void setItemOnClickListen(ItemOnClick itemOnClick) {
        this.itemOnClick = itemOnClick;
    }
}
