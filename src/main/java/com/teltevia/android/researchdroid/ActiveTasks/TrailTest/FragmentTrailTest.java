/*
 * Runs a trail-making task in which the user drags a finger through 13 labelled circles in order,
 * and the fragment reports the time taken and the number of failed strokes. onCreate reads the
 * task id and pattern type from the JSON argument. onCreateView then starts a chronometer and adds
 * a DrawingView, whose init picks one of six fixed circle layouts and a label set. Touch events
 * advance touchedDotNum when a stroke reaches the next circle, and a lift short of it adds to the
 * fragment's shared error count. Once the last circle is reached, the next touch event builds a
 * JSON result and passes it with the id to the host's ActiveTaskListener.
 */
package com.teltevia.android.researchdroid.ActiveTasks.TrailTest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTaskListener;
import com.teltevia.android.researchdroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTrailTest extends Fragment {

    DrawingView drawingView;
    private Vibrator vibrator;
    private ActiveTaskListener listener;
    Chronometer mChronometer;

    protected boolean isDrawing = false;
    private boolean isPaused =  false;
    /**
     * Count of strokes lifted before reaching the next circle; DrawingView increments it and it is
     * sent as "errors" in the result.
     */
    private int error = 0 ;
    private TextView errorView;

    /**
     * Both are set in onCreate from the argument JSON: id is passed back with the result, and
     * pattern chooses the label set, with "sequential" giving numbers only.
     */
    private String id, pattern;
    private String fieldJson;
    protected boolean isDrawingEnded = false;

    public FragmentTrailTest() {
    }

    /**
     * The string must be a JSON object; onCreate reads its "id" key and its optional "pattern"
     * key.
     */
    public static FragmentTrailTest newInstance(String questionItem) {
        FragmentTrailTest fragment = new FragmentTrailTest();
        Bundle args = new Bundle();
        args.putString("QuestionItem", questionItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before onCreateView, because DrawingView.init reads pattern; a missing
        // "pattern" key falls back to "alternative", which gets the number-letter labels.
        fieldJson = getArguments().getString("QuestionItem");
        try {
            JSONObject json = new JSONObject(fieldJson);
            id = json.optString("id");
            pattern = json.optString("pattern", "alternative");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trail, container, false);
        getViews(view);
        // The on-screen chronometer starts when the view is built, while the reported time starts
        // at the first touch, so the two can differ.
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
        return view;
    }

    public void getViews (View view){
        LinearLayout mainLayout = view.findViewById(R.id.main_layout);
        mChronometer = view.findViewById(R.id.chronometer);
        errorView = view.findViewById(R.id.error);
        // The DrawingView constructor reads pattern, so onCreate must already have run; the view
        // is appended after the layout's existing children.
        drawingView = new DrawingView(getActivity());
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        mainLayout.addView(drawingView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws if the host activity does not implement ActiveTaskListener; listener is
        // used when the last circle is reached.
        if (context instanceof Activity){
            listener = (ActiveTaskListener) context;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Truncates toward zero, e.g. 17 dp at density 2.625 gives 44.625 and returns 44; it uses the
     * system display density, not the fragment's resources.
     */
    public static int dpToPixel(int dp){
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Both ends are included: for (0, 5), nextInt(6) yields 0 to 5, matching the six numbered
     * cases in designPattern.
     */
    public static int randPattern(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Holds the circle layout, the stroke state and a bitmap that keeps completed segments and
     * highlight rings between frames; the segment in progress is drawn separately each frame.
     */
    public class DrawingView extends View {
        protected Bitmap mBitmap;
        protected Canvas mCanvas;
        protected Path mPath;

        protected Paint mPaint;
        protected Paint linePaint;
        protected Paint rePaint;
        protected Paint transparentPaint;

        /**
         * True from a picked-up press until release; while it is true, events are forwarded
         * without a hit test.
         */
        protected boolean isDrawing = false;
        protected boolean isContinuedLine = false;
        protected boolean isNearToCircle = false;

        protected float deltaX , deltaY;
        boolean isLastTouch = false;
        boolean isTimeStarted = false;
        long startAtTime, finishAtTime, timeTaken;
        /**
         * Index of the circle the stroke must start from; it moves forward only when a move event
         * reaches the next circle, and reaching index 12 ends the task.
         */
        int touchedDotNum = 0;
        int getPattern;
        /**
         * Pixel distance the finger must move on either axis from the segment start before the
         * live segment is drawn.
         */
        public static final float TOUCH_TOLERANCE = 4;
        protected float mStartX, mStartY;

        private ArrayList<Float> xCoordinates = new ArrayList<>();
        private ArrayList<Float> yCoordinates = new ArrayList<>();
        private ArrayList<String> labels = new ArrayList<>();
        /**
         * Half-size of the square hit box around each circle and also the radius of the drawn
         * circles, e.g. 34 px at density 2.
         */
        float radius = dpToPixel(17);

        public DrawingView(Context context) {
            super(context);
            init();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // mCanvas stays null until the first layout pass, which is why touch handling catches
            // NullPointerException; a later size change replaces the bitmap and drops what was
            // drawn.
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }

        protected void init(){

            // Both branches pick a layout the same way and differ only in labels, 13 each,
            // matching the 13 points of each layout init can choose.
            if (pattern.equals("sequential")){
                designPattern(getPattern = randPattern(0,5));
                labels.addAll(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12","13"));
            }else {
                designPattern(getPattern = randPattern(0,5));
                labels.addAll(Arrays.asList("1", "A", "2", "B", "3", "C", "4", "D", "5", "E", "6", "F","7"));
            }

            mPath = new Path();

            // Thin outline for the circles and for the 20 dp rings drawn on reached circles;
            // onDraw also passes it when drawing the bitmap.
            mPaint = new Paint(Paint.DITHER_FLAG);
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setColor(getContext().getResources().getColor(android.R.color.holo_blue_dark));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(dpToPixel(2));

            // Thick stroke for path segments, both those committed to the bitmap and the live one.
            linePaint = new Paint(Paint.DITHER_FLAG);
            linePaint.setAntiAlias(true);
            linePaint.setDither(true);
            linePaint.setColor(getContext().getResources().getColor(R.color.blue_dark));
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setStrokeWidth(dpToPixel(5));

            // Used only for the labels, through its text size, colour and font metrics.
            rePaint = new Paint(Paint.DITHER_FLAG);
            rePaint.setAntiAlias(true);
            rePaint.setDither(true);
            rePaint.setColor(getContext().getResources().getColor(android.R.color.holo_blue_dark));
            rePaint.setStyle(Paint.Style.FILL);
            rePaint.setStrokeJoin(Paint.Join.ROUND);
            rePaint.setStrokeCap(Paint.Cap.ROUND);
            rePaint.setStrokeWidth(dpToPixel(10));
            rePaint.setTextSize(dpToPixel(20));

            transparentPaint = new Paint(Paint.DITHER_FLAG);
            transparentPaint.setAntiAlias(true);
            transparentPaint.setDither(true);
            transparentPaint.setColor(Color.TRANSPARENT);
        }

        /**
         * Appends 13 positions given in dp and converted to pixels, so a layout has a fixed size
         * and is not scaled to the view; a second call would append another set to both lists.
         */
        public void designPattern(int randomNum){
            switch (randomNum) {
                case 0:
                    xCoordinates.addAll(Arrays.asList((float) dpToPixel(300), (float) dpToPixel(167),
                            (float) dpToPixel(35), (float) dpToPixel(40),(float) dpToPixel(35),
                            (float) dpToPixel(140), (float) dpToPixel(90), (float) dpToPixel(200), (float) dpToPixel(300),
                            (float) dpToPixel(300), (float) dpToPixel(260), (float) dpToPixel(230), (float) dpToPixel(130)));
                    yCoordinates.addAll(Arrays.asList((float) dpToPixel(400), (float) dpToPixel(380),
                            (float) dpToPixel(410), (float) dpToPixel(280),(float) dpToPixel(50),
                            (float) dpToPixel(70), (float) dpToPixel(180), (float) dpToPixel(120), (float) dpToPixel(60),
                            (float) dpToPixel(280), (float) dpToPixel(330), (float) dpToPixel(200), (float) dpToPixel(270)));
                    break;

                case 1:
                    xCoordinates.addAll(Arrays.asList((float) dpToPixel(180), (float) dpToPixel(230), (float) dpToPixel(120), (float) dpToPixel(140), (float) dpToPixel(285), (float) dpToPixel(240),(float) dpToPixel(300),
                            (float) dpToPixel(300), (float) dpToPixel(200), (float) dpToPixel(300), (float) dpToPixel(100), (float) dpToPixel(40),(float) dpToPixel(30)));
                    yCoordinates.addAll(Arrays.asList((float) dpToPixel(280), (float) dpToPixel(220), (float) dpToPixel(180), (float) dpToPixel(350),(float) dpToPixel(390),(float) dpToPixel(310),(float) dpToPixel(280),
                            (float) dpToPixel(160), (float) dpToPixel(150), (float) dpToPixel(80),(float) dpToPixel(70), (float) dpToPixel(180), (float) dpToPixel(410)));
                    break;

                case 2:
                    xCoordinates.addAll(Arrays.asList((float) dpToPixel(170), (float) dpToPixel(300), (float) dpToPixel(220), (float) dpToPixel(310), (float) dpToPixel(320),(float) dpToPixel(180), (float) dpToPixel(45)
                            , (float) dpToPixel(30),(float) dpToPixel(80) , (float) dpToPixel(200),(float) dpToPixel(120), (float) dpToPixel(100), (float) dpToPixel(190)));
                    yCoordinates.addAll(Arrays.asList((float) dpToPixel(60), (float) dpToPixel(40), (float) dpToPixel(230), (float) dpToPixel(200), (float) dpToPixel(400), (float) dpToPixel(400),(float) dpToPixel(400)
                            , (float) dpToPixel(50), (float) dpToPixel(120),(float) dpToPixel(120), (float) dpToPixel(200), (float) dpToPixel(300), (float) dpToPixel(310)));
                    break;

                case 3:
                    xCoordinates.addAll(Arrays.asList((float) dpToPixel(35), (float) dpToPixel(40), (float) dpToPixel(180), (float) dpToPixel(320), (float) dpToPixel(320), (float) dpToPixel(320), (float) dpToPixel(240)
                            , (float) dpToPixel(260), (float) dpToPixel(180), (float) dpToPixel(160), (float) dpToPixel(75), (float) dpToPixel(220), (float) dpToPixel(160)));
                    yCoordinates.addAll(Arrays.asList((float) dpToPixel(330), (float) dpToPixel(50), (float) dpToPixel(100), (float) dpToPixel(60), (float) dpToPixel(350), (float) dpToPixel(420),  (float) dpToPixel(420),
                            (float) dpToPixel(250), (float) dpToPixel(300), (float) dpToPixel(380), (float) dpToPixel(120), (float) dpToPixel(150), (float) dpToPixel(230)));
                    break;

                case 4:
                    xCoordinates.addAll(Arrays.asList((float) dpToPixel(100), (float) dpToPixel(200), (float) dpToPixel(200), (float) dpToPixel(300), (float) dpToPixel(270), (float) dpToPixel(230), (float) dpToPixel(190)
                            , (float) dpToPixel(210), (float) dpToPixel(40), (float) dpToPixel(60), (float) dpToPixel(50), (float) dpToPixel(180),(float) dpToPixel(320)));
                    yCoordinates.addAll(Arrays.asList((float) dpToPixel(270), (float) dpToPixel(260), (float) dpToPixel(370), (float) dpToPixel(300), (float) dpToPixel(100), (float) dpToPixel(140), (float) dpToPixel(210), (float) dpToPixel(60)
                            , (float) dpToPixel(80), (float) dpToPixel(150), (float) dpToPixel(390), (float) dpToPixel(410), (float) dpToPixel(400)));
                    break;

                case 5:
                    xCoordinates.addAll(Arrays.asList((float) dpToPixel(120), (float) dpToPixel(200), (float) dpToPixel(180), (float) dpToPixel(300), (float) dpToPixel(270), (float) dpToPixel(230), (float) dpToPixel(190)
                            , (float) dpToPixel(210), (float) dpToPixel(40), (float) dpToPixel(60), (float) dpToPixel(50), (float) dpToPixel(180),(float) dpToPixel(320)));
                    yCoordinates.addAll(Arrays.asList((float) dpToPixel(230), (float) dpToPixel(260), (float) dpToPixel(350), (float) dpToPixel(300), (float) dpToPixel(100), (float) dpToPixel(140), (float) dpToPixel(210), (float) dpToPixel(60)
                            , (float) dpToPixel(80), (float) dpToPixel(150), (float) dpToPixel(420), (float) dpToPixel(410), (float) dpToPixel(390)));
                    break;

                default:
                    xCoordinates.addAll(Arrays.asList((float) dpToPixel(200), (float) dpToPixel(100), (float) dpToPixel(100), (float) dpToPixel(33), (float) dpToPixel(33), (float) dpToPixel(133), (float) dpToPixel(33)
                            , (float) dpToPixel(167), (float) dpToPixel(300), (float) dpToPixel(300),(float) dpToPixel(267), (float) dpToPixel(267), (float) dpToPixel(100)));
                    yCoordinates.addAll(Arrays.asList((float) dpToPixel(367), (float) dpToPixel(400), (float) dpToPixel(283),  (float) dpToPixel(317), (float) dpToPixel(200), (float) dpToPixel(217), (float) dpToPixel(53)
                            , (float) dpToPixel(183), (float) dpToPixel(383), (float) dpToPixel(167),(float) dpToPixel(283), (float) dpToPixel(100), (float) dpToPixel(50)));
                    break;
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The timer starts on the first touch event of any kind, even one away from the first
            // circle.
            if (!isTimeStarted){
                startAtTime = System.currentTimeMillis();
                isTimeStarted = true;
            }
            deltaX = event.getX();
            deltaY = event.getY();

            if (touchedDotNum < xCoordinates.size()){
                // touchedDotNum reaches the last index only when a move event reaches the last
                // circle, so the result is sent on the next event of that stroke or a later one.
                if (touchedDotNum == xCoordinates.size()-1){

                    mChronometer.stop();
                    // isLastTouch keeps the result from being sent twice; later events fall
                    // through to the checks below, where move handling stops at the last index.
                    if (!isLastTouch){
                        finishAtTime = System.currentTimeMillis();
                        // Whole seconds, truncated: a run of 45,800 ms reports 45.
                        timeTaken = (finishAtTime - startAtTime) / 1000;
                        isLastTouch = true;

                        // Result shape is {"value":{"timeTaken":45,"errors":2},"type":"str"},
                        // passed to the listener as a string.
                        JSONObject trailResult = new JSONObject();
                        try {
                            JSONObject value = new JSONObject();
                            value.put("timeTaken", timeTaken);
                            value.put("errors", error);

                            trailResult.put("value", value);
                            trailResult.put("type", "str");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.i("ResearchDroid", "trail result: "+ trailResult);
                        listener.onNextClick(id, String.valueOf(trailResult));
                        return true;
                    }
                }

                // The hit test is per axis against radius, so it is a square box: at density 2
                // with radius 34 px, a touch 30 px off on both axes passes even though it lies
                // about 42 px from the centre.
                float dx = Math.abs(deltaX - xCoordinates.get(touchedDotNum));
                float dy = Math.abs(deltaY - yCoordinates.get(touchedDotNum));
                float estimatedTouchCircularArea = radius;
                // A stroke is only picked up when an event lands inside the current circle; once
                // drawing, or after reaching a circle, every event goes to onTouchEventLine
                // whatever its position.
                if (!isContinuedLine){
                    if (!isDrawing) {
                        if (checkDistance(dx, dy, estimatedTouchCircularArea)){
                            try { // Need to use try/catch in case mCanvas is not set up yet
                                onTouchEventLine(event); // called to initiate first line
                            }
                            catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }else {
                        try { // Need to use try/catch in case mCanvas is not set up yet
                            onTouchEventLine(event);
                        }
                        catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    try { // Need to use try/catch in case mCanvas is not set up yet
                        onTouchEventLine(event);
                    }
                    catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        @SuppressLint("SetTextI18n")
        private void onTouchEventLine(MotionEvent event){
            switch (event.getAction()) {
                // Rings the current circle on the bitmap and makes the touch point the start of
                // the live segment.
                case MotionEvent.ACTION_DOWN:
                    isDrawing = true;
                    mStartX = deltaX;
                    mStartY = deltaY;
                    mCanvas.drawCircle( xCoordinates.get(touchedDotNum),yCoordinates.get(touchedDotNum), dpToPixel(20),mPaint);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchedDotNum < xCoordinates.size()){
                        // There is no next circle after the last one, so nothing can be reached.
                        if (touchedDotNum == xCoordinates.size()-1) return;
                        // Reaching the next circle commits the segment from the start point to
                        // here into the bitmap and starts a new segment at this point, so one
                        // stroke can pass through several circles.
                        if (checkDistance(Math.abs(deltaX - xCoordinates.get(touchedDotNum+1)), Math.abs(deltaY - yCoordinates.get(touchedDotNum+1)), radius)){
                            isContinuedLine = true;
                            mCanvas.drawCircle(xCoordinates.get(touchedDotNum+1), yCoordinates.get(touchedDotNum+1),  dpToPixel(20), mPaint);

                            mCanvas.drawLine(mStartX, mStartY, deltaX, deltaY, linePaint);
                            mStartX = deltaX;
                            mStartY = deltaY;
                            touchedDotNum ++;
                            isNearToCircle = true;
                        }
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // isContinuedLine and isNearToCircle are set together, so the increment and
                    // decrement below cancel: a stroke that reached a circle keeps its progress,
                    // while one that reached none counts an error and leaves touchedDotNum
                    // unchanged, e.g. at index 3 it goes 3, 4, 3 and error rises by one.
                    isDrawing = false;
                    if (isContinuedLine){
                        isContinuedLine = false;
                    }else {
                        touchedDotNum ++;
                    }

                    if (isNearToCircle){
                        isNearToCircle = false;
                    }else{
                        error++;
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText("( "+ getResources().getString(R.string.error)+" "+ error+" )");
                        vibrator.vibrate(300);

                        touchedDotNum --;
                        // Moving the start to the lift point makes the live segment shorter than
                        // TOUCH_TOLERANCE, so onDrawLine stops showing the failed stroke.
                        mStartX = deltaX;
                        mStartY = deltaY;
                        mCanvas.drawLine(deltaX, deltaY, deltaX, deltaY, transparentPaint);
                    }
                    invalidate();
                    break;
            }
        }

        /**
         * Draws the segment in progress straight onto the view canvas each frame, so it is never
         * kept in the bitmap; it is skipped while the finger is within 4 px of the start on both
         * axes.
         */
        private void onDrawLine(Canvas canvas) {
            float dx = Math.abs(deltaX - mStartX);
            float dy = Math.abs(deltaY - mStartY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                canvas.drawLine(mStartX, mStartY, deltaX, deltaY, linePaint);
            }
        }

        /**
         * Returns true when both axis offsets are at most the limit, with equality counting as
         * inside.
         */
        boolean checkDistance(float dx, float dy, float estimatedTouchCircularArea) {
            if (dx > estimatedTouchCircularArea) return false;
            if (dy > estimatedTouchCircularArea) return false;
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The bitmap holds the committed segments and rings; the circles and labels are
            // painted over it on every frame.
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);

            for (int i = 0; i < xCoordinates.size(); i++) {
                canvas.drawCircle(xCoordinates.get(i), yCoordinates.get(i), radius, mPaint);
                // Centres each label: x moves left by half the text width, and y moves by minus
                // half of ascent plus descent, so with ascent -30 and descent 8 the baseline sits
                // 11 px below the circle centre.
                canvas.drawText(labels.get(i), xCoordinates.get(i) - (int)(rePaint.measureText(labels.get(i))/2), yCoordinates.get(i) - ((rePaint.descent() + rePaint.ascent()) / 2), rePaint);
            }
            onDrawLine(canvas);
        }
    }

}
