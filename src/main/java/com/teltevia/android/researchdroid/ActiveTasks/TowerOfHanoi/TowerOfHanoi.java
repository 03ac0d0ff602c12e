/*
 * Runs a Tower of Hanoi task in which a custom view draws three stacks of disks and lets the
 * participant drag the top disk of one stack onto another. The disks start on leftRod, largest at
 * the bottom, and a drop is allowed only onto an empty rod or onto a larger disk. The rods are
 * drawn one above another, so a touch picks its rod by vertical band and must fall within a
 * horizontal range. The first touch starts a chronometer and the start time. When all disks sit on
 * the middle or right rod, or the give-up view is tapped, the move count, whole seconds and a
 * solved flag go to the listener as JSON.
 */
package com.teltevia.android.researchdroid.ActiveTasks.TowerOfHanoi;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.ActiveTasks.ActiveTaskListener;
import com.teltevia.android.researchdroid.R;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class TowerOfHanoi extends Fragment implements View.OnClickListener {


    View v;
    ActiveTaskListener listener;
    LinearLayout movesLabel;
    TextView steps;
    TextView instruction;
    /**
     * Disk count from the task JSON, 4 by default; it also sets the win condition.
     */
    private int noOfDisks;
    boolean isTimeStarted = false;
    /**
     * Wall-clock start and end in milliseconds; starttime is set by the first touch on the board.
     */
    long starttime = 0, endTime = 0;
    TextView giveUp;
    DrawTowerOfHanoi drawingView;
    Chronometer timer;
    private String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String questionItem = getArguments().getString("QuestionItem");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(questionItem);
            id = jsonObject.optString("id");
            // Read before onCreateView, which builds the board with this count.
            noOfDisks = jsonObject.optInt("number_of_discs", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static TowerOfHanoi newInstance(String questionItem) {
        TowerOfHanoi fragment = new TowerOfHanoi();
        Bundle arg = new Bundle();
        arg.putString("QuestionItem", questionItem);
        fragment.setArguments(arg);

        return fragment;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            listener = (ActiveTaskListener) ((Activity) context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_tower_of_hanoi, container, false);
        getViews(v);
        return v;
    }

    public void getViews(View view) {

        steps = view.findViewById(R.id.steps);
        LinearLayout towerHanoiCanvas = view.findViewById(R.id.hanoi_tower_canvas);
        instruction = view.findViewById(R.id.hanoi_instruction);
        movesLabel = view.findViewById(R.id.moves);
        timer = view.findViewById(R.id.chronometer);
        giveUp = view.findViewById(R.id.give_up);
        giveUp.setOnClickListener(this);


        // The board gets 360 × 300 dp in pixels and derives its scale from that against a 480 ×
        // 320 design grid.
        drawingView = new DrawTowerOfHanoi(getActivity(), dpToPixel(360), dpToPixel(300), noOfDisks);
        towerHanoiCanvas.addView(drawingView);

    }

    @Override
    public void onClick(View v) {

        // Giving up reports the moves and time so far with isSolved "false".
        if (v.getId() == R.id.give_up) {
            JSONObject resultJsonObject = new JSONObject();

            try {
                endTime = System.currentTimeMillis();
                JSONObject hanoiJsonObject = new JSONObject();
                hanoiJsonObject.put("no_of_moves", steps.getText().toString());
                // Whole seconds since the first touch, or 0 if the board was never touched; the
                // move count is whatever the steps view shows.
                hanoiJsonObject.put("time", String.valueOf(isTimeStarted ? (endTime - starttime) / 1000 : 0));
                hanoiJsonObject.put("isSolved", "false");

                resultJsonObject.put("value", hanoiJsonObject);
                resultJsonObject.put("type", "str");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onNextClick(id, String.valueOf(resultJsonObject));
        }

    }


    public static class DiskShape extends ShapeDrawable {

        /**
         * Eight radii, an x and y pair for each corner, shared by all disks.
         */
        public static float[] diskOuterRadius = {20, 20, 20, 20, 20, 20, 20, 20};
        int size;                                      /*Size gives the width of disk */
        float yRatio;                                /*Vertical scale factor*/

        /**
         * Width is diskSize × 50 design units scaled by xRatio, so disk 4 at xRatio 1.5 is 300 px.
         * Each disk starts unselected with its base bounds.
         */
        public DiskShape(int diskSize, float xRatio, float yRatio) {
            super(new RoundRectShape(diskOuterRadius, null, null));
            this.yRatio = yRatio;
            /*disk number is multiplied by 50 to specify the width of the disk*/
            this.size = (int) (diskSize * 50 * xRatio);
            unSelect();
            setBound();
        }

        /**
         * Resets the bounds to the disk's own rectangle at the origin, undoing any inset applied
         * while dragging; at yRatio 1.875 the height is 22 px.
         */
        public void setBound() {
            /*12 is Height of disk*/
            setBounds(0, 0, size, (int) (12 * yRatio));


        }

        /**
         * Gives the picked-up disk a different paint color; unSelect restores the normal one.
         */
        public void select() {
            Paint p = getPaint();
            p.setColor(0x88ff8844);
        }

        public void unSelect() {
            Paint p = getPaint();
            p.setColor(0xff0000ff);
        }

        /*overriding the base class's onDraw implementation to center the drawing*/
        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
            canvas.save();
            // Shifts left by half the width so the disk is centered on the current x origin, which
            // is the rod's position.
            float translateX = -size / 2;
            canvas.translate(translateX, 0);
            shape.draw(canvas, paint);
            canvas.restore();
        }
    }

    /**
     * Scales by the system display density and truncates, so 360 dp at density 2 gives 720 px.
     */
    public static int dpToPixel(int dip) {
        Resources r = Resources.getSystem();
        float px = dip * r.getDisplayMetrics().density;

        return (int) px;
    }

    /**
     * Keeps the three rods as stacks whose top element is the only movable disk, draws them, and
     * turns touch events into moves.
     */
    public class DrawTowerOfHanoi extends View {
        int no_of_disks;
        int moves = 0;

        Paint poleLinePaint = new Paint(Paint.DITHER_FLAG);
        Paint targetPolePaint = new Paint(Paint.DITHER_FLAG);

        /*Stack of Disks Object*/
        private Stack<DiskShape> leftRod, middleRod, rightRod;
        /**
         * The rod picked on ACTION_DOWN; it is null after a drop until the next valid down.
         */
        private Stack<DiskShape> rodWithDiskSelected = null;
        /**
         * False when the down fell outside the horizontal limits, so the move and up events that
         * follow are ignored.
         */
        boolean isValidTouch = true;
        /*Variables used for touching the disk*/
        float xRatio, yRatio;
        /**
         * topLimit and bottomLimit bound x, while leftLimitMiddleRod and rightLimitMiddleRod split
         * y into the three rod bands.
         */
        float topLimit;
        float leftLimitMiddleRod, rightLimitMiddleRod;
        float f1x, f2y;
        float bottomLimit;
        Context context;


        public DrawTowerOfHanoi(Context context, float width, float height, int no_of_disks) {
            super(context);
            this.context = context;
            poleLinePaint.setColor(Color.BLACK);
            poleLinePaint.setStyle(Paint.Style.STROKE);
            poleLinePaint.setAntiAlias(true);
            poleLinePaint.setStrokeWidth(dpToPixel(1));

            targetPolePaint.setColor(Color.BLUE);
            targetPolePaint.setStyle(Paint.Style.STROKE);
            targetPolePaint.setAntiAlias(true);
            targetPolePaint.setStrokeWidth(dpToPixel(1));


            this.leftRod = new Stack<DiskShape>();
            this.middleRod = new Stack<DiskShape>();
            this.rightRod = new Stack<DiskShape>();


            // Scale factors against a 480 × 320 design grid: 720 × 600 px gives xRatio 1.5 and
            // yRatio 1.875.
            this.xRatio = width / 480f;
            this.yRatio = height / 320f;

            this.no_of_disks = no_of_disks;


            this.bottomLimit = 10 * xRatio;
            this.topLimit = 450 * xRatio;
            // At yRatio 1.875 a y below 281.25 selects leftRod, a y above 562.5 selects rightRod,
            // and anything between selects middleRod.
            this.leftLimitMiddleRod = 150 * yRatio;
            this.rightLimitMiddleRod = 300 * yRatio;


            /*Initially put all disks in rod1*/
            /*Disk with larger diskNo is pushed first*/
            for (int j = no_of_disks; j >= 1; j--)
                leftRod.push(new DiskShape(j, xRatio, yRatio));

        }


        @Override
        public void onDraw(Canvas canvas) {

            // Three horizontal guide lines; the third is drawn with targetPolePaint.
            canvas.drawLine(dpToPixel(75), dpToPixel(97), dpToPixel(265), dpToPixel(97), poleLinePaint);

            canvas.drawLine(dpToPixel(75), dpToPixel(240), dpToPixel(265), dpToPixel(240), poleLinePaint);

            canvas.drawLine(dpToPixel(75), dpToPixel(380), dpToPixel(265), dpToPixel(380), targetPolePaint);

            /*Initially whole canvas is at 0,0 first left rod is set at coordinate 220, 90*/
            canvas.translate(xRatio * 220, yRatio * 90);

            /*drawing all disks of left rod */
            canvas.save();
            // Stack iteration runs from the bottom disk up, so the largest is drawn first. save
            // and restore undo drawDisks' upward shifts, so the next rod's offset starts from this
            // rod's base.
            drawDisks(canvas, leftRod);
            canvas.restore();

            /*drawing all disks of Middle rod */
            canvas.translate(xRatio * 0, yRatio * 150);
            canvas.save();
            // Each rod sits 150 design units below the one before it.
            drawDisks(canvas, middleRod);
            canvas.restore();

            /*drawing all disks of Right rod */
            canvas.translate(xRatio * 0, yRatio * 150);
            canvas.save();
            drawDisks(canvas, rightRod);
            canvas.restore();


        }


        private void drawDisks(Canvas canvas, Stack<DiskShape> diskStack) {
            /*Drawing all disks of a Stack*/
            for (DiskShape disk : diskStack) {
                // Draws at the disk's bounds, which DiskShape.onDraw centers on the current
                // origin.
                disk.draw(canvas);
                /*Each disk is drawn 18 scaled units above the previous one*/
                canvas.translate(0, yRatio * -18);
            }
        }


        /*Entry point for handling touch related interaction*/
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Any touch hides the instruction and shows the move count and timer.
            TextView movesLabel_ = instruction;
            movesLabel_.setVisibility(View.GONE);
            movesLabel.setVisibility(View.VISIBLE);
            timer.setVisibility(View.VISIBLE);
            // Only the first touch starts the chronometer and records starttime for the result.
            if (!isTimeStarted) {
                timer.setBase(SystemClock.elapsedRealtime());
                timer.start();
                isTimeStarted = true;
                starttime = System.currentTimeMillis();

            }

            /*Action for touch event*/
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                /*Getting X and Y coordinate of touch*/
                f1x = event.getX();
                f2y = event.getY();

                /*This is checking whether the valid disk are selected to drag, it will be not valid if objects are selected out of canvas space */
                if (f1x <= bottomLimit || f1x >= topLimit)
                    isValidTouch = false;
                else {
                    // The top disk of the chosen rod is highlighted. An empty rod selects nothing,
                    // and the size checks on later events skip it.
                    isValidTouch = true;
                    /*Checking in which rod, disks are selected*/
                    if (f2y < leftLimitMiddleRod) {
                        rodWithDiskSelected = leftRod;
                    } else if (f2y > rightLimitMiddleRod) {
                        rodWithDiskSelected = rightRod;
                    } else {
                        rodWithDiskSelected = middleRod;
                    }
                    /*Checking whether disk selected on rod is empty or not*/
                    if (rodWithDiskSelected.size() != 0)
                        rodWithDiskSelected.lastElement().select();
                }


                invalidate();

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                /*Moving disks to touch positions*/
                if (isValidTouch && rodWithDiskSelected.size() != 0) {
                    // The offsets make the touch relative to the selected rod: 250 design units
                    // across, and 100 down plus 150 per rod. For middleRod at yRatio 1.875 that is
                    // 187 + 281.25, stored as 468.
                    int xConstant = (int) (250 * xRatio);
                    /*Rod are located at height 100*/
                    int yConstant = (int) (100 * yRatio);

                    if (rodWithDiskSelected == middleRod)
                        yConstant += 150 * yRatio;
                    else if (rodWithDiskSelected == rightRod) {
                        yConstant += 300 * yRatio;
                    }
                    // middleConstant grows by 25 scaled units for each disk on the rod.
                    int middleConstant = (int) (rodWithDiskSelected.size() * 25 * xRatio);
                    f1x = event.getX() - xConstant + middleConstant;
                    f2y = event.getY() - yConstant;


                    // Bounds are reset first so the inset doesn't add to the previous event's
                    // inset.
                    rodWithDiskSelected.lastElement().setBound();
                    rodWithDiskSelected.lastElement().getBounds().inset((int) f1x, (int) f2y);

                    invalidate();

                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // On release the disk returns to its base bounds. A drop outside the horizontal
                // limits only clears the highlight and moves nothing.
                if (isValidTouch && rodWithDiskSelected.size() != 0) {
                    f1x = event.getX();
                    f2y = event.getY();
                    rodWithDiskSelected.lastElement().setBound();

                    if (f1x <= bottomLimit || f1x >= topLimit)
                        rodWithDiskSelected.lastElement().unSelect();
                    else {
                        // The drop rod is picked by the same vertical bands as on down, with a y
                        // equal to either limit counting as middleRod.
                        rodWithDiskSelected.lastElement().getBounds().inset((int) f1x, (int) f2y);
                        /*if touch is in left rod then call actionOnTouch() with left rod as argument*/
                        if (f2y < leftLimitMiddleRod)
                            actionOnTouch(leftRod);
                        else if (f2y >= leftLimitMiddleRod && f2y <= rightLimitMiddleRod)
                            actionOnTouch(middleRod);
                        else
                            actionOnTouch(rightRod);

                    }

                    invalidate();
                }
            }

            // Returning true keeps this view receiving the move and up events that follow a down.
            return true;
        }

        /**
         * Clears the lifted disk's highlight, resets its bounds, moves it if the move is allowed,
         * then checks for a win.
         */
        private void actionOnTouch(Stack<DiskShape> rodOnTouch) {
            rodWithDiskSelected.lastElement().unSelect();
            rodWithDiskSelected.lastElement().setBound();


            /*Moving disks to the valid place only and incrementing the moves*/
            if (isValidMove(rodOnTouch)) {
                // Only a valid move changes the stacks and the counter. Dropping back on the same
                // rod fails isValidMove, since a disk isn't smaller than itself, so it counts as
                // no move.
                rodOnTouch.push(rodWithDiskSelected.pop());
                moves++;
                steps.setText(String.valueOf(moves));
            }

            // Cleared so that a new down must pick the rod again.
            rodWithDiskSelected = null;

            invalidate();


            /*Choosing what to do whenever player wins*/
            /*If the right or middle rod holds no_of_disks disks then player wins*/
            if (rightRod.size() == no_of_disks || middleRod.size() == no_of_disks) {
                // Checked after every drop, valid or not, so the result is sent as soon as the
                // last disk lands on the middle or right rod.
                JSONObject resultJsonObject = new JSONObject();

                try {
                    endTime = System.currentTimeMillis();
                    JSONObject hanoiJsonObject = new JSONObject();
                    hanoiJsonObject.put("no_of_moves", steps.getText().toString());
                    // Integer division drops the fraction, so 65400 ms reports "65".
                    hanoiJsonObject.put("time", String.valueOf((endTime - starttime) / 1000));
                    hanoiJsonObject.put("isSolved", "true");

                    resultJsonObject.put("value", hanoiJsonObject);
                    resultJsonObject.put("type", "str");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("ResearchDroid", "hanoi steps: " + resultJsonObject);
                listener.onNextClick(id, String.valueOf(resultJsonObject));

                Toast.makeText(context, getResources().getString(R.string.you_win), Toast.LENGTH_SHORT).show();
            }

        }

        /*    It is to filter valid moves
        The move will be true iff destination rod is empty or top disk of destination rod is greater than the top disk of source rod */
        private boolean isValidMove(Stack<DiskShape> rodOnTouch) {

            // Compares pixel widths, which keep the order of the disk numbers: disk 2 (100 units)
            // onto disk 3 (150 units) is allowed, and the reverse is not.
            return (rodOnTouch.size() == 0 || (rodWithDiskSelected.lastElement().size < rodOnTouch.lastElement().size));
        }

    }

}
