/*
 * Tests the static parsing in CalendarParserClass without a server. missedTasks builds a map keyed
 * by "yyyy-MM-dd" to DayTrackData that lists the items due on each day between two dates. It takes
 * the items from DashboardControllerActivity.surveyactiveList and counts only days from a joining
 * date given as MM-dd-yyyy. getCalanderData merges a timeline reply into that map and returns
 * month totals. Every test starts from a single daily survey with id 5.
 */
package com.teltevia.android.web2rk.dashboard.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.data.SurveyFrequencyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CalendarParserClassTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The list is static and shared by every test in the JVM, so it is cleared before the
        // single daily survey is added.
        DashboardControllerActivity.surveyactiveList.clear();
        DashboardControllerActivity.surveyactiveList.add(new SurveyItem("Mood", "Survey", 5, null, 0, "Daily", "", "", "2026-01-01"));
    }

    @Test
    public void missedTasksListsADailySurveyOnEveryDayFromJoining() {
        // The range covers three days and the joining date is the middle one, so only the last two
        // days get entries. Each entry lists the daily survey as missed.
        HashMap<String, DayTrackData> index = CalendarParserClass.missedTasks(context, "2026-03-01", "2026-03-03", "03-02-2026");
        assertEquals(2, index.size());
        assertFalse(index.containsKey("2026-03-01"));
        assertEquals(5, index.get("2026-03-03").getMissingList().get(0).getId());
    }

    @Test
    public void weeklyItemIsDueOnSaturdays() {
        DashboardControllerActivity.surveyactiveList.add(new SurveyItem("Steps", "ActiveTask", 9, null, 0, "weekly", "", "", "2026-01-01"));
        // The weekly item 9 is registered in SurveyFrequencyDB as well as added to the list before
        // the days are built.
        new SurveyFrequencyDB(context).addSurveys(Arrays.asList("9"));
        // 2026-03-07 is a Saturday: the weekly task is due there
        HashMap<String, DayTrackData> index = CalendarParserClass.missedTasks(context, "2026-03-05", "2026-03-07", "01-01-2026");
        // On the Saturday both the daily and the weekly item are due, giving two. Two days earlier
        // only the daily item is due, giving one.
        assertEquals(2, index.get("2026-03-07").getMissingList().size());
        assertEquals(1, index.get("2026-03-05").getMissingList().size());
    }

    @Test
    public void doneItemsLeaveTheMissedListAndAreCounted() throws Exception {
        // Joining on the first of two days gives both days one missed daily survey before the
        // reply is merged.
        HashMap<String, DayTrackData> index = CalendarParserClass.missedTasks(context, "2026-03-01", "2026-03-02", "03-01-2026");
        // The reply reports 40 percent completion and two entries on the second day: survey 5 and
        // active task 7.
        String reply = "{\"percentage_completion\":40.0,\"timeline_data\":["
                + "{\"entry_date\":\"2026-03-02T10:00:00\",\"id\":5,\"title\":\"Mood\",\"type\":\"Survey\",\"frequency\":\"Daily\"},"
                + "{\"entry_date\":\"2026-03-02T11:00:00\",\"id\":7,\"title\":\"Walk\",\"type\":\"ActiveTask\",\"frequency\":\"Daily\"}]}";
        MonthTrackData month = CalendarParserClass.getCalanderData(context, reply, index);
        assertEquals(40.0, month.getPercentageCompletion(), 0.0);
        // Entries are counted by type, giving one Survey and one ActiveTask.
        assertEquals(1, month.getSurveyNumber());
        assertEquals(1, month.getActiveTasknumber());
        DayTrackData day = month.getDayIndexMap().get("2026-03-02");
        // Survey 5 done on the second day leaves that day's missed list empty, while the first day
        // still lists it. The day's timestamp is local midnight, as parsed with the same pattern.
        assertTrue(day.getMissingList().isEmpty());
        assertEquals(1, month.getDayIndexMap().get("2026-03-01").getMissingList().size());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-02").getTime(), day.getAbsoluteTimeStampMilis());
    }
}
