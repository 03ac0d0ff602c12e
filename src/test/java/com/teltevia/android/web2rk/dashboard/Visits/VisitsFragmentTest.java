/*
 * Checks the visits part of the dashboard end to end against a StudyServer started fresh for each
 * test. The test signs up a participant, dismisses the visits overlay and opens the upcoming list.
 * It checks the first visit's name and local date, the call intent from its row and the detail
 * screen, then counts the visit marks on next month's calendar page. Every expected date is
 * computed from the current clock in the same way the visits are placed relative to joining today,
 * so the test does not depend on the day it runs.
 */
package com.teltevia.android.web2rk.dashboard.Visits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.StandIn;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.dashboard.Participant;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import studyserver.StudyServer;

@RunWith(RobolectricTestRunner.class)
public class VisitsFragmentTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        StudyServer.start(StudyServer.PORT);
        context = RuntimeEnvironment.getApplication();
        new Participant(context).signUp("visits@example.org");
    }

    @After
    public void tearDown() {
        StudyServer.stop();
    }

    /**
     * Counts views with the given id that are VISIBLE, searching depth first. A visible match
     * counts 1 and its own children are not searched. A hidden match or a hidden parent is still
     * searched, so its visible children with the id are counted.
     */
    private static int visible(View view, int id) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) return 1;
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += visible(((ViewGroup) view).getChildAt(i), id);
        }
        return n;
    }

    @Test
    public void upcomingVisitsCallAndDetailAndTheCalendarMarksVisitDays() throws Exception {
        DashboardControllerActivity activity = Robolectric.buildActivity(DashboardControllerActivity.class).setup().get();
        activity.findViewById(R.id.visit_icon).performClick();
        // Idling the main looper lets the pending fragment transaction run before the overlay is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.overlayLayout).performClick();
        assertTrue(new SharedPrefMemory(context, 0, false).getIsVisitOverlayClosed());

        activity.findViewById(R.id.buttonUpcomingVisits).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list is filled from a server reply, so the test waits until the adapter is set and
        // holds at least the two visits.
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        Participant.layout(list);
        View first = list.getChildAt(0);
        assertEquals("One month check-in", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // study.json: 30 days after joining, at 15:00 UTC, shown in local time
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Takes today's UTC date as yyyy-MM-dd, sets 15:00 UTC on it and adds 30 days. The long
        // literal matters here: 30 * 86400000 is 2,592,000,000, which would overflow int. The row
        // shows that instant in the device's default zone, so the expected text is formatted
        // without setting a zone.
        Date at = new Date(utc.parse(utc.format(new Date()).substring(0, 10) + " 15:00").getTime() + 30 * 86400000L);
        assertEquals(new SimpleDateFormat("d MMM, hh:mm aa").format(at), ((TextView) first.findViewById(R.id.date)).getText().toString());

        // The permission is granted before the click, and the test then expects an ACTION_CALL
        // intent with a tel: URI rather than any other started activity.
        shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE);
        first.findViewById(R.id.call_button).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getData().toString().startsWith("tel:"));

        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("One month check-in", ((TextView) activity.findViewById(R.id.visit_title)).getText().toString());
        // The detail screen shows only the time of day of the same instant the row showed.
        assertEquals(new SimpleDateFormat("hh:mm aa").format(at), ((TextView) activity.findViewById(R.id.time_id)).getText().toString());
        activity.findViewById(R.id.activity_back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.buttonCalendar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // next month marks the visits (30 and 90 days after joining today) that fall in it
        Calendar next = Calendar.getInstance();
        // Next month is taken relative to now, the same clock the sign-up used for the start date.
        next.add(Calendar.MONTH, 1);
        int expected = 0;
        for (int offset : new int[]{30, 90}) {
            Calendar visit = Calendar.getInstance();
            visit.add(Calendar.DAY_OF_MONTH, offset);
            // Counts the visits at 30 and 90 days that land in next month. For example, if today
            // is the 20th of a 31-day month, day 30 falls on the 19th of next month and counts,
            // while day 90 lands about three months on and does not. The year check keeps a visit
            // in the same month of another year from counting.
            if (visit.get(Calendar.MONTH) == next.get(Calendar.MONTH) && visit.get(Calendar.YEAR) == next.get(Calendar.YEAR)) expected++;
        }
        activity.findViewById(R.id.next_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View grid = activity.findViewById(R.id.calendar_grid);
        Participant.layout(grid);
        // Each marked visit day shows one visible cell_circle, so the count must equal the
        // expected number, which can be 0, 1 or 2.
        assertEquals(expected, visible(grid, R.id.cell_circle));
    }
}
