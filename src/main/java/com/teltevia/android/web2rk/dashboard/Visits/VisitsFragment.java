/*
 * Hosts the visits screen, where two radio buttons swap a calendar view and the upcoming-visits
 * list into one container. A help overlay sits on top until the user dismisses it, and its closed
 * state is kept in shared preferences so it stays hidden later. The fragment name saved in shared
 * preferences decides which child opens first. onDestroy resets that name to upcoming_visits.
 */
package com.teltevia.android.web2rk.dashboard.Visits;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

public class VisitsFragment extends Fragment implements View.OnClickListener {

    View rootView;
    Context context;
    RadioButton calendarButton;
    RadioButton upComingVisitsButton;
    TextView titleBar;
    ImageView backButton, imgclose;
    TextView backButtonLabel,mOverlaymessage;
    FragmentManager fragmentManager;
    SharedPrefMemory sharedPrefMemory;
    ConstraintLayout mConstraintLayout,mOverlayLayout;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_visits, container, false);
        sharedPrefMemory = new SharedPrefMemory(getActivity(), 4, true);
        context = getActivity();
        fragmentManager = getActivity().getFragmentManager();
        getViews();
        // Only the exact value upcoming_visits opens the list; any other stored name opens the
        // calendar.
        if(sharedPrefMemory.loadFragment().equals("upcoming_visits")){
            selectFragment(new UpComingVisitsFragment());
        }else{
            selectFragment(new CalendarFragment());
        }
        return rootView;
    }

    public void getViews() {
        mConstraintLayout = rootView.findViewById(R.id.overlay_view);
        // The close icon's id comes from a different R class than the other views, and onClick
        // matches it with that same qualified id.
        imgclose = rootView.findViewById(com.teltevia.android.web2rk.myhypot40.R.id.img_close);
        mOverlayLayout = rootView.findViewById(R.id.overlayLayout);
        mOverlayLayout.setOnClickListener(this);
        mOverlaymessage = rootView.findViewById(R.id.txt_overlaymeassage);
        mOverlaymessage.setText(getResources().getString(R.string.visitoverlay));
        imgclose.setOnClickListener(this);
        calendarButton = rootView.findViewById(R.id.buttonCalendar);
        calendarButton.setOnClickListener(this);
        upComingVisitsButton = rootView.findViewById(R.id.buttonUpcomingVisits);
        upComingVisitsButton.setOnClickListener(this);
        titleBar = getActivity().findViewById(R.id.top_label_title);
        backButton = getActivity().findViewById(R.id.activity_back_button);
        backButtonLabel = getActivity().findViewById(R.id.back_button_label);
        // This is a top-level screen, so the activity's back controls are hidden, undoing what
        // VisitDetailFragment shows.
        backButton.setVisibility(View.GONE);
        backButtonLabel.setVisibility(View.GONE);
        titleBar.setText(getResources().getString(R.string.visits_txt));
        // The flag stored in onClick keeps the overlay hidden once the user has dismissed it.
        if(sharedPrefMemory.getIsVisitOverlayClosed()){
            mConstraintLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case com.teltevia.android.web2rk.myhypot40.R.id.img_close:
            // Tapping either the close icon or the overlay itself dismisses the overlay and stores
            // the flag.
            case R.id.overlayLayout:
                mConstraintLayout.setVisibility(View.GONE);
                sharedPrefMemory.setIsVisitOverlayClosed(true);
                sharedPrefMemory.commit();
                break;
            case R.id.buttonCalendar:
                selectFragment(new CalendarFragment());
                break;
            case R.id.buttonUpcomingVisits:
                selectFragment(new UpComingVisitsFragment());
                break;
            default:
                break;
        }
    }

    public void selectFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Each switch builds a new child and replaces the old one without a back-stack entry, so
        // the back key does not step through tab changes.
        transaction.replace(R.id.visits_container, fragment).disallowAddToBackStack();
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the saved name so that the next time this screen is created, it opens the
        // upcoming list.
        sharedPrefMemory.setFragment("upcoming_visits");
        sharedPrefMemory.commit();
    }

}
