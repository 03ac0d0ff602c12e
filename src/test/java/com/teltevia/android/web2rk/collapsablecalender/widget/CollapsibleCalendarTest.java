/*
 * Builds a CollapsibleCalendar inside a launched DashboardControllerActivity and records three
 * listener callbacks into lists: action names, months shown and days selected. The tests read
 * those lists back. They check the collapse state by counting visible rows of the cc_table, the
 * month paging limits set through Params, and that a tagged day shows its tag and becomes selected
 * when clicked. JUnit creates a new instance per test, so each test starts with an empty set of
 * lists and a new calendar.
 */
package com.teltevia.android.web2rk.collapsablecalender.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.collapsablecalender.data.Day;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollapsibleCalendarTest {
    private CollapsibleCalendar calendar;
    private final List<String> actions = new ArrayList<>();
    private final List<Date> months = new ArrayList<>();
    private final List<Day> days = new ArrayList<>();

    @Before
    public void setUp() {
        DashboardControllerActivity activity = Robolectric.buildActivity(DashboardControllerActivity.class).setup().get();
        calendar = new CollapsibleCalendar(activity);
        // Only onDaySelect, onMonthChange and onActionSelected record anything; the other
        // callbacks are left empty.
        calendar.setCalendarListener(new CollapsibleCalendar.CalendarListener() {
            @Override public void onDaySelect(Day day) { days.add(day); }
            @Override public void onItemClick(View v) { }
            @Override public void onDataUpdate() { }
            @Override public void onMonthChange(Date date) { months.add(date); }
            @Override public void onWeekChange(int position) { }
            @Override public void onClickListener() { }
            @Override public void onDayChanged() { }
            @Override public void onActionSelected(String action) { actions.add(action); }
        });
    }

    /**
     * Counts the table rows whose visibility is exactly VISIBLE, so both INVISIBLE and GONE rows
     * are left out of the count.
     */
    private int visibleRows() {
        ViewGroup table = calendar.findViewById(R.id.cc_table);
        int visible = 0;
        for (int i = 0; i < table.getChildCount(); i++) if (table.getChildAt(i).getVisibility() == View.VISIBLE) visible++;
        return visible;
    }

    @Test
    public void startsCollapsedOnTodaysWeekAndExpands() {
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.DAY_OF_MONTH), calendar.getSelectedDay().getDay());
        // Collapsed, the calendar shows only the row for the week holding today.
        assertEquals(1, visibleRows());
        calendar.findViewById(R.id.cc_toggle).performClick();
        // Expanded shows every week row of the month, four to six depending on its length and
        // first weekday. A 28-day February starting on the first weekday spans exactly four, hence
        // the lower bound.
        assertTrue(visibleRows() >= 4);
        calendar.collapse();
        assertEquals(1, visibleRows());
        // The toggle click and collapse() each report one action in call order, so the list reads
        // Expanded first, then Collapsed.
        assertEquals("Expanded", actions.get(0));
        assertEquals("Collapsed", actions.get(1));
    }

    @Test
    public void pagesMonthsOnlyWithinParams() {
        // five days before the 1st of this month: the previous month may be shown, none before it
        calendar.setParams(new CollapsibleCalendar.Params(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 5, 0));
        // For example, on the 10th the first value is 15, which reaches back five days before the
        // 1st and so into the previous month only. Expanding first puts the calendar in month view
        // before paging.
        calendar.expand();
        // With the second value 0 no later month is allowed, so nextMonth must not report a month
        // change.
        calendar.nextMonth();
        assertTrue(months.isEmpty());
        calendar.prevMonth();
        // The second prevMonth would go two months back, past the allowed range, so only the first
        // one is recorded.
        calendar.prevMonth();
        assertEquals(1, months.size());
        Calendar shown = Calendar.getInstance();
        shown.setTime(months.get(0));
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.MONTH, -1);
        assertEquals(expected.get(Calendar.MONTH), shown.get(Calendar.MONTH));
        // The reported date is the first day of the month now shown.
        assertEquals(1, shown.get(Calendar.DAY_OF_MONTH));
        // Once no earlier month may be shown, the prev arrow is INVISIBLE rather than GONE, so it
        // keeps its place in the layout.
        assertEquals(View.INVISIBLE, calendar.findViewById(R.id.cc_prev).getVisibility());
    }

    @Test
    public void tagsAndSelectsDays() {
        Calendar today = Calendar.getInstance();
        calendar.addEventTag(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 15,
                ContextCompat.getDrawable(calendar.getContext(), R.drawable.ic_filled));
        calendar.expand();
        ViewGroup table = calendar.findViewById(R.id.cc_table);
        View fifteenth = null;
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                android.widget.TextView text = row.getChildAt(c).findViewById(R.id.txt_day);
                // Cells of the neighbouring months can also read 15. Requiring alpha 1 picks the
                // current month's cell; if none matched, fifteenth stays null and the next line
                // throws.
                if (text.getText().toString().equals("15") && text.getAlpha() == 1f) fifteenth = row.getChildAt(c);
            }
        }
        assertEquals(View.VISIBLE, fifteenth.findViewById(R.id.img_event_tag).getVisibility());
        // One click on the cell both calls onDaySelect and moves the calendar's selected day.
        fifteenth.performClick();
        assertEquals(15, days.get(0).getDay());
        assertEquals(15, calendar.getSelectedDay().getDay());
    }
}
