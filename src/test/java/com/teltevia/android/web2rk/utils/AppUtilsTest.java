/*
 * Both tests read the app's real resources through Robolectric's application context. The first
 * feeds the screens array of the screens.json asset to AppUtils.getConsentScreens in its two
 * modes. The second checks the period strings from AppUtils against Calendar arithmetic and fixed
 * inputs.
 */
package com.teltevia.android.web2rk.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.survey.SurveyUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The consent screens as forms (reconsent) and the bounds of the dashboard's periods.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void consentScreensBecomeConsentQuestionsAndOneReview() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONArray screens = new JSONObject(SurveyUtils.loadJSONFromAsset(context, "screens.json"))
                .getJSONObject("data").getJSONArray("screens");
        // With "Consent" each screen becomes one question, so the two counts must match.
        JSONArray questions = AppUtils.getConsentScreens(screens, "Consent").getJSONArray("questions");
        assertEquals(screens.length(), questions.length());
        assertEquals("consent_screen", questions.getJSONObject(1).getString("display_type"));
        assertEquals("Data gathering", questions.getJSONObject(1).getString("title"));
        // a missing long text falls back to the short one
        assertEquals("You can leave the study at any time.", questions.getJSONObject(3).getString("long_description"));
        // The "review" mode returns one consent_review object, not a list of questions, and its
        // options hold an entry per screen.
        JSONObject review = AppUtils.getConsentScreens(screens, "review");
        assertEquals("consent_review", review.getString("display_type"));
        assertEquals(screens.length(), review.getJSONArray("options").length());
    }

    @Test
    public void periodBoundsGoBackWholePeriods() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar start = Calendar.getInstance();
        // Offset -1 asks for the previous week: its start must be a Monday, and its end six days
        // later at 23:59:59, before the current week's start.
        start.setTime(format.parse(AppUtils.getStartDate("week", -1, format)));
        Calendar end = Calendar.getInstance();
        end.setTime(format.parse(AppUtils.getEndDate("week", -1, format)));
        assertEquals(Calendar.MONDAY, start.get(Calendar.DAY_OF_WEEK));
        start.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals(format.format(start.getTime()).substring(0, 10) + " 23:59:59", format.format(end.getTime()));
        org.junit.Assert.assertTrue(end.getTime().before(format.parse(AppUtils.getStartDate("week", 0, format))));
        // A month's start keeps the yyyy-MM- prefix (characters 0 to 8) and falls on day 01 at
        // midnight.
        assertEquals(AppUtils.getStartDate("month", 0, format).substring(0, 8) + "01 00:00:00", AppUtils.getStartDate("month", 0, format));

        Context context = RuntimeEnvironment.getApplication();
        // Going back from the first day of a month lands on the previous month's last day, here a
        // 28-day February.
        String older = AppUtils.subtractDate(context, "2026-03-01", "");
        assertEquals("2026-02-28", older.substring(0, 10));
        assertEquals("2026-02-01", AppUtils.getStartDateofMonth(context, older).substring(0, 10));
        // The month comes back as Calendar's zero-based constant, so March is 2.
        assertEquals(Calendar.MARCH, AppUtils.getDate(context, "2026-03-05", "month"));
        // getJoinedDate must parse its input with the pattern held in the startdateformat string
        // resource.
        assertEquals(new SimpleDateFormat(context.getString(R.string.startdateformat), Locale.US).parse("03-05-2026"),
                AppUtils.getJoinedDate(context, "03-05-2026"));
    }
}
