/*
 * Shows the chosen contacts as colored cards with the first letter of each name and, when a URI
 * exists, the photo. Subclasses implement onItemClick to handle a tap on a card. Card color
 * depends only on position: positions 0 to 4 each have a fixed color, and any later position gets
 * the default, which is the same as position 0.
 */
package com.wellatec.colorcall.lockScreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wellatec.colorcall.R;

import java.util.ArrayList;

public abstract class ContactShowAdapter extends RecyclerView.Adapter<ContactShowAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<Contact> list;
    private Activity context;



    public ContactShowAdapter(ArrayList<Contact> list, Activity context) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_contact_show, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Contact contact = list.get(position);
        // An empty name shows a blank letter rather than calling substring on an empty string.
        holder.tvFirstName.setText(contact.getName().length() > 0 ? contact.getName().substring(0, 1) : "");
        // Glide loads the photo only when a URI is set.
        if (contact.getDisplayUri() != null) {
            Glide.with(context).load(contact.getDisplayUri()).into(holder.imgIcon);
        }
        // The default matches case 0, so positions past 4 repeat the first color.
        String cardColor = "#c62828";
        switch (position) {
            case 0:
                cardColor = "#c62828";
                break;
            case 1:
                cardColor = "#6a1b9a";
                break;
            case 2:
                cardColor = "#3f51b5";
                break;
            case 3:
                cardColor = "#009688";
                break;
            case 4:
                cardColor = "#00c853";
                break;
        }
        holder.cardView.setCardBackgroundColor(Color.parseColor(cardColor));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvFirstName;
        private ImageView imgIcon;
        private CardView cardView;

        public ViewHolder(View view) {
            super(view);
            tvFirstName = view.findViewById(R.id.tvFirstName);
            imgIcon = view.findViewById(R.id.imgAvatar);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read at click time, so the contact matches the row the
                    // holder currently shows even after it is rebound.
                    onItemClick(view, list.get(getLayoutPosition()));
                }
            });
            cardView = view.findViewById(R.id.cardView);
        }
    }

    /**
     * Implemented by whoever creates the adapter; receives the tapped card's view and its contact.
     */
    public abstract void onItemClick(View view, Contact contact);
}
