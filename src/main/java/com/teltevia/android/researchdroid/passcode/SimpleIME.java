/*
 * Relays key releases from the on-screen KeyboardView to a FragentInterface. Each released key's
 * primaryCode is turned into its decimal string and passed to getValue. PasscodeFragment treats -5
 * there as delete and appends any other code as a digit. The press, key, text and swipe callbacks
 * do nothing, so each key counts once, on release.
 */
package com.teltevia.android.researchdroid.passcode;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 *
 * This class handles the callback from the keyboard from the xml view
 **/
public class SimpleIME extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener {
    private KeyboardView kv;
    private Keyboard keyboard;
    private boolean caps = false;
    private FragentInterface fragmentInterface;
    private EditText editText;
    private Activity mActivity;
    private InputConnection ic;

    /**
     * PasscodeFragment passes itself and its activity here when it wires up the keyboard view in
     * onCreateView.
     */
    public SimpleIME(FragentInterface _fragmentInterface, Activity activity){
       this.fragmentInterface=_fragmentInterface;
       this.mActivity=activity;
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
        fragmentInterface.getValue(String.valueOf(primaryCode));
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) { }

    @Override
    public void onText(CharSequence text) { }

    @Override
    public void swipeLeft() { }

    @Override
    public void swipeRight() { }

    @Override
    public void swipeDown() { }

    @Override
    public void swipeUp() { }
}
