// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served): only the members the app calls; draws plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;

import java.util.List;

/** Straight lines through each visible data set's entries, filled below when asked. */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    @Override
    protected void drawData(Canvas c) {
        RectF r = content();
        List<ILineDataSet> sets = mData.getDataSets();
        for (ILineDataSet set : sets) {
            List<Entry> values = set.getValues();
            if (!set.isVisible() || values.isEmpty()) continue;
            LineDataSet line = set instanceof LineDataSet ? (LineDataSet) set : null;
            Transformer t = getTransformer(line == null ? null : line.getAxisDependency());
            Path path = new Path();
            for (int i = 0; i < values.size(); i++) {
                float x = t.pixelX(values.get(i).getX()), y = t.pixelY(values.get(i).getY());
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            // Fill is drawn only when the set has a fill drawable; MPAndroidChart falls back to
            // the set's fill color and alpha when no drawable is given.
            if (line != null && line.isDrawFilledEnabled() && line.getFillDrawable() != null) {
                Path fill = new Path(path);
                fill.lineTo(t.pixelX(values.get(values.size() - 1).getX()), r.bottom);
                fill.lineTo(t.pixelX(values.get(0).getX()), r.bottom);
                fill.close();
                int save = c.save();
                c.clipPath(fill);
                line.getFillDrawable().setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
                line.getFillDrawable().draw(c);
                c.restoreToCount(save);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(px(line == null ? 1f : line.getLineWidth()));
            c.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(px(set.getValueTextSize()));
            for (Entry e : values) {
                float x = t.pixelX(e.getX()), y = t.pixelY(e.getY());
                if (line != null) {
                    mPaint.setColor(line.getCircleColor());
                    c.drawCircle(x, y, px(line.getCircleRadius()), mPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    mTextPaint.setColor(set.getValueTextColor());
                    // A set without a formatter prints String.valueOf of the float here, while
                    // MPAndroidChart falls back to its default value formatter.
                    c.drawText(set.getValueFormatter() == null ? String.valueOf(e.getY())
                            : set.getValueFormatter().getFormattedValue(e.getY(), e, sets.indexOf(set), mViewPortHandler),
                            x, y - px(4), mTextPaint);
                }
            }
        }
    }

    @Override
    protected Entry entryAt(float px, float py, int[] out, float[] pos) {
        Entry best = null;
        float bestDistance = Float.MAX_VALUE;
        List<ILineDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            // Sets with highlighting turned off can still be picked here, while MPAndroidChart
            // skips them when looking for the tapped entry.
            if (!set.isVisible()) continue;
            Transformer t = getTransformer(set instanceof LineDataSet ? ((LineDataSet) set).getAxisDependency() : null);
            for (Entry e : set.getValues()) {
                float x = t.pixelX(e.getX()), y = t.pixelY(e.getY());
                float distance = Math.abs(x - px) * 4 + Math.abs(y - py);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = e;
                    out[0] = s;
                    pos[0] = x;
                    pos[1] = y;
                }
            }
        }
        return best;
    }
}
