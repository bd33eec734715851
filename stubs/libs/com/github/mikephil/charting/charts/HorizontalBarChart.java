// Stand-in for MPAndroidChart: chart of horizontal bars, one row per x label (index 0 at the bottom).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class HorizontalBarChart extends Chart<BarData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawBarShadow;
    private boolean drawGridBackground = true;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A shadow fills the rest of each bar's row. */
    public void setDrawBarShadow(boolean draw) {
        drawBarShadow = draw;
    }

    /** Touch, zoom and highlighting are not part of this stand-in. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    /** Row labels; BOTTOM puts them on the left, TOP on the right. */
    public XAxis getXAxis() {
        return xAxis;
    }

    /** Value axis along the top; its spaceTop sets the room after the longest bar. */
    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** Value axis along the bottom. */
    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float bottom = drawLegendAndDescription(canvas);
        BarData data = getData();
        // Without data this stub draws nothing beyond the legend and description, whereas
        // MPAndroidChart shows a no-data message.
        if (data == null) {
            return;
        }
        List<String> xVals = data.getXVals();
        List<BarDataSet> sets = data.getDataSets();
        int rows = xVals.size();
        float max = 0f;
        for (BarDataSet set : sets) {
            for (BarEntry e : set.getEntries()) {
                rows = Math.max(rows, e.getXIndex() + 1);
                max = Math.max(max, e.getVal());
            }
        }
        if (rows == 0) {
            return;
        }
        float axisMax = max > 0f ? max * (1f + axisLeft.getSpaceTop() / 100f) : 1f;

        float gap = dp(4f);
        paint.setTextSize(dp(xAxis.getTextSize()));
        float labelWidth = 0f;
        for (String label : xVals) {
            labelWidth = Math.max(labelWidth, paint.measureText(String.valueOf(label)));
        }
        boolean labelsLeft = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float left = getPaddingLeft() + (labelsLeft ? labelWidth + gap : 0f);
        float right = getWidth() - getPaddingRight() - (labelsLeft ? 0f : labelWidth + gap);
        float top = getPaddingTop();
        if (axisLeft.isEnabled()) {
            // Only 0 and the axis maximum are labelled, with no value grid lines, unlike
            // MPAndroidChart, which spreads several labels and grid lines along each value axis.
            top += drawAxisLabels(canvas, axisLeft, axisMax, left, right, top, true);
        }
        if (axisRight.isEnabled()) {
            bottom -= drawAxisLabels(canvas, axisRight, axisMax, left, right, bottom, false);
        }
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        float rowHeight = (bottom - top) / rows;

        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setColor(xAxis.getTextColor());
        paint.setTextAlign(labelsLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int r = 0; r < xVals.size(); r++) {
            float y = centredBaseline(bottom - (r + 0.5f) * rowHeight);
            canvas.drawText(String.valueOf(xVals.get(r)), labelsLeft ? left - gap : right + gap, y, paint);
        }
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp(1f));
        if (xAxis.isDrawGridLines()) {
            for (int r = 0; r <= rows; r++) {
                canvas.drawLine(left, bottom - r * rowHeight, right, bottom - r * rowHeight, paint);
            }
        }
        if (xAxis.isDrawAxisLine()) {
            float x = labelsLeft ? left : right;
            canvas.drawLine(x, top, x, bottom, paint);
        }

        // Each row is shared by the data sets' bars, after leaving the set's space percent free.
        paint.setTextSize(dp(data.getValueTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        for (int d = 0; d < sets.size(); d++) {
            BarDataSet set = sets.get(d);
            float space = rowHeight * set.getBarSpacePercent() / 100f;
            float barHeight = (rowHeight - space) / sets.size();
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float barTop = bottom - (e.getXIndex() + 1) * rowHeight + space / 2f + d * barHeight;
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, barTop, right, barTop + barHeight, paint);
                }
                // A negative value draws an empty bar here, while MPAndroidChart draws it on the
                // other side of zero.
                float end = left + (right - left) * Math.max(0f, e.getVal()) / axisMax;
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, barTop, end, barTop + barHeight, paint);
                paint.setColor(data.getValueTextColor());
                canvas.drawText(formatValue(e.getVal()), end + gap, centredBaseline(barTop + barHeight / 2f), paint);
            }
        }
    }

    /** Draws 0 and the axis maximum at the ends of a value axis; returns the height it takes. */
    private float drawAxisLabels(Canvas canvas, YAxis axis, float axisMax, float left, float right, float edge, boolean atTop) {
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setColor(Color.BLACK);
        float baseline = atTop ? edge - paint.ascent() : edge - paint.descent();
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(formatValue(0f), left, baseline, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(formatValue(axisMax), right, baseline, paint);
        return paint.getFontSpacing();
    }
}
