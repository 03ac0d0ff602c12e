/*
 * Shows the messaging contact list, holding one investigator entry, under an overlay message that
 * the user can dismiss. The dismissal is stored in shared preferences and checked in onCreateView,
 * so the overlay stays hidden on later visits. Taps on a contact come back through ContactAdapter.
 * Messaging starts MessageActivity with the contact's name, and calling asks for the CALL_PHONE
 * permission if it is missing before dialling.
 */
package com.teltevia.android.web2rk.dashboard.Messaging;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.util.ArrayList;
import java.util.List;

public class FragmentMessageList extends Fragment implements  ContactAdapter.ClickListener,
        View.OnClickListener {

    SharedPrefMemory sharedPrefMemory;
    private TextView tv_selection;
    private RecyclerView mRecyclerView;
    private ContactAdapter mAdapter;
    ImageView imgclose;

    TextView mOverlaymessage;

    ConstraintLayout mConstraintLayout;
    ConstraintLayout mOverlayLayout;

    public FragmentMessageList() {

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root view gets no layout parameters from container.
        View view = inflater.inflate(R.layout.fragment_message_list,null,false);

        sharedPrefMemory=new SharedPrefMemory(getContext(),0,true);

        mConstraintLayout = view.findViewById(R.id.overlay_view);
        // The overlay starts visible and is hidden only if an earlier dismissal was saved.
        if(sharedPrefMemory.getIsMessageOverlayClosed()){
            mConstraintLayout.setVisibility(View.GONE);
        }
        imgclose=view.findViewById(com.teltevia.android.web2rk.myhypot40.R.id.img_close);
        mOverlayLayout = view.findViewById(R.id.overlayLayout);
        mOverlayLayout.setOnClickListener(this);
        imgclose.setOnClickListener(this);
        mOverlaymessage=view.findViewById(R.id.txt_overlaymeassage);
        mOverlaymessage.setText(getResources().getString(R.string.messageoverlay));

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // setData must run after sharedPrefMemory is created above, because it reads the
        // investigator phone number from it.
        List<Contact> data = setData();
        mAdapter = new ContactAdapter(data, this, getContext());
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    /**
     * Builds a one-item list with the investigator's name and picture from resources and the phone
     * number from preferences. An empty number makes the adapter hide the call icon.
     */
    public List<Contact> setData(){
        List<Contact> data = new ArrayList<>();

        Contact contact = new Contact();
        contact.setName( getString(R.string.investigator_name) );
        contact.setImage(R.drawable.profile_image);
        contact.setPhoneNumber(sharedPrefMemory.getInvestigatorPhone());
        data.add(contact);

        return data;
    }


    @Override
    public void onContactMessageClicked(Contact contact) {

        // The contact's name is passed as the "ContactName" extra for MessageActivity.
        Intent intent = new Intent(getContext(), MessageActivity.class);
        intent.putExtra("ContactName", contact.getName());
        startActivity(intent);

    }

    @Override
    public void onContactCallClicked (Contact contact) {

        // The toast appears before the permission check, so it shows even when no call is placed.
        Toast.makeText(getContext(), "Calling: " + contact.getName(), Toast.LENGTH_SHORT ).show();

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+ contact.getPhoneNumber()));
        // Without CALL_PHONE granted, this asks for it with request code 10 and returns without
        // dialling. getContext() must be an Activity for the cast to hold.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE ) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity)getContext(),new String[]{Manifest.permission.CALL_PHONE},10);
            return;
        }
        // If no app handles the tel: intent, a toast reports it instead of the exception escaping.
        try {
            getContext().startActivity(intent);

        }catch (ActivityNotFoundException anfe) {
            Toast.makeText(getContext(), "Activity not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Either the overlay background or its close icon dismisses the overlay. The flag is committed
     * at once, so the next onCreateView finds it set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.overlayLayout || v.getId() == com.teltevia.android.web2rk.myhypot40.R.id.img_close) {
            mConstraintLayout.setVisibility(View.GONE);
            sharedPrefMemory.setIsMessageOverlayClosed(true);
            sharedPrefMemory.commit();
        }
    }
}
