/*
 * Shows contacts as selectable rows with name, first letter, number, an optional photo and a
 * checkbox. The checked state lives on each Contacttheme through setIsselect, so the selection can
 * be read from the list's items rather than from the views. A tap anywhere on a row is routed to
 * the checkbox, whose listener updates the item and its icon, and setData swaps in a new list and
 * rebinds every row.
 */
package com.wellatec.colorcall.adapters.contacts;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.models.Contacttheme;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ListContactsSelectAdapter extends RecyclerView.Adapter<ListContactsSelectAdapter.ViewHolder>{
    private Context context;
    private ArrayList<Contacttheme> list;
    private LayoutInflater mInflater;
    public ListContactsSelectAdapter(ArrayList<Contacttheme> list, Context context) {
        this.list = list;
        this.mInflater =LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_contact_select_theme, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListContactsSelectAdapter.ViewHolder holder, final int position) {
        holder.name.setText(list.get(position).getPhonename());
        // The letter badge is the first character of the phone name, so every name must be
        // non-empty or substring throws.
        holder.avatar.setText(list.get(position).getPhonename().substring(0,1));
        holder.number.setText(list.get(position).getPhonenumber());
        // The selection itself lives on the model. A recycled row's checkbox is set to it with the
        // previous bind's listener removed, so that listener writes to no item and a tap toggles
        // from the state shown.
        holder.more.setOnCheckedChangeListener(null);
        holder.more.setChecked(list.get(position).isselect());
        if(list.get(position).isselect()){
            // The listener is detached at this point, so the icon is set here by hand to match the
            // model.
            holder.more.setButtonDrawable(R.drawable.theme_ic_check);
        }else {
            holder.more.setButtonDrawable(R.drawable.theme_ic_uncheck);
        }
        // This listener closes over the bound position, so a toggle writes to the item at that
        // index and swaps the icon to match.
        holder.more.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    buttonView.setButtonDrawable(R.drawable.theme_ic_check);
                    list.get(position).setIsselect(true);
                }else {
                    buttonView.setButtonDrawable(R.drawable.theme_ic_uncheck);
                    list.get(position).setIsselect(false);
                }
            }
        });
        // A null uri hides the photo; otherwise the string is parsed to a Uri and Glide loads it
        // scaled to 100 by 100 pixels.
        if(list.get(position).getUri()!=null) {
            holder.photo.setVisibility(View.VISIBLE);
            Glide.with(context).load(Uri.parse(list.get(position).getUri())).apply(new RequestOptions().override(100,100)).into(holder.photo);
        }else {
            holder.photo.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView name,avatar;
        TextView number;
        CheckBox more;
        CircleImageView photo;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.phonename);
            number = view.findViewById(R.id.phonenumber);
            avatar = view.findViewById(R.id.phonetextavatar);
            more = view.findViewById(R.id.morephone);
            photo = view.findViewById(R.id.avatarimg);
            // A tap on the row becomes a click on the checkbox, which toggles it and fires the
            // listener set in onBindViewHolder.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    more.performClick();
                }
            });
        }
    }

    public void setData(ArrayList<Contacttheme>lists){
        this.list=lists;
        notifyDataSetChanged();
    }

}
