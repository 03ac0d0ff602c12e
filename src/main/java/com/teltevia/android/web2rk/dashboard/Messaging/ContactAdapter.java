/*
 * Binds a list of contacts to rows that show the name, a message icon and a call icon, the last
 * hidden when the contact has no phone number. Each row's holder forwards taps to the
 * ClickListener given to the constructor. The name and message icon lead to
 * onContactMessageClicked, and the call icon to onContactCallClicked, each with the contact at the
 * row's current position.
 */
package com.teltevia.android.web2rk.dashboard.Messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyViewHolder> {
    private List<Contact> contactList;
    ClickListener listener;
    public Context context;
    private int numberOfFields;


    /**
     * Implemented by the host screen to act on a tapped contact.
     */
    public interface ClickListener {

        void onContactMessageClicked(Contact contact);
        void onContactCallClicked (Contact contact);
    }

    public ContactAdapter(List<Contact> contactList, ClickListener listener,  Context context){
        this.contactList=contactList;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_newcontact, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Contact contact = contactList.get(position);
        holder.mContactName.setText(contact.getName());
        // Both branches set visibility because holders are reused. Without the else, a row
        // recycled from a contact with no number would keep its call icon hidden.
        if (contactList.get(position).getPhoneNumber() == null || contactList.get(position).getPhoneNumber().isEmpty()) {
            holder.mCallIcon.setVisibility(View.GONE);
        } else {
            holder.mCallIcon.setVisibility(View.VISIBLE);
        }


    }
    public int getItemCount() {
        return contactList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mContactName;
        public ImageView mMessageIcon, mCallIcon;

        /**
         * Listeners are set once per holder rather than on each bind. The contact is looked up at
         * click time from the current position.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            mContactName = (TextView) itemView.findViewById(R.id.investigator_name);
            mMessageIcon = (ImageView)itemView.findViewById(R.id.icon_message);
            mCallIcon = (ImageView)itemView.findViewById(R.id.icon_call);

            mContactName.setOnClickListener(this);
            mMessageIcon.setOnClickListener(this);
            mCallIcon.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            // A holder not bound to a position, such as while its row is being removed, ignores
            // the tap so contactList is never indexed with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

            // The name and the message icon share one action, so tapping either one opens
            // messaging.
            if(v.getId() == R.id.icon_message || v.getId() == R.id.investigator_name){

                listener.onContactMessageClicked(contactList.get(getAdapterPosition()));
            }
            if (v.getId() == R.id.icon_call){

                listener.onContactCallClicked(contactList.get(getAdapterPosition()));
            }


        }
    }
}
