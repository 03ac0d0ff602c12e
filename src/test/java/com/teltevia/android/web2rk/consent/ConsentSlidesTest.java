/*
 * Launches ConsentControllerActivity and takes the intent it starts for result. ConsentActivity is
 * built from that same intent, so the slides' result can later be handed back to the controller
 * with receiveResult. The pager is reached through the static ResearchKitBrain.getPager(). page()
 * finds the visible slide by matching resumed fragments against the adapter's item at the current
 * position. Tests move through the slides with the next button, confirm the dialog, and check
 * where the controller routes an agree, disagree or cancel result.
 */
package com.teltevia.android.web2rk.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.Consent.ConsentActivity;
import com.teltevia.android.researchdroid.Consent.ResearchKitBrain;
import com.teltevia.android.web2rk.MainActivity;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.survey.SurveyUtils;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * ConsentControllerActivity runs the slides of assets/screens.json in ConsentActivity and routes
 * their result.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentSlidesTest {

    ConsentControllerActivity controller;
    ShadowActivity.IntentForResult slidesStart;
    ConsentActivity slides;

    @Before
    public void startConsent() {
        controller = Robolectric.buildActivity(ConsentControllerActivity.class).setup().get();
        // getNextStartedActivityForResult removes that record, so it can be read only once; it is
        // kept in slidesStart for building the slides and for receiveResult.
        slidesStart = shadowOf(controller).getNextStartedActivityForResult();
        assertEquals(ConsentActivity.class.getName(), slidesStart.intent.getComponent().getClassName());
        slides = Robolectric.buildActivity(ConsentActivity.class, slidesStart.intent).setup().get();
        idle();
    }

    /**
     * Runs everything posted to the main looper, such as page changes and fragment transactions,
     * before the next check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View page() {
        // Several fragments can be resumed at once. Each one is therefore compared by identity
        // with the adapter's item at the current position, not judged by its state alone.
        int current = ResearchKitBrain.getPager().getCurrentItem();
        for (Fragment f : slides.getSupportFragmentManager().getFragments()) {
            if (f.isResumed() && f.getView() != null && ResearchKitBrain.getPager().getAdapter() != null
                    && f == ((androidx.fragment.app.FragmentPagerAdapter) ResearchKitBrain.getPager().getAdapter()).getItem(current)) {
                return f.getView();
            }
        }
        // A missing page fails the test here with a clear message instead of a null view further
        // on.
        throw new AssertionError("no page shown");
    }

    private void toLastSlide() {
        int count = ResearchKitBrain.getPager().getAdapter().getCount();
        // Starting at 1 clicks next count - 1 times, for example four clicks for five slides,
        // ending on index count - 1.
        for (int i = 1; i < count; i++) {
            slides.findViewById(R.id.consent_next).performClick();
            idle();
        }
        assertEquals(count - 1, ResearchKitBrain.getPager().getCurrentItem());
    }

    private Intent answerDialog() {
        // Agree and disagree both ask for confirmation in an AlertDialog. The latest dialog is the
        // one just opened, and its positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming must finish the slides with a result intent, which is returned so the test
        // can hand it to the controller.
        assertTrue(slides.isFinishing());
        return shadowOf(slides).getResultIntent();
    }

    @Test
    public void pagesThroughSlidesAndLearnMoreThenAgreeOpensConfirmation() {
        // four screens of screens.json and the review
        assertEquals(5, ResearchKitBrain.getPager().getAdapter().getCount());
        Context context = controller;
        // The consent data the controller stored must equal the raw text of the screens.json
        // asset.
        assertEquals(SurveyUtils.loadJSONFromAsset(context, "screens.json"),
                new SharedPrefMemory(context, Context.MODE_PRIVATE, false).getConsentData());

        View first = page();
        // Opening learn-more shows the slide's long text and hides both the top panel and the
        // bottom bar; its back button hides the text and shows the bottom bar again.
        first.findViewById(R.id.link_view).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.relativelearmmore).getVisibility());
        assertEquals(View.GONE, slides.findViewById(R.id.topPanel).getVisibility());
        assertEquals(View.GONE, slides.findViewById(R.id.bottom).getVisibility());
        first.findViewById(R.id.learn_moreBack).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.relativelearmmore).getVisibility());
        assertEquals(View.VISIBLE, slides.findViewById(R.id.bottom).getVisibility());

        toLastSlide();
        assertEquals(View.GONE, slides.findViewById(R.id.consent_next).getVisibility());
        // the withdrawal screen has no long text: no learn-more link (not the previous screen's)
        ResearchKitBrain.getPager().setCurrentItem(3);
        idle();
        assertEquals(View.GONE, page().findViewById(R.id.link_view).getVisibility());
        // Index 4 is the review slide, where the agree and disagree buttons act.
        ResearchKitBrain.getPager().setCurrentItem(4);
        idle();

        slides.findViewById(R.id.consent_agree).performClick();
        Intent result = answerDialog();
        assertEquals(Activity.RESULT_OK, shadowOf(slides).getResultCode());

        // Results are not passed between activities the test builds itself, so the controller is
        // given RESULT_OK and the slides' result intent directly.
        shadowOf(controller).receiveResult(slidesStart.intent, Activity.RESULT_OK, result);
        assertEquals(ConsentConfirmationActivity.class.getName(),
                shadowOf(controller).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeAndCancelReturnToStart() {
        toLastSlide();
        slides.findViewById(R.id.consent_disagree).performClick();
        Intent result = answerDialog();
        assertEquals("CONSENT_DISAGREE", result.getStringExtra("status"));
        shadowOf(controller).receiveResult(slidesStart.intent, Activity.RESULT_CANCELED, result);
        Intent main = shadowOf(controller).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Together these two flags replace the whole task, so going back from MainActivity does
        // not return to the consent screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());

        // Cancel on the slides also leads back to the start
        ConsentActivity second = Robolectric.buildActivity(ConsentActivity.class, slidesStart.intent).setup().get();
        // The first slides activity has already finished, so a second one is built from the same
        // start intent.
        idle();
        second.findViewById(R.id.consent_cancel).performClick();
        assertTrue(second.isFinishing());
        Intent cancel = shadowOf(second).getResultIntent();
        assertEquals("CONSENT_CANCEL", cancel.getStringExtra("status"));
        // Cancel returns RESULT_CANCELED just like disagree; only the status extra differs, and
        // both routes lead to MainActivity.
        shadowOf(controller).receiveResult(slidesStart.intent, Activity.RESULT_CANCELED, cancel);
        assertEquals(MainActivity.class.getName(), shadowOf(controller).getNextStartedActivity().getComponent().getClassName());
    }
}
