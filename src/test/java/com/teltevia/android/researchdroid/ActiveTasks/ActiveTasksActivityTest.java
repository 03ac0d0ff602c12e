/*
 * Robolectric tests that run each kind of active task inside ActiveTasksActivity, one scripted
 * step list per test. A test starts the activity with start, then moves the paused main looper on
 * with idle, or sends the touches, drags, clicks and sensor readings the task expects. result then
 * checks that the activity ended with RESULT_OK and parses its JSON. The controller field holds
 * the current activity's lifecycle, so tests can pause, resume, save or rebuild it. Where a task
 * uses the wall clock or a real timer, the test also sleeps the thread. Two nested shadows stand
 * in for the native audio write and the GIF loader.
 */
package com.teltevia.android.researchdroid.ActiveTasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.os.Bundle;
import android.media.AudioTrack;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.ActiveTasks.PegTest.PegTestFragment;
import com.teltevia.android.researchdroid.ActiveTasks.SpatialMemory.GridViewItem;
import com.teltevia.android.researchdroid.ActiveTasks.TimedWalk.TimedWalkFragment;
import com.teltevia.android.researchdroid.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each task runs in ActiveTasksActivity started with the "taskJSON" extra, as the dashboard starts
 * it, is driven with the taps, drags or sensor events it waits for, and hands its result back
 * through the activity's "result" extra.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveTasksActivityTest {

    /**
     * Set by each call to start; tests that pause, resume, save state or rebuild the activity go
     * through it, and one test replaces it with a rebuilt controller.
     */
    private ActivityController<ActiveTasksActivity> controller;

    /** Robolectric keeps a paused choreographer for the tests that follow: undone after each. */
    @After
    public void tearDown() {
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Each argument is one step's JSON object, joined with commas into the screens array:
     * start("{a}", "{b}") gives {"screens":[{a},{b}]}. setup takes the activity through create,
     * start and resume. The idle(0) then runs whatever those callbacks posted, so the first screen
     * is in place when this returns.
     */
    private ActiveTasksActivity start(String... steps) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveTasksActivity.class)
                .putExtra("taskJSON", "{\"screens\":[" + String.join(",", steps) + "]}");
        controller = Robolectric.buildActivity(ActiveTasksActivity.class, intent).setup();
        ActiveTasksActivity activity = controller.get();
        idle(0);
        return activity;
    }

    /**
     * Moves the paused main looper's clock on by millis and runs every task due in that window.
     * idle(0) runs only what is already due, and a timer posted for later stays queued until
     * enough time is idled.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The result the activity handed back: RESULT_OK and the JSON of every step's result. */
    private static JSONObject result(Activity activity) throws Exception {
        // These two checks make a test fail at this point if the task was cancelled or has not
        // finished yet, rather than later on a missing or malformed extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    /**
     * The shadow of the application's SensorManager, through which tests register fake sensors and
     * push readings to whatever listeners the task has registered.
     */
    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * Tests call this before start, so the sensor is already registered when the task's screen
     * looks for it.
     */
    private static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors().addSensor(sensor);
        return sensor;
    }

    /**
     * Delivers one reading to every listener registered on the shadow manager. timestampNs is in
     * nanoseconds and is independent of the looper clock; values are the sensor's axes in order,
     * for example x, y, z for the accelerometer.
     */
    private static void send(Sensor sensor, long timestampNs, float... values) {
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setTimestamp(timestampNs).build());
    }

    /**
     * Dispatched straight to the view, so x and y are in that view's own coordinates. The event's
     * down time is 0 and its event time is the current uptime.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * The activity shows each step as a fragment in R.id.container, so this returns the step
     * currently on screen.
     */
    private static Fragment task(ActiveTasksActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The starting screen has no form buttons and moves on through its start button. Instruction
     * screens show the form, and the last of the three shows submit with "Step 3 of 3".
     * Instruction steps record nothing, so the submitted result is an empty object.
     */
    @Test
    public void instructionScreens_advanceByStartButtonAndNextThenSubmit() throws Exception {
        ActiveTasksActivity activity = start(
                "{\"screenType\":\"at_starting_inst\",\"title\":\"Ready\"}",
                "{\"screenType\":\"at_instruction\",\"title\":\"Read this\",\"description\":\"Body\"}",
                "{\"screenType\":\"at_instruction\",\"title\":\"Last\"}");
        assertEquals(View.GONE, activity.findViewById(R.id.buttonform).getVisibility());
        activity.findViewById(R.id.start_button).performClick();
        idle(0);
        assertEquals("Read this", ((TextView) activity.findViewById(R.id.instruction_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonform).getVisibility());
        activity.findViewById(R.id.form_next).performClick();
        idle(0);
        assertEquals("Step 3 of 3", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.form_submit).getVisibility());
        activity.findViewById(R.id.form_submit).performClick();
        assertEquals(0, result(activity).length());
    }

    /**
     * Cancelling goes through a confirmation dialog. Only its positive button ends the activity,
     * and it ends with RESULT_CANCELED plus a status extra instead of a result.
     */
    @Test
    public void cancel_endsWithStatusUnsuccess() {
        ActiveTasksActivity activity = start("{\"screenType\":\"at_instruction\",\"title\":\"a\"}",
                "{\"screenType\":\"at_instruction\",\"title\":\"b\"}");
        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("STATUS_UNSUCCESS", shadowOf(activity).getResultIntent().getStringExtra("status"));
    }

    /**
     * Back on step one has no earlier step to return to, so it ends the activity as cancelled,
     * without a dialog.
     */
    @Test
    public void back_onTheFirstStepEndsCancelled() {
        ActiveTasksActivity activity = start("{\"screenType\":\"at_instruction\",\"title\":\"a\"}",
                "{\"screenType\":\"at_instruction\",\"title\":\"b\"}");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Taps on both buttons add to one count: 3 + 2 = 5. A duration of 2 ends the task inside the
     * 3000 ms idled, and the result is stored under the step's id.
     */
    @Test
    public void fingerTapping_countsTapsUntilTheTimeRunsOut() throws Exception {
        ActiveTasksActivity activity = start("{\"screenType\":\"finger_tapping\",\"id\":\"tap\",\"duration\":2}");
        for (int i = 0; i < 3; i++) activity.findViewById(R.id.push_button1).performClick();
        for (int i = 0; i < 2; i++) activity.findViewById(R.id.push_button2).performClick();
        idle(3000);
        JSONObject tap = result(activity).getJSONObject("tap");
        assertEquals("int", tap.getString("type"));
        assertEquals(5, tap.getInt("value"));
    }

    /**
     * Skip moves on to the next step without storing anything under the skipped step's id, so only
     * the later instruction step is submitted.
     */
    @Test
    public void fingerTapping_skipMovesOnStoringNothing() throws Exception {
        ActiveTasksActivity activity = start("{\"screenType\":\"finger_tapping\",\"id\":\"tap\"}",
                "{\"screenType\":\"at_instruction\",\"title\":\"after\"}");
        activity.findViewById(R.id.skip).performClick();
        idle(0);
        activity.findViewById(R.id.form_submit).performClick();
        assertFalse(result(activity).has("tap"));
    }

    /**
     * Each round reads the word's current text colour and taps the button for that colour, so all
     * three answers are correct. The 600 ms idle lets the next word appear before it is read.
     */
    @Test
    public void stroop_scoresTheInkColourLetter() throws Exception {
        ActiveTasksActivity activity = start("{\"screenType\":\"stroop_test\",\"id\":\"stroop\",\"count\":3}");
        for (int i = 0; i < 3; i++) {
            int ink = ((TextView) activity.findViewById(R.id.tvStroopColor)).getCurrentTextColor();
            int button = ink == Color.RED ? R.id.btnStroopRed : ink == Color.GREEN ? R.id.btnStroopGreen
                    : ink == Color.BLUE ? R.id.btnStroopBlue : R.id.btnStroopYellow;
            activity.findViewById(button).performClick();
            idle(600);
        }
        assertEquals(3, result(activity).getJSONObject("stroop").getJSONObject("value").getInt("score"));
    }

    /**
     * With initial_span 2, two cells should flash before tapping opens. Each loop pass sleeps 100
     * ms of real time and idles 100 ms of looper time, for up to 15 s, and records each
     * highlighted position the first time it is seen.
     */
    @Test
    public void spatialMemory_tappingTheFlashedCellsInOrderScores() throws Exception {
        ActiveTasksActivity activity = start("{\"screenType\":\"spatial_memory\",\"id\":\"spatial\",\"max_try\":1,\"initial_span\":2}");
        GridView grid = activity.findViewById(R.id.grid_view);
        List<Integer> flashed = new ArrayList<>();
        // The cells light up on a real timer; the main looper is run alongside until tapping opens.
        for (int i = 0; i < 150 && activity.findViewById(R.id.score1_layout).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            idle(100);
            for (int p = 0; p < grid.getAdapter().getCount(); p++) {
                if (((GridViewItem) grid.getAdapter().getItem(p)).isHighlighted() && !flashed.contains(p)) flashed.add(p);
            }
        }
        // Exactly two distinct cells must have been seen lit. They are tapped in the order they
        // were first seen, which the test takes as the flash order.
        assertEquals(2, flashed.size());
        for (int p : flashed) grid.performItemClick(null, p, p);
        // The 2500 ms idle lets the round end before the next-game button is tapped. The test
        // expects a score of 25 for one correct span-2 round with max_try 1.
        idle(2500);
        activity.findViewById(R.id.nextGame).performClick();
        JSONObject value = result(activity).getJSONObject("spatial").getJSONObject("value");
        assertEquals(25, value.getInt("score"));
        assertEquals(2, value.getInt("no_of_flowers"));
    }

    @Test
    public void trail_dragThroughAllDotsReportsNoErrors() throws Exception {
        // The dot view is taken to be the last child of main_layout. Its private coordinate lists
        // give the exact centre of each dot, so the gesture passes through every dot in list
        // order.
        ActiveTasksActivity activity = start("{\"screenType\":\"trail_test\",\"id\":\"trail\",\"pattern\":\"sequential\"}");
        ViewGroup main = activity.findViewById(R.id.main_layout);
        View dots = main.getChildAt(main.getChildCount() - 1);
        List<Float> xs = field(dots, "xCoordinates");
        List<Float> ys = field(dots, "yCoordinates");
        touch(dots, MotionEvent.ACTION_DOWN, xs.get(0), ys.get(0));
        for (int i = 1; i < xs.size(); i++) touch(dots, MotionEvent.ACTION_MOVE, xs.get(i), ys.get(i));
        // The finger lifts on index 12, the thirteenth dot, which the moves above reach last when
        // the lists hold thirteen dots.
        touch(dots, MotionEvent.ACTION_UP, xs.get(12), ys.get(12));
        JSONObject value = result(activity).getJSONObject("trail").getJSONObject("value");
        assertEquals(0, value.getInt("errors"));
        assertTrue(value.has("timeTaken"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /**
     * Builds events carrying only an action and calls onDrag directly, so no real drag gesture or
     * system drag framework is involved, and every event names the same target view.
     */
    private static void drag(PegTestFragment peg, View target, int... actions) {
        for (int action : actions) peg.onDrag(target, DragEventBuilder.newBuilder().setAction(action).build());
    }

    @Test
    public void peg_fourPhasesOfDropsReportEachHand() throws Exception {
        ActiveTasksActivity activity = start("{\"screenType\":\"peg_test\",\"id\":\"peg\",\"titleText\":\"Pegs\",\"no_of_pegs\":1}");
        PegTestFragment peg = (PegTestFragment) task(activity);
        View target = activity.findViewById(R.id.draggable_layout);
        // One pass per hand phase. Each pass needs one drop on the board, since no_of_pegs is 1.
        for (int phase = 0; phase < 4; phase++) {
            // from the second phase on, the peg is first released off the board: a miss, not a sample
            if (phase > 0) drag(peg, target, DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENDED);
            drag(peg, target, DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED);
            // the task times drags on the wall clock
            Thread.sleep(300);
        }
        // The result value is an array whose first entry maps each hand to an array of sample
        // objects.
        JSONObject hands = result(activity).getJSONObject("peg").getJSONArray("value").getJSONObject(0);
        for (String hand : new String[]{"inDominant", "outDominant", "inNonDominant", "outNonDominant"}) {
            JSONObject samples = hands.getJSONArray(hand).getJSONObject(0);
            // Exactly one sample per hand: the release off the board before each later phase must
            // not add one.
            assertEquals(hand, 1, samples.length());
            // each phase is timed from its own first drag, not from the previous phase's
            assertTrue(hand, samples.getJSONObject("sample1").getDouble("time") < 0.3);
        }
    }

    /** Robolectric leaves a static-mode track's short writes to a missing native; this one takes them. */
    @Implements(AudioTrack.class)
    public static class ShadowStaticAudioTrack extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Reporting every short as written lets the tone playback go on as if the whole buffer
            // reached the track.
            return size;
        }
    }

    /** Stands in for the GIF decoder's native library, which a JVM test can't load: plain images show. */
    @Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
    public static class ShadowGifViewUtils {
        @Implementation
        protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
            return false;
        }
    }

    /**
     * Ten taps alternating right and left, each followed by 600 ms for the next tone. Ten samples
     * come back as a JSON string, numbered from "Sample 1", which plays at 250 Hz.
     */
    @Test
    @Config(shadows = ShadowStaticAudioTrack.class)
    public void toneAudiometry_tenEarTapsEndTheTest() throws Exception {
        ActiveTasksActivity activity = start("{\"screenType\":\"tone_audiometry\",\"id\":\"tone\",\"tone_duration\":1}");
        for (int i = 0; i < 10; i++) {
            activity.findViewById(i % 2 == 0 ? R.id.right_ear_button : R.id.left_ear_button).performClick();
            idle(600);
        }
        JSONObject samples = new JSONObject(result(activity).getJSONObject("tone").getString("value"));
        assertEquals(10, samples.length());
        assertEquals(250, samples.getJSONObject("Sample 1").getInt("frequency"));
    }

    @Test
    @Config(shadows = ShadowStaticAudioTrack.class)
    public void toneAudiometry_eachAnswerRecordsTheGainPlayingThen() throws Exception {
        // With a 10 s tone, the answers fall before any tone times out. The asserted gains fit
        // whole-second steps of 0.002: two steps by the first answer at 2.5 s (0.004), none by the
        // second answer 600 ms into the next tone (0).
        ActiveTasksActivity activity = start("{\"screenType\":\"tone_audiometry\",\"id\":\"tone\",\"tone_duration\":10}");
        // the gain starts at 0 and rises by 0.002 a second
        idle(2500);
        for (int i = 0; i < 10; i++) {
            activity.findViewById(R.id.right_ear_button).performClick();
            idle(600);
        }
        JSONObject samples = new JSONObject(result(activity).getJSONObject("tone").getString("value"));
        assertEquals(0.004, samples.getJSONObject("Sample 1").getDouble("amplitude"), 1e-6);
        assertEquals(0, samples.getJSONObject("Sample 2").getDouble("amplitude"), 1e-6);
    }

    @Test
    @Config(shadows = ShadowStaticAudioTrack.class)
    public void toneAudiometry_eachFrequencyPlaysToBothEarsWhateverButtonIsTapped() throws Exception {
        // Only the right button is tapped, and the loop stops early if the activity finishes. Ten
        // samples still result, with channelSelected "1" on each. Sample 2 is 250 Hz on channel 0
        // after Sample 1's 250 Hz, so each frequency plays to both ears, and Sample 10 is 4000 Hz
        // on channel 0.
        ActiveTasksActivity activity = start("{\"screenType\":\"tone_audiometry\",\"id\":\"tone\",\"tone_duration\":1}");
        activity.findViewById(R.id.right_ear_button).performClick();
        for (int i = 1; i < 10 && !activity.isFinishing(); i++) {
            idle(600);
            activity.findViewById(R.id.right_ear_button).performClick();
        }
        JSONObject samples = new JSONObject(result(activity).getJSONObject("tone").getString("value"));
        assertEquals(10, samples.length());
        JSONObject second = samples.getJSONObject("Sample 2");
        assertEquals(250, second.getInt("frequency"));
        assertEquals(0, second.getInt("channel"));
        // every tone answered, none left unheard by its timer; the tenth answer is the 4000 Hz left tone
        for (int i = 1; i <= 10; i++) assertEquals("1", samples.getJSONObject("Sample " + i).getString("channelSelected"));
        assertEquals(4000, samples.getJSONObject("Sample 10").getInt("frequency"));
        assertEquals(0, samples.getJSONObject("Sample 10").getInt("channel"));
    }

    @Test
    public void pacedVisual_correctSumCounts() throws Exception {
        // series_length 1 gives one pair of digits shown a second apart. The answer is their sum,
        // and button ids are named "button" plus one less than the sum: digits 3 and 4 sum to 7,
        // so button6 is tapped. The id is looked up by name at run time.
        ActiveTasksActivity activity = start("{\"screenType\":\"pvst_test\",\"id\":\"pvst\",\"series_length\":1,\"stimulus_duration\":1}");
        TextView digit = activity.findViewById(R.id.random_number);
        int first = Integer.parseInt(digit.getText().toString());
        idle(1000);
        int sum = first + Integer.parseInt(digit.getText().toString());
        activity.findViewById(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("button" + (sum - 1), "id", activity.getPackageName())).performClick();
        idle(1500);
        assertEquals(1, result(activity).getJSONObject("pvst").getJSONObject("value").getInt("correct_answers"));
    }

    @Test
    public void pacedVisual_pauseAndResumeStillReportsOnce() {
        ActiveTasksActivity activity = start("{\"screenType\":\"pvst_test\",\"id\":\"pvst\",\"series_length\":1,\"stimulus_duration\":1}",
                "{\"screenType\":\"at_instruction\",\"title\":\"after\"}");
        idle(500);
        controller.pause().resume();
        idle(5000);
        assertFalse(activity.isFinishing());
        assertTrue(task(activity) instanceof ATInstructionFragment);
    }

    @Test
    public void towerOfHanoi_movingTheDiscToAnotherRodWins() throws Exception {
        // One disc, so a single move to another rod solves the puzzle. The canvas view is the
        // frame's first child, and the touch goes down at (100, 50) and up at (100, 400) in its
        // own pixels. Solved and move count come back as strings.
        ActiveTasksActivity activity = start("{\"screenType\":\"tower_of_hanoi\",\"id\":\"hanoi\",\"number_of_discs\":1}");
        View canvas = ((ViewGroup) activity.findViewById(R.id.hanoi_tower_canvas)).getChildAt(0);
        touch(canvas, MotionEvent.ACTION_DOWN, 100, 50);
        touch(canvas, MotionEvent.ACTION_UP, 100, 400);
        JSONObject value = result(activity).getJSONObject("hanoi").getJSONObject("value");
        assertEquals("true", value.getString("isSolved"));
        assertEquals("1", value.getString("no_of_moves"));
    }

    @Test
    public void reactionTime_eachShakeAfterTheStimulusIsItsOwnSample() throws Exception {
        // After 600 ms the stimulus view is visible. The first reading, x = 15, answers it. The
        // second stimulus comes a second later and the x = -12.5 reading answers that. Each answer
        // is its own sample, and the sample's userAcceleration x equals the raw x sent.
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        ActiveTasksActivity activity = start("{\"screenType\":\"reaction_test\",\"id\":\"reaction\",\"stimulus_interval\":1,\"reaction_attempts\":2}");
        idle(600);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView).getVisibility());
        send(accelerometer, 1, 15f, 0f, 9.8f);
        // the second stimulus comes a second later
        idle(1000);
        send(accelerometer, 2, -12.5f, 0f, 9.8f);
        idle(2000);
        JSONObject samples = result(activity).getJSONObject("reaction").getJSONArray("value").getJSONObject(0);
        assertEquals(15.0, samples.getJSONArray("sample1").getJSONObject(0).getJSONObject("userAcceleration").getDouble("x"), 0.001);
        assertEquals(-12.5, samples.getJSONArray("sample2").getJSONObject(0).getJSONObject("userAcceleration").getDouble("x"), 0.001);
    }

    @Test
    public void fitness_walkCountsStepsThenRest() throws Exception {
        // Each of the four steps is three readings 0.3 s apart on the sensor clock: z at rest
        // (9.8), then a peak (15), then a dip (5), so t ends at 3.6e9 ns. All twelve readings
        // arrive before any looper time passes, so they fall in the 1 s walk. The 2500 ms idle
        // then passes the walk and the 1 s rest.
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        ActiveTasksActivity activity = start("{\"screenType\":\"fitness_test\",\"id\":\"fitness\",\"walk_duration\":1,\"rest_duration\":1}");
        long t = 0;
        for (int step = 0; step < 4; step++) {
            send(accelerometer, t += 300000000L, 0f, 0f, 9.8f);
            send(accelerometer, t += 300000000L, 0f, 0f, 15f);
            send(accelerometer, t += 300000000L, 0f, 0f, 5f);
        }
        idle(2500);
        String value = result(activity).getJSONObject("fitness").getString("value");
        assertTrue(value, value.contains("\"numberOfSteps\":4"));
        assertTrue(value, value.endsWith(",{\"rest\":0}"));
    }

    @Test
    public void timedWalk_threeDoneTapsGiveThreeLegs() throws Exception {
        // Each tap on done closes one leg: two trials and the turn around. Each leg records its
        // duration, and the third tap ends the task.
        ActiveTasksActivity activity = start("{\"screenType\":\"timed_walk\",\"id\":\"walk\"}");
        for (int i = 0; i < 3; i++) activity.findViewById(R.id.walk_done).performClick();
        JSONObject value = result(activity).getJSONObject("walk").getJSONObject("value");
        for (String leg : new String[]{"timed.walk.trial1", "timed.walk.trial2", "timed.walk.turn.around"}) {
            assertTrue(leg, value.getJSONObject(leg).has("duration"));
        }
    }

    @Test
    public void timedWalk_aScreenRestoredAfterTheProcessRestartsStillOpens() throws Exception {
        ActiveTasksActivity activity = start("{\"screenType\":\"at_instruction\",\"title\":\"Walk\"}",
                "{\"screenType\":\"timed_walk\",\"id\":\"walk\"}");
        activity.findViewById(R.id.form_next).performClick();
        idle(0);
        assertTrue(task(activity) instanceof TimedWalkFragment);
        Bundle saved = new Bundle();
        controller.pause().stop().saveInstanceState(saved);
        // a new process has none of the speech engine that newInstance stored
        Field engine = TimedWalkFragment.class.getDeclaredField("mTextToSpeech");
        engine.setAccessible(true);
        engine.set(null, null);
        controller = Robolectric.buildActivity(ActiveTasksActivity.class, activity.getIntent()).setup(saved);
        idle(0);
        assertTrue(task(controller.get()) instanceof ATInstructionFragment);
    }

    /**
     * The live reading is either an angle that parses as a float or the reached_limit text.
     */
    private static String reading(Activity activity) {
        return ((TextView) activity.findViewById(R.id.live_reading)).getText().toString();
    }

    @Test
    public void kneeRotation_twoTapsReportTheAngleBetweenAndATapAtTheLimitIsIgnored() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        ActiveTasksActivity activity = start("{\"screenType\":\"knee_rotation\",\"id\":\"knee\"}");
        View page = activity.findViewById(R.id.rotation_layout);
        send(accelerometer, 1, -4.9f, 0f, 8.5f);
        send(magnetometer, 2, 0f, 20f, -40f);
        float extended = Float.parseFloat(reading(activity));
        touch(page, MotionEvent.ACTION_DOWN, 10, 10);
        send(accelerometer, 3, 4.9f, 0f, 8.5f);
        send(magnetometer, 4, 0f, 20f, -40f);
        assertEquals(activity.getString(R.string.reached_limit), reading(activity));
        touch(page, MotionEvent.ACTION_DOWN, 10, 10);
        assertFalse(activity.isFinishing());
        send(accelerometer, 5, -1.7f, 0f, 9.65f);
        send(magnetometer, 6, 0f, 20f, -40f);
        float flexed = Float.parseFloat(reading(activity));
        touch(page, MotionEvent.ACTION_DOWN, 10, 10);
        JSONObject value = result(activity).getJSONObject("knee").getJSONObject("value");
        assertEquals(String.valueOf(extended - flexed), value.getString("extended_angle"));
    }

    @Test
    public void kneeRotation_withoutSensorsEndsCancelled() {
        sensors().setForceListenersToFail(true);
        ActiveTasksActivity activity = start("{\"screenType\":\"knee_rotation\",\"id\":\"knee\"}");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("STATUS_UNSUCCESS", shadowOf(activity).getResultIntent().getStringExtra("status"));
    }

    @Test
    public void shoulderRotation_twoTapsReportTheAngleBetween() throws Exception {
        // Down tilts the device 45° (y = z = 6.9). Up is about 70° (atan(9.2 / 3.4)), with
        // magnitude sqrt(9.2² + 3.4²) ≈ 9.81. The result is the absolute difference of the two
        // readings, compared as text.
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        ActiveTasksActivity activity = start("{\"screenType\":\"shoulder_rotation\",\"id\":\"shoulder\"}");
        View page = activity.findViewById(R.id.rotation_layout);
        send(accelerometer, 1, 0f, 6.9f, 6.9f);
        send(magnetometer, 2, 0f, 20f, -40f);
        float down = Float.parseFloat(reading(activity));
        touch(page, MotionEvent.ACTION_DOWN, 10, 10);
        send(accelerometer, 3, 0f, 9.2f, 3.4f);
        send(magnetometer, 4, 0f, 20f, -40f);
        float up = Float.parseFloat(reading(activity));
        touch(page, MotionEvent.ACTION_DOWN, 10, 10);
        JSONObject value = result(activity).getJSONObject("shoulder").getJSONObject("value");
        assertEquals(String.valueOf(Math.abs(down - up)), value.getString("extended_angle"));
    }

    @Test
    public void gaitBalance_stepTargetsEndTheWalksAndTheResultIsReportedOnce() throws Exception {
        Sensor stepCounter = addSensor(Sensor.TYPE_STEP_COUNTER);
        ActiveTasksActivity activity = start("{\"screenType\":\"gait_balance\",\"id\":\"gait\",\"no_of_steps\":2,\"rest_time\":1}",
                "{\"screenType\":\"at_instruction\",\"title\":\"after\"}");
        for (int total = 1; total <= 6; total++) send(stepCounter, total, total);
        idle(20000);
        // The step targets ended both walks early; their timers must not end a later phase again.
        assertFalse(activity.isFinishing());
        assertTrue(task(activity) instanceof ATInstructionFragment);
        activity.findViewById(R.id.form_submit).performClick();
        String value = result(activity).getJSONObject("gait").getString("value");
        assertTrue(value, value.contains("\"Outbound Walking\":[{\"numberOfSteps\":2}]"));
        assertTrue(value, value.contains("\"Return Walking\":[{\"numberOfSteps\":2}]"));
    }

    @Test
    public void sustainedPhonation_recordsToAFile() throws Exception {
        ActiveTasksActivity activity = start("{\"screenType\":\"sustained_phonation\",\"id\":\"voice\",\"sustained_duration\":1}");
        idle(1500);
        JSONObject voice = result(activity).getJSONObject("voice");
        assertEquals("file", voice.getString("type"));
        assertTrue(voice.getString("value"), voice.getString("value").matches(".*/SustainedPhonationDir/audio_clip\\d+\\.3gp"));
    }

    @Test
    @Config(instrumentedPackages = "pl.droidsonroids.gif", shadows = ShadowGifViewUtils.class)
    public void workOut_thirteenExercisesCompleteUnderTheStepId() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActiveTasksActivity activity = start("{\"screenType\":\"work_out\",\"id\":\"workout\"}");
        // 13 exercises of 30 s, each after a 10 s rest.
        idle(13 * 40000 + 1000);
        assertEquals("completed", result(activity).getJSONObject("workout").getString("value"));
    }

    @Test
    @Config(instrumentedPackages = "pl.droidsonroids.gif", shadows = ShadowGifViewUtils.class)
    public void workOut_pauseAndResumeSkipsNoExercise() throws Exception {
        // Every data source gets default media info here, as in the test above.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The progress bar animates all along; frames must not move the clock on by themselves,
        // and the clock goes on second by second so each one-second tick runs.
        ShadowChoreographer.setPaused(true);
        ActiveTasksActivity activity = start("{\"screenType\":\"work_out\",\"id\":\"workout\"}");
        // 25 one-second steps take the workout 25 s in, partway through its first exercise, before
        // the pause and resume.
        for (int s = 0; s < 25; s++) idle(1000);
        controller.pause().resume();
        // 13 rounds of 40 s end past 520 s; one skipped would end before 490 s.
        for (int s = 0; s < 470; s++) idle(1000);
        // 25 + 470 = 495 s, past the 490 s by which a run with one exercise skipped would have
        // ended.
        assertFalse(activity.isFinishing());
        // 60 more seconds take the clock to 555 s, past the 520 s the full thirteen rounds need.
        for (int s = 0; s < 60; s++) idle(1000);
        assertEquals("completed", result(activity).getJSONObject("workout").getString("value"));
    }
}
