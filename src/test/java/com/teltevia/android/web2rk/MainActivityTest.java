/*
 * Checks where MainActivity sends the user on launch. On a fresh install it starts JoinNowActivity
 * and finishes itself. The join screen shows its join button, hides the ineligible layout and
 * shows the app name as its title. Clicking join starts SurveyControllerActivity for the
 * "pre_screen" survey. The second test writes a flow checkpoint through SharedPrefMemory before
 * each launch. Checkpoint 2 opens the "demographic" survey. Checkpoint 3, with firstTIMERUN set,
 * first starts PasscodeMainActivity for a result, and an OK result then leads to
 * DashboardControllerActivity.
 */
package com.teltevia.android.web2rk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teltevia.android.researchdroid.passcode.PasscodeMainActivity;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.join.JoinNowActivity;
import com.teltevia.android.web2rk.survey.SurveyControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void freshInstallOpensTheJoinScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(JoinNowActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity only routes; it finishes right after starting the next screen.
        assertTrue(main.isFinishing());

        JoinNowActivity join = Robolectric.buildActivity(JoinNowActivity.class, next).setup().get();
        // Runs work the join screen posted while starting, so the visibility checks see its
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, join.findViewById(R.id.IdJoinNow).getVisibility());
        assertEquals(View.GONE, join.findViewById(R.id.Layout_ineligible).getVisibility());
        assertEquals(join.getString(R.string.web2rk_name), ((TextView) join.findViewById(R.id.IdTitle)).getText().toString());

        // The started intent is read from the join activity's shadow, because the click starts it
        // from there.
        join.findViewById(R.id.IdJoinNow).performClick();
        Intent preScreen = shadowOf(join).getNextStartedActivity();
        assertEquals(SurveyControllerActivity.class.getName(), preScreen.getComponent().getClassName());
        assertEquals("pre_screen", preScreen.getStringExtra("survey_type"));
    }

    @Test
    public void routesOnTheCheckpointAfterTheAppLock() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        com.teltevia.android.web2rk.utils.SharedPrefMemory spm =
                new com.teltevia.android.web2rk.utils.SharedPrefMemory(context, 0, true);
        spm.setFlowCheckpoint(2);
        // Commits before building MainActivity, so the activity sees checkpoint 2 when it reads
        // the preferences.
        spm.commit();
        Intent demographic = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(SurveyControllerActivity.class.getName(), demographic.getComponent().getClassName());
        assertEquals("demographic", demographic.getStringExtra("survey_type"));

        spm.setFlowCheckpoint(3);
        spm.commit();
        // Sets firstTIMERUN in the Web2RK_Shared_Pref file next to checkpoint 3; with both in
        // place, launch goes through the app lock.
        context.getSharedPreferences("Web2RK_Shared_Pref", 0).edit().putBoolean("firstTIMERUN", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The lock is started for a result, so it is read from the for-result queue, not from the
        // plain started-activity queue.
        Intent lock = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PasscodeMainActivity.class.getName(), lock.getComponent().getClassName());
        // Feeds RESULT_OK back as if the lock had been passed, which makes MainActivity start the
        // dashboard.
        shadowOf(main).receiveResult(lock, android.app.Activity.RESULT_OK, new Intent());
        assertEquals(DashboardControllerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
