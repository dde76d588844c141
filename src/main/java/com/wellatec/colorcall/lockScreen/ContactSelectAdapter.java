/*
 * Drives a searchable contact list where the user can pick up to five contacts, each tagged with
 * an order number from 1 to 5 shown on its row. setData must be called before any binding or
 * click, since it supplies both the full list and the sizeCheck list of numbers in use. The filter
 * narrows list into listSearch, which is what the rows show. Every change, whether a filter
 * result, a click or new data, ends in sortList, which puts selected contacts first and redraws.
 * getContactShow reads the selection from the full list, not the filtered one.
 */
package com.wellatec.colorcall.lockScreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wellatec.colorcall.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactSelectAdapter extends RecyclerView.Adapter<ContactSelectAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * list is the full set and listSearch the displayed rows; after setData or an empty query both
     * point to the same object.
     */
    private ArrayList<Contact> list, listSearch = new ArrayList<>();
    private Context context;
    /**
     * Order numbers currently taken. setData supplies it, but removeSizeCheck swaps in a new list,
     * so after the first deselect the caller's list no longer sees changes.
     */
    private List<Integer> sizeCheck;


    public ContactSelectAdapter(ArrayList<Contact> list, Context context) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread: the displayed list changes only in publishResults.
                ArrayList<Contact> found;
                // An empty query shows the full list object itself, so the sort in publishResults
                // also reorders list.
                if (charString.isEmpty()) {
                    found = list;
                } else {
                    ArrayList<Contact> filteredList = new ArrayList<>();
                    for (Contact row : list) {

                        // match on name or phone number
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()) || row.getPhoneNumber().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    found = filteredList;
                }

                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = found;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the main thread, so listSearch is only replaced there.
                listSearch = (ArrayList<Contact>) filterResults.values;
                sortList();
            }
        };
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_contact_select, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final Contact contact = listSearch.get(position);
        holder.name.setText(contact.getName());
        // The first character of the name fills the text avatar placed alongside the photo view.
        holder.avatar.setText(contact.getName().substring(0, 1));
        holder.number.setText(contact.getPhoneNumber());

        if (contact.getDisplayUri() != null) {
            holder.photo.setVisibility(View.VISIBLE);
            Glide.with(context).load(Uri.parse(contact.getDisplayUri())).apply(new RequestOptions().override(100, 100)).into(holder.photo);
        } else {
            holder.photo.setVisibility(View.GONE);
        }

        // The number badge shows only for checked contacts.
        if (contact.getCheck()) {
            holder.numberCount.setText(String.valueOf(contact.getMumberCheck()));
            holder.numberCount.setVisibility(View.VISIBLE);
        } else {
            holder.numberCount.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a checked contact clears it and frees its number. Tapping an unchecked
                // one takes the lowest free number while fewer than five are in use; otherwise a
                // toast is shown and nothing changes.
                if (contact.getCheck()) {
                    contact.setCheck(false);
                    removeSizeCheck(contact);
                } else {
                    if (sizeCheck.size() < 5) {
                        contact.setMumberCheck(getNumberCheck());
                        contact.setCheck(true);
                    } else {
                        Toast.makeText(context, "Max select 5 item!", Toast.LENGTH_SHORT).show();
                    }
                }
                sortList();
            }
        });
    }

    /**
     * The first pass orders contacts by selection number, highest first. The second puts checked
     * contacts on top, lowest number first, and keeps the order of the rest. notifyDataSetChanged
     * then redraws every row.
     */
    private void sortList() {
        Collections.sort(listSearch, new Comparator<Contact>() {
            @Override
            public int compare(Contact data1, Contact data2) {
                if (data1.getMumberCheck() < data2.getMumberCheck()) {
                    return 1;
                } else if (data1.getMumberCheck() > data2.getMumberCheck()) {
                    return -1;
                }
                return 0;
            }
        });

        Collections.sort(listSearch, new Comparator<Contact>() {
            @Override
            public int compare(Contact data1, Contact data2) {
                // Two selected contacts compare by number, so 3 against 1 gives 2 and the 1 goes
                // first. Two unselected contacts give 0, and because Collections.sort is stable
                // they keep the order of the first pass. For example, numbers [0, 3, 1, 0, 2] end
                // as [1, 2, 3, 0, 0].
                if (data1.getMumberCheck() > 0 && data2.getMumberCheck() > 0) {
                    return data1.getMumberCheck() - data2.getMumberCheck();
                }
                if (data1.getMumberCheck() > 0) {
                    return -1;
                }
                return data2.getMumberCheck() > 0 ? 1 : 0;
            }
        });
        notifyDataSetChanged();
    }

    private void removeSizeCheck(Contact contact) {
        List<Integer> tmp = new ArrayList<>();
        // Keeps every taken number except this contact's own, which has to be read before it is
        // reset below.
        for (int a : sizeCheck) {
            if (a != contact.getMumberCheck()) {
                tmp.add(a);
            }
        }
        // Must come after the loop, because the loop compares against the old number.
        contact.setMumberCheck(0);
        sizeCheck = tmp;
    }

    private int getNumberCheck() {
        // Returns the lowest number from 1 to 5 not yet taken and records it; for example, with
        // [1, 3] taken it returns 2. It returns 0 only when all five are taken, which the size
        // check in onClick prevents.
        for (int i = 1; i < 6; i++) {
            if (!sizeCheck.contains(i)) {
                sizeCheck.add(i);
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return listSearch.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView number;
        TextView avatar;
        CircleImageView photo;
        TextView numberCount;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.phonename);
            number = view.findViewById(R.id.phonenumber);
            avatar = view.findViewById(R.id.phonetextavatar);
            photo = view.findViewById(R.id.avatarimg);
            numberCount = view.findViewById(R.id.tvNumberCount);
        }
    }

    /**
     * listSearch aliases the caller's list, so sortList reorders that list in place.
     */
    public void setData(ArrayList<Contact> list, List<Integer> size) {
        this.list = list;
        listSearch = list;
        this.sizeCheck = size;
        sortList();
    }

    /**
     * Built from the full list, so selected contacts hidden by the current filter are still
     * returned, in list order as last sorted.
     */
    public ArrayList<Contact> getContactShow() {
        ArrayList<Contact> data = new ArrayList<>();
        for (Contact contact : list) {
            if (contact.getCheck()) {
                data.add(contact);
            }
        }
        return data;
    }
}
