/*
 * Collects a finger-drawn signature. Touch events add to one Path, which onDraw paints over an
 * optional earlier signature bitmap. isEmpty tracks whether there is anything to keep. clear wipes
 * the strokes, the earlier bitmap and the drawing cache; setBitmap restores an earlier signature.
 */
package com.teltevia.android.researchdroid.Consent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad the participant signs on with a finger: draws each stroke as it is made.
 */
public class SignatureView extends View {

    /**
     * All strokes share this path. Each ACTION_DOWN starts a new sub-path with moveTo, so separate
     * strokes are not joined.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint();
    private boolean isEmpty = true;
    private Bitmap saved;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5f);
        // the saved image is taken from the drawing cache, which needs an opaque background
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The earlier bitmap is drawn first, at the top-left corner, so new strokes appear on top
        // of it.
        if (saved != null) canvas.drawBitmap(saved, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // getAction is not masked, so a second finger's pointer events fall to the default branch
        // and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                // Returning true on ACTION_DOWN is what keeps the MOVE and UP events of the
                // gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // A plain tap also counts as signed, because ACTION_UP adds a segment to the path.
                isEmpty = false;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    public void clear() {
        path.reset();
        saved = null;
        isEmpty = true;
        // Drops the cached rendering so a later capture does not return the old picture.
        destroyDrawingCache();
        invalidate();
    }

    /** Shows a signature saved before (null: none) under any new strokes. */
    public void setBitmap(Bitmap bitmap) {
        saved = bitmap;
        // A restored bitmap counts as a signature; passing null marks the pad empty.
        isEmpty = bitmap == null;
        invalidate();
    }

    public boolean is_empty() {
        return isEmpty;
    }
}
