/*
 * Checks that closing the task list's overlay sticks. The test attaches a TrackScreen to a live
 * dashboard activity and closes the overlay with its close image. It then attaches a second, new
 * TrackScreen and expects that screen to open with the overlay already hidden.
 */
package com.teltevia.android.web2rk.dashboard.track;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The task list as the track dashboard opens it: its overlay. */
@RunWith(RobolectricTestRunner.class)
public class TrackScreenTest {
    private DashboardControllerActivity activity;
    private TrackScreen screen;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(DashboardControllerActivity.class).setup().get();
        screen = new TrackScreen();
        activity.selectFragment(screen, "Activities");
        // Runs the main looper's queued work so the fragment transaction started by selectFragment
        // commits and the screen's view exists before requireView is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overlayClosesForGood() {
        View overlay = screen.requireView().findViewById(R.id.overlay_view);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.findViewById(R.id.img_close).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // A fresh fragment instance has none of the first one's view state, so the GONE seen below
        // means the closed state is kept somewhere that outlives the first screen.
        TrackScreen again = new TrackScreen();
        activity.selectFragment(again, "Activities");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, again.requireView().findViewById(R.id.overlay_view).getVisibility());
    }
}
