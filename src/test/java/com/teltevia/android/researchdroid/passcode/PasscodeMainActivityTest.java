/*
 * Drives the passcode screens by simulated taps on the on-screen KeyboardView and checks the title
 * text after each step. type() finds each key whose label matches, sends a touch down and then a
 * touch up at its centre, and idles the main looper before the next label, so any title change or
 * activity finish has already happened. The tests set, confirm and verify a passcode, change it
 * through ResetPasscodeActivity, and recreate the screen midway. The second test shows that a
 * passcode stored by one activity is read by activities built later in the same test.
 */
package com.teltevia.android.researchdroid.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.teltevia.android.researchdroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app lock: a passcode is set, confirmed and verified in PasscodeMainActivity and changed in
 * ResetPasscodeActivity, typed on the number pad of xml/qwerty.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeMainActivityTest {

    /** Taps the pad's keys with these labels ("DEL" deletes) and lets the screens change. */
    private static void type(Activity activity, String... labels) {
        // A label that no key carries is ignored without failing, and a label carried by several
        // keys taps each of them.
        for (String label : labels) {
            KeyboardView pad = activity.findViewById(R.id.keyboard);
            for (Keyboard.Key key : pad.getKeyboard().getKeys()) {
                if (!label.equals(key.label.toString())) continue;
                // Taps the key's centre; for example, a key at x 0 and width 120 is touched at x
                // 60.
                float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
                long now = SystemClock.uptimeMillis();
                pad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                pad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
            // Runs the work the tap posted, so the next label goes to the screen as it stands
            // after this one.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_view)).getText().toString();
    }

    @Test
    public void setConfirmThenVerify() {
        Activity activity = Robolectric.buildActivity(PasscodeMainActivity.class).setup().get();
        assertEquals("Enter Four Digit Passcode", title(activity));
        // "DEL" removes the 9, leaving 1, and 2, 3, 4 then complete four digits, which moves the
        // screen to the confirm step.
        type(activity, "1", "9", "DEL", "2", "3", "4");
        assertEquals("Confirm Passcode", title(activity));
        type(activity, "1", "2", "3", "4");
        assertEquals("Enter Passcode", title(activity));
        // A wrong code on the verify step sets the title to "Try Again" and does not finish the
        // activity.
        type(activity, "4", "3", "2", "1");
        assertEquals("Try Again", title(activity));
        type(activity, "1", "2", "3", "4");
        // The correct code finishes the lock with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void changeAsksTheCurrentThenTheNewPasscode() throws Exception {
        Activity lock = Robolectric.buildActivity(PasscodeMainActivity.class).setup().get();
        // Eight taps set 1234 and confirm it, so a passcode is stored before the reset screen
        // opens.
        type(lock, "1", "2", "3", "4", "1", "2", "3", "4");
        Activity reset = Robolectric.buildActivity(ResetPasscodeActivity.class).setup().get();
        // The reset screen first asks for the current passcode and only then for a new one.
        type(reset, "1", "2", "3", "4");
        assertEquals("Enter New Passcode", title(reset));
        // The new code is typed twice, as entry and confirmation, which finishes the reset with
        // RESULT_OK.
        type(reset, "5", "6", "7", "8", "5", "6", "7", "8");
        assertTrue(reset.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // A fresh lock now asks "Enter Passcode" rather than starting a new setup, and 5678
        // unlocks it, so the change was stored.
        Activity next = Robolectric.buildActivity(PasscodeMainActivity.class).setup().get();
        assertEquals("Enter Passcode", title(next));
        type(next, "5", "6", "7", "8");
        assertTrue(next.isFinishing());
    }

    @Test
    public void aRecreatedScreenGoesOnWithTheConfirmStep() {
        ActivityController<PasscodeMainActivity> lock = Robolectric.buildActivity(PasscodeMainActivity.class).setup();
        type(lock.get(), "1", "2", "3", "4");
        // recreate destroys and rebuilds the activity. The first entry must survive this, or the
        // title would fall back to the first step.
        lock.recreate();
        assertEquals("Confirm Passcode", title(lock.get()));
        type(lock.get(), "1", "2", "3", "4");
        assertEquals("Enter Passcode", title(lock.get()));
    }
}
