package com.teltevia.android.researchdroid.passcode;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.researchdroid.R;

public class PasscodeFragment extends Fragment implements FragentInterface {

    private static final String TITLE = "title";
    private static final String REQUEST_CODE = "requestCode";

    private String mTitle;
    private Integer mRequestCode;

    private Integer numbersEntered;

    private StringBuilder value = new StringBuilder();
    private RecyclerView passcodeView;
    private OnFragmentInteractionListener mListener;

    public PasscodeFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return fragnent PasscodeFragment newInstance
     */
    public static PasscodeFragment newInstance(String Title, Integer requestCode) {
        PasscodeFragment fragment = new PasscodeFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, Title);
        args.putInt(REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        numbersEntered = 0;


        if (getArguments() != null) {
            mTitle = getArguments().getString(TITLE);
            mRequestCode = getArguments().getInt(REQUEST_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_passcode, container, false);
        //init view
        TextView titleTextview = (TextView) view.findViewById(R.id.title_view);
        TextView wrongPasscodeTextView = (TextView) view.findViewById(R.id.wrong_passcode) ;
        TextView forgotPasscodeTextView = (TextView) view.findViewById(R.id.forgot_passcode) ;
        titleTextview.setText(mTitle);

        if (mRequestCode == 3) {
            forgotPasscodeTextView.setVisibility(View.VISIBLE);
        }

        if (mTitle.equals("Try Again")) {
            if (mRequestCode == 2) wrongPasscodeTextView.setText("Passcode Does Not Match") ;
            wrongPasscodeTextView.setVisibility(View.VISIBLE);
        }



        passcodeView= (RecyclerView) view.findViewById(R.id.passcodeRecyclerView);
        passcodeView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        RecyclerView.Adapter adapter = new PasscodeAdapter(4, numbersEntered, getActivity());
        passcodeView.setAdapter(adapter);

        //For showing the keyboard used to enter the passcode
        KeyboardView keyboardView = (KeyboardView) view.findViewById(R.id.keyboard);
        Keyboard keyboard = new Keyboard(getActivity(), R.xml.qwerty);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setOnKeyboardActionListener(new SimpleIME(this, getActivity()));
        keyboardView.setPreviewEnabled(false);

        return view;
    }

    /**
     * This method attaches the listener to the fragment to access the current fragment
     **/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface is used in the PasscodeMainActivity
     **/
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Integer currentActivity, String value);
    }

    /**
     * This is the implemented method used to increment or decrement the value of numbers entered
     **/
    @Override
    public void getValue(String value) {

        if (Integer.parseInt(value) == -5)
            this.decrementNumbersEntered();
        else this.incrementNumbersEntered(value);
    }

    /**
     * A method that is used to increment the value of numbers entered in the fragment
     * The method should be called when a number is entered from the keyboard
     **/
    public void incrementNumbersEntered(String value) {
        if (numbersEntered < 4) {
            numbersEntered++;
            this.value.append(value);
            RecyclerView.Adapter adapter = new PasscodeAdapter(4, numbersEntered, getActivity());
            passcodeView.setAdapter(adapter);

            if (numbersEntered == 4) {
                mListener.onFragmentInteraction(mRequestCode, String.valueOf(this.value));
            }
        }
    }

    /**
     * A method that is used to decrement the value of numbers entered in the fragment
     * The method should be called when delete button is pressed on the keyboard
     **/
    public void decrementNumbersEntered() {
        if (numbersEntered > 0) {
            value.delete(numbersEntered*2-2,numbersEntered*2);
            numbersEntered--;
        }

        RecyclerView.Adapter adapter = new PasscodeAdapter(4, numbersEntered, getActivity());
        passcodeView.setAdapter(adapter);
    }
}
