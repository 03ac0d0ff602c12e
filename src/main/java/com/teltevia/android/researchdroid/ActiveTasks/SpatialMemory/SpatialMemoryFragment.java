/*
 * Runs a spatial memory round on a grid of flower images: cells light up one at a time in random
 * order, and the participant must tap them back in the same order within a time limit. Settings
 * come from the question JSON in the fragment arguments. onCreateView builds the grid and starts a
 * repeating Timer whose ticks launch HiglightTask, which advances count and calls highLight to
 * light the next cell. After the last cell, onItemClick checks the taps, and the Next button moves
 * to a harder or easier grid until tries run out and the score JSON goes to the
 * ActiveTaskListener. Round state lives in shared fields that startNextLevel resets.
 */
package com.teltevia.android.researchdroid.ActiveTasks.SpatialMemory;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTaskListener;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.R;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Score and tap totals persist across rounds in fields, while per-round fields are reset by
 * startNextLevel; the host activity must implement ActiveTaskListener.
 */
public class SpatialMemoryFragment extends Fragment {
    private String questionId;
    public ActiveTaskListener listener;
    /**
     * Number of cells lit in the first round, from initial_span (default 4); it also selects which
     * level ladder the Next button follows.
     */
    int initialSpan;
    /**
     * Rounds left, from max_try (default 3). It is decremented on every Next press whether the
     * round was won or lost, so it counts total rounds rather than failures.
     */
    int triesRemaining;
    /**
     * Grid layout code passed to setAdapter: 1 or 2 give a 2x2 grid, 3 a 3x3 grid, 4 a 4x4 grid;
     * any other value leaves the grid empty.
     */
    private int gameType;
    private ArrayList<GridViewItem> items;
    private GridViewAdapter adapter;
    private GridView gridView;
    private int position = -1;
    private TextView title, scoreView;
    /**
     * Number of cells in the current grid; random positions are drawn from 0 to maxPosition - 1.
     */
    private int maxPosition;
    /**
     * Taps made this round; tap number n is compared with the n-th lit cell.
     */
    private int clickNumber = 0;
    /**
     * One more than the number of cells lit per round, because highlight steps are counted from 1.
     * For initial_span 4 it is 5 and four cells light up; a round is won when score reaches
     * highLightCount - 1.
     */
    private int highLightCount;
    /**
     * Highlight steps done this round, raised by HiglightTask on each timer tick. When it reaches
     * highLightCount the ticks stop lighting cells until startNextLevel sets it back to 0.
     */
    private int count = 0;
    private int studyStyle = 0;
    /**
     * Grid taps are ignored unless this is true; it is set once the last lit cell has been
     * cleared, and turned off after a wrong tap or a timeout.
     */
    private boolean startClick = false;
    /**
     * Cells in the order they were lit; comparePositions holds the tapped cells in tap order.
     */
    private ArrayList<Integer> listOfPositions = new ArrayList<Integer>();
    private ArrayList<Integer> comparePositions = new ArrayList<Integer>();
    Button nextButton;
    /**
     * score counts correct taps in the current round and is set to -1 on a wrong tap or timeout,
     * which the Next button reads as failure; flowerScore is the weighted total over all rounds
     * and is the value reported.
     */
    int score = 0, flowerNo = 0, flowerScore = 0;
    TextView flower;
    LinearLayout scoreLayout1, scoreLayout2;
    View rootView;
    private CountDownTimer mCountDownTimer;
    /**
     * When true, the round countdown cancels itself on its next tick and its timeout handling is
     * skipped.
     */
    private boolean stopcounter;
    /**
     * Time allowed to tap the sequence, in milliseconds once onCreate converts it.
     */
    private int duration = 0;
    /**
     * Taps checked against the sequence over all rounds, reported as no_of_flowers.
     */
    private int totaltouchedflowers = 0;
    private TimerTask timeTask;
    private Timer timer;
    /**
     * Cell lit most recently; it is cleared before the next one is lit.
     */
    private int pos;
    HiglightTask higlightBackgroundTask = null;
    private Button start;


    // method to generate random numbers
    public static int randInt(int min, int max) {

        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    public SpatialMemoryFragment() {

    }

    /**
     * Stores the raw question JSON string under QuestionItem, where onCreate reads it back.
     */
    public static SpatialMemoryFragment newInstance(String questionItem) {
        SpatialMemoryFragment fragment = new SpatialMemoryFragment();
        Bundle args = new Bundle();
        args.putString("QuestionItem", questionItem);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // A malformed question string is only logged, leaving every setting at its field default.
        String questionItem = getArguments().getString("QuestionItem");
        try {
            JSONObject jsonQuestion = new JSONObject(questionItem);
            this.questionId = jsonQuestion.optString("id");

            triesRemaining = jsonQuestion.optInt("max_try", 3);
            initialSpan = jsonQuestion.optInt("initial_span", 4);
            duration = jsonQuestion.optInt("duration", 25);
            // Seconds to milliseconds; the default 25 becomes 25000.
            duration = duration * 1000;

            // One past the span, e.g. span 3 gives 4, matching the highlight steps that are
            // counted from 1.
            highLightCount = initialSpan;
            highLightCount++;

            // Only spans 2, 3 and 4 pick a grid: span 2 starts on 2x2, spans 3 and 4 on 3x3, and
            // any other span leaves gameType at 0.
            if (initialSpan == 2) {
                gameType = 2;
            } else if (initialSpan == 3) {
                gameType = 3;
            } else if (initialSpan == 4) {
                gameType = 3;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the activity does not implement
        // ActiveTaskListener; a non-Activity context leaves listener null.
        if (context instanceof Activity) {
            this.listener = (ActiveTaskListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_spatial_memory, container, false);
        // locateView must run first: it finds the Next button that setAdapter wires up and starts
        // the highlight timer. setAdapter(gameType) then builds the real grid before the timer's
        // first tick one second later.
        locateView(rootView);
        setAdapter(gameType);
        return rootView;
    }

    private void locateView(View parentView) {
        this.gridView = parentView.findViewById(R.id.grid_view);
        this.title = parentView.findViewById(R.id.test_title);
        this.nextButton = parentView.findViewById(R.id.nextGame);
        this.scoreLayout1 = parentView.findViewById(R.id.score1_layout);
        this.scoreLayout2 = parentView.findViewById(R.id.score2_layout);
        this.flower = parentView.findViewById(R.id.flower_no);
        this.scoreView = (TextView) parentView.findViewById(R.id.score);
        // studyStyle is 0, so this builds an empty grid and mainly starts the repeating highlight
        // timer.
        highlightItems(studyStyle);
    }

    //Level 1 and 2  display 4 boxes, level 3 displays 9 and 16 for level 4

    private void highlightItems(int viewId) {

        setAdapter(viewId);
        launchHighlightWork();
    }

    /**
     * Replaces the item list and adapter for the given layout code and re-registers both click
     * listeners, so each call discards the previous grid's highlight state.
     */
    private void setAdapter(int id) {
        items = new ArrayList<GridViewItem>();
        switch (id) {
            case 1:
                gridView.setNumColumns(2);
                createListImageItems(4);
                maxPosition = 4;
                break;
            case 2:
                gridView.setNumColumns(2);
                createListImageItems(4);
                maxPosition = 4;
                break;
            case 3:
                gridView.setNumColumns(3);
                maxPosition = 9;
                createListImageItems(9);
                break;
            case 4:
                gridView.setNumColumns(4);
                maxPosition = 16;
                createListImageItems(16);
                break;
        }
        adapter = new GridViewAdapter(getActivity(), R.layout.item_grid, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Taps made before the sequence has finished showing, or after a wrong tap, are
                // ignored.
                if (startClick) {

                    clickNumber++;
                    comparePositions.add(position);
                    // Only the first highLightCount - 1 taps are checked; extra taps after a
                    // completed sequence fall outside this and do nothing.
                    if (clickNumber < highLightCount) {
                        // Tap n is matched with the n-th lit cell through index clickNumber - 1.
                        if (comparePositions.get(clickNumber - 1).equals(listOfPositions.get(clickNumber - 1))) {
                            adapter.getItem(position).setCorrectHighLight(true);
                            adapter.notifyDataSetChanged();
                            score++;
                            flower.setText(String.valueOf(score));

                            // Later taps in longer sequences earn more. With highLightCount 5 the
                            // four correct taps earn 5, 10, 15 and 30, so a clean round adds 60; a
                            // clean round totals 10 for 2, 25 for 3, 45 for 4 and 75 for 6.
                            switch (highLightCount) {
                                case 2:
                                    flowerScore = flowerScore + 10;
                                    break;
                                case 3:
                                    if (clickNumber == 1) {
                                        flowerScore = flowerScore + 5;
                                    } else {
                                        flowerScore = flowerScore + 20;
                                    }
                                    break;
                                case 4:
                                    switch (clickNumber) {
                                        case 1:
                                            flowerScore = flowerScore + 5;
                                            break;

                                        case 2:
                                            flowerScore = flowerScore + 10;
                                            break;

                                        case 3:
                                            flowerScore = flowerScore + 30;


                                            break;
                                    }
                                    break;

                                case 5:
                                    switch (clickNumber) {
                                        case 1:
                                            flowerScore = flowerScore + 5;
                                            break;

                                        case 2:
                                            flowerScore = flowerScore + 10;
                                            break;

                                        case 3:
                                            flowerScore = flowerScore + 15;
                                            break;
                                        case 4:
                                            flowerScore = flowerScore + 30;
                                            break;
                                    }

                                    break;

                                case 6:
                                    switch (clickNumber) {
                                        case 1:
                                            flowerScore = flowerScore + 5;
                                            break;

                                        case 2:
                                            flowerScore = flowerScore + 10;
                                            break;

                                        case 3:
                                            flowerScore = flowerScore + 15;
                                            break;
                                        case 4:
                                            flowerScore = flowerScore + 15;
                                            break;

                                        case 5:
                                            flowerScore = flowerScore + 30;
                                            break;

                                    }

                                    break;
                            }
                            scoreView.setText(String.valueOf(flowerScore));

                        } else {
                            adapter.getItem(position).setWrongHighLight(true);
                            adapter.notifyDataSetChanged();
                            // -1 marks the round as failed, and the Next handler then picks an
                            // easier level.
                            score = -1;
                        }
                        // Counts every checked tap, right or wrong, across all rounds.
                        totaltouchedflowers++;
                        // All highLightCount - 1 taps were right, e.g. 4 correct taps when
                        // highLightCount is 5.
                        if (score == highLightCount - 1) {
                            // if the sequence completed
                            title.setText(getResources().getString(R.string.well_done));

                            startCounter();
                        } else if (score == -1) {
                            // if sequence not Completed
                            if (triesRemaining <= 1) {
                                title.setText(getResources().getString(R.string.sequence_completed));
                            } else {
                                title.setText(getResources().getString(R.string.try_again));
                            }
                            startClick = false;
                            startCounter();
                        }

                    }
                }
            }
        });

        // Next ends the round: it stops the countdown, then either starts the following round at a
        // harder or easier level or, when tries run out, reports the result. stopcounter is set
        // first so the countdown's timeout handling cannot mark the round failed.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopcounter = true;
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                    mCountDownTimer = null;
                }
                // Won round: step up a level, along a ladder chosen by initialSpan.
                if (score == highLightCount - 1) {
                    scoreLayout1.setVisibility(View.GONE);
                    scoreLayout2.setVisibility(View.GONE);

                    nextButton.setVisibility(View.VISIBLE);
                    triesRemaining--;
                    if (triesRemaining > 0) {
                        // Span 2: from layout 1 go to layout 2 with two cells lit; otherwise go to
                        // the 3x3 grid with three cells lit (highLightCount 4).
                        if (initialSpan == 2) {
                            if (gameType == 1) {
                                gameType = 2;
                                highLightCount = 3;
                                startNextLevel(gameType);
                            } else {
                                gameType = 3;
                                highLightCount = 4;
                                startNextLevel(gameType);
                            }
                        } else if (initialSpan == 3) {
                            // Span 3: from layout 2 move to the 3x3 grid with one more lit cell;
                            // otherwise stay on 3x3 with four cells lit.
                            if (gameType == 2) {
                                gameType++;
                                highLightCount++;
                                startNextLevel(gameType);
                            } else {
                                gameType = 3;
                                highLightCount = 5;
                                startNextLevel(gameType);
                            }
                        } else if (initialSpan == 4) {
                            // Span 4: from 3x3 with four or more lit cells (highLightCount 5 or
                            // more), move to the 4x4 grid with five lit; otherwise use 3x3 with
                            // four lit. The single & evaluates both comparisons but gives the same
                            // result as &&.
                            if ((gameType >= 3) & (highLightCount >= 5)) {
                                gameType = 4;
                                highLightCount = 6;
                                startNextLevel(gameType);
                            } else if (gameType <= 3) {
                                gameType = 3;
                                highLightCount = 5;
                                startNextLevel(gameType);
                            }
                        }

                        // Shown only when another round follows.
                        Toast.makeText(getActivity(),"Matched",Toast.LENGTH_SHORT).show();
                    }else{
                        // This local score shadows the field and holds the cumulative flowerScore,
                        // not the per-round tap count. The result has the form
                        // {"value":{"score":…,"no_of_flowers":…},"type":"str"}.
                        int score= flowerScore;
                        JSONObject responseJson = new JSONObject();
                        try {

                            JSONObject value = new JSONObject();
                            value.put("score", score);
                            Log.i("touched", "onClick: "+totaltouchedflowers);
                            value.put("no_of_flowers", totaltouchedflowers);
                            responseJson.put("value", value);
                            responseJson.put("type", "str");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Hands the result to the host; listener must have been set in onAttach.
                        listener.onNextClick(questionId,String.valueOf(responseJson));
                    }
                } else if (score == -1) {
                    scoreLayout1.setVisibility(View.GONE);
                    scoreLayout2.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    triesRemaining--;
                    if (triesRemaining > 0) {
                        if (initialSpan == 2) {
                            // Span 2: at layout 2 or below fall back to layout 1 with a single lit
                            // cell; otherwise go back one layout and one lit cell.
                            if (gameType <= 2) {
                                gameType = 1;
                                highLightCount = 2;
                                startNextLevel(gameType);
                            } else {
                                gameType--;
                                highLightCount--;
                                startNextLevel(gameType);
                            }
                        } else if (initialSpan == 3) {
                            // Span 3: from 3x3 with four lit cells drop to three lit on the same
                            // grid; any other layout up to 3 drops to the 2x2 grid with two lit.
                            if ((gameType == 3) & (highLightCount == 5)) {

                                gameType = 3;
                                highLightCount--;
                                startNextLevel(gameType);
                            } else if (gameType <= 3) {
                                gameType = 2;
                                highLightCount = 3;
                                startNextLevel(gameType);
                            } else {
                                gameType = 3;
                                highLightCount--;
                                startNextLevel(gameType);}
                        } else if (initialSpan == 4) {
                            // Span 4: from 4x4 with five lit cells drop to 3x3 with four lit; from
                            // 3x3 or smaller use 3x3 with three lit.
                            if ((gameType == 4) & (highLightCount == 6)) {
                                gameType = 3;
                                highLightCount = 5;
                                startNextLevel(gameType);
                            } else if (gameType <= 3) {
                                gameType = 3;
                                highLightCount = 4;
                                startNextLevel(gameType);
                            } else {
                                gameType = 3;
                                highLightCount =6;
                                startNextLevel(gameType);
                            }
                        }
                    } else {
                        // Same report as in the won branch, sent after the last round.
                        int score= flowerScore;
                        JSONObject responseJson = new JSONObject();
                        try {

                            JSONObject value = new JSONObject();
                            value.put("score", score);
                            value.put("no_of_flowers", totaltouchedflowers);
                            Log.i("touched", "onClick: "+totaltouchedflowers);
                            responseJson.put("value", value);
                            responseJson.put("type", "str");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onNextClick(questionId,String.valueOf(responseJson));
                    }
                }
            }
        });
    }

    /**
     * Called when a round ends by tapping. Setting stopcounter makes the running countdown cancel
     * on its next tick, and after two seconds the score panels hide and Next appears.
     */
    public void startCounter(){
        stopcounter = true;

        new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                scoreLayout1.setVisibility(View.GONE);
                scoreLayout2.setVisibility(View.GONE);

                nextButton.setVisibility(View.VISIBLE);
            }
        }.start();

    }


    /**
     * Resets only per-round state, so flowerScore and totaltouchedflowers carry over. Setting
     * count to 0 restarts highlighting, because the repeating timer keeps firing and lights cells
     * again once count is below highLightCount.
     */
    public void startNextLevel(int gameStyle) {

        title.setText(getResources().getString(R.string.tap_flowers));
        nextButton.setVisibility(View.GONE);
        score = 0;
        clickNumber = 0;
        count = 0;
        startClick = false;
        listOfPositions = new ArrayList<Integer>();
        comparePositions = new ArrayList<Integer>();
        setAdapter(gameStyle);
    }

    /**
     * Appends listsize unlit cells with the default image; setAdapter creates a fresh items list
     * before calling this.
     */
    private void createListImageItems(int listsize) {
        for (int i = 0; i < listsize; i++) {
            GridViewItem item = new GridViewItem();
            item.setHighlighted(false);
            item.setImage(FormUtils.getImageFromAsset(getActivity(), "image_default.png"));
            items.add(item);
        }
    }

    /**
     * Runs on the main thread for each highlight step. HiglightTask.onProgressUpdate has already
     * raised count, so the steps seen here run from 1 to highLightCount - 1 and light
     * highLightCount - 1 cells. Each call also builds a fresh round countdown, which is started
     * only after the last cell.
     */
    private void highLight() {
        // Clearing stopcounter lets the countdown built below time the round out.
        this.stopcounter = false;
        nextButton.setVisibility(View.GONE);
        if (count == 0) {
            pos = randInt(0, maxPosition - 1);
            listOfPositions.add(pos);
            adapter.getItem(pos).setHighlighted(true);
            adapter.notifyDataSetChanged();

        } else if (count < highLightCount) {
            try {
                // pos may belong to the previous, larger grid, e.g. 12 after a drop from 4x4 to
                // 3x3, which is why IndexOutOfBoundsException is caught here.
                adapter.getItem(pos).setHighlighted(false);
            }catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }
            pos = randInt(0, maxPosition - 1);

            // Redraws until the cell has not been used this round, so a sequence never repeats a
            // cell; this needs no more lit cells per round than the grid has cells, or the loop
            // would not end.
            if (listOfPositions.contains(pos)) {

                while (listOfPositions.contains(pos)) {
                    pos = randInt(0, maxPosition - 1);
                }
            }
            listOfPositions.add(pos);
            adapter.getItem(pos).setHighlighted(true);
            adapter.notifyDataSetChanged();
            // After the last cell: wait two seconds, clear it, accept taps, show the score panels
            // and start the timed countdown.
            if (count == highLightCount - 1) {

                // un-highlight the last item after a short delay, then let the user tap
                new CountDownTimer(2000, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        try {
                            adapter.getItem(pos).setHighlighted(false);

                            adapter.notifyDataSetChanged();

                            startClick = true;
                            title.setText(getResources().getString(R.string.tap_flowers));
                            scoreLayout1.setVisibility(View.VISIBLE);
                            scoreLayout2.setVisibility(View.VISIBLE);
                            flower.setText("0");
                            scoreView.setText(String.valueOf(flowerScore));
                            // mCountDownTimer is the one built at the end of this same highLight
                            // call.
                            mCountDownTimer.start();
                        } catch (Exception e) {
                        }
                    }
                }.start();

            }
        } else {
            startClick = true;
            count = 0;
            start.setText("Start");
        }

        // Round time limit: it ticks every second and cancels itself once stopcounter is set. On
        // expiry without stopcounter the round fails with score -1, like a wrong tap; with
        // duration 25000 this fires 25 seconds after the last cell clears.
        mCountDownTimer = new CountDownTimer(duration, 1000) {

            public void onTick(long millisUntilFinished) {
                if (stopcounter) {
                    cancel();
                }
            }

            public void onFinish() {
                if (!stopcounter) {
                    scoreLayout1.setVisibility(View.GONE);
                    scoreLayout2.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    startClick = false;
                    score = -1;
                    title.setText(getResources().getString(R.string.times_up) + "\n"
                            + getResources().getString(R.string.timeout) + "\n" + getResources().getString(R.string.clicknext));

                }
            }
        };

    }

    /**
     * Starts a Timer that, after one second and then every two seconds, posts a new HiglightTask
     * to the main thread, pacing how fast cells light up. The Handler is bound to the calling
     * thread's looper, so the posted work runs there. The timer is cancelled only in
     * onDestroyView.
     */
    private void launchHighlightWork() {

        Log.v("ResearchDroid", "callAsynchronousTask");
        final Handler handler = new Handler();
        timer = new Timer();
        timeTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            higlightBackgroundTask = new HiglightTask();
                            higlightBackgroundTask.execute();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        timer.schedule(timeTask, 1000, 2000);

    }

    @Override
    public void onStop() {
        super.onStop();

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        if (higlightBackgroundTask != null) {
            higlightBackgroundTask.cancel(true);
        }
        stopcounter = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the Timer ends the stream of HiglightTask launches.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * One task per timer tick. The background step only checks whether a step is due and publishes
     * progress; onProgressUpdate raises count on the main thread before onPostExecute calls
     * highLight, so each tick lights at most one cell.
     */
    private class HiglightTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... parameter) {

            if (isCancelled()) {
                stopcounter = true;
            } else {
                // publishProgress is what raises count; once count equals highLightCount nothing
                // is published and the tick does nothing.
                if (count < highLightCount) {
                    publishProgress(count);
                }
                Log.i("ResearchDroid", "do in background");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            Log.i("ResearchDroid", "onPostExecute");
            // Re-checks count on the main thread, so the tick that raised count to highLightCount
            // does not call highLight.
            if (count < highLightCount) {
                try {
                    // A cancelled task sets stopcounter instead of lighting a cell.
                    if (isCancelled()) {
                        stopcounter = true;
                    } else {
                        highLight();
                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            if (count < highLightCount) {
                count++;
                if (isCancelled()) {
                    stopcounter = true;
                }
            }
            Log.d("ResearchDroid", "pos " + String.valueOf(position));

            Log.i("ResearchDroid", "onProgressUpdate");

        }
    }

}
