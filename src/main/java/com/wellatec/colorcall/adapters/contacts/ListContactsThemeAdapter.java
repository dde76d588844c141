/*
 * Lists contacts that have a theme assigned, showing the theme name, contact name, first letter,
 * number and an optional photo. The adapter holds the owning FragmentListContactTheme both as the
 * Glide lifecycle owner and as the receiver of delete requests. It does not remove items itself;
 * setData is how a changed list reaches the screen, replacing the list and rebinding all rows.
 */
package com.wellatec.colorcall.adapters.contacts;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.fragments.contacts.FragmentListContactTheme;
import com.wellatec.colorcall.models.Contacttheme;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ListContactsThemeAdapter extends RecyclerView.Adapter<ListContactsThemeAdapter.ViewHolder>{
    private FragmentListContactTheme context;
    private ArrayList<Contacttheme> list;
    private LayoutInflater mInflater;

    public ListContactsThemeAdapter(ArrayList<Contacttheme> list, FragmentListContactTheme context) {
        this.list = list;
        // The inflater is taken from the fragment's context, so the fragment must be attached when
        // the adapter is built.
        this.mInflater =LayoutInflater.from(context.getContext());
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_contact_theme, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListContactsThemeAdapter.ViewHolder holder, int position) {
        holder.themename.setText(list.get(position).getThemename());
        holder.name.setText(list.get(position).getPhonename());
        // The letter badge takes the first character of the phone name, which must therefore be
        // non-empty.
        holder.avatar.setText(list.get(position).getPhonename().substring(0,1));
        holder.number.setText(list.get(position).getPhonenumber());
        // Glide.with on the fragment ties the load to the fragment's lifecycle; a null uri hides
        // the photo view instead of loading.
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
        TextView name,themename;
        TextView number,avatar;
        ImageView delete;
        CircleImageView photo;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.phonename);
            number = view.findViewById(R.id.phonenumber);
            avatar = view.findViewById(R.id.phonetextavatar);
            delete = view.findViewById(R.id.morephone);
            photo = view.findViewById(R.id.avatarimg);
            themename = view.findViewById(R.id.themename);
            // The morephone view acts as the delete button: a tap passes the item at the holder's
            // current adapter position to the fragment, which decides what removal means.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.deleteContact(list.get(getAdapterPosition()));
                }
            });
        }
    }

    public void setData(ArrayList<Contacttheme>lists){
        this.list=lists;
        notifyDataSetChanged();
    }

}
