// Stand-in for MPAndroidChart: pie (or ring) chart drawing its slices, value labels and centre text.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private final RectF oval = new RectF();
    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean holeColorTransparent;
    private float holeRadius = 50f;
    private float rotationAngle = 270f;
    private boolean drawSliceText = true;
    private boolean drawCenterText = true;
    private String centerText = "";
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;
    // Animation progress: X scales the slices' angles, Y the radius.
    private float phaseX = 1f;
    private float phaseY = 1f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** This stand-in draws no highlighted slices (it has no touch), so there is nothing to set or clear. */
    public void highlightValues(Highlight[] highs) {
    }

    /** Grows the slices' angles over durationMillisX and the radius over durationMillisY. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(durationMillisX, true);
        animatePhase(durationMillisY, false);
    }

    private void animatePhase(int durationMillis, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            if (x) {
                phaseX = (float) a.getAnimatedValue();
            } else {
                phaseY = (float) a.getAnimatedValue();
            }
            invalidate();
        });
        animator.start();
    }

    /** Labels show each value as a percentage of the total instead of the value. */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    /** A transparent hole shows what is behind the chart; otherwise it is filled white. */
    public void setHoleColorTransparent(boolean transparent) {
        holeColorTransparent = transparent;
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** Touch rotation is not part of this stand-in. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** Angle in degrees (clockwise from 3 o'clock) where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** Draw each slice's x label under its value. */
    public void setDrawSliceText(boolean draw) {
        drawSliceText = draw;
    }

    public void setDrawCenterText(boolean draw) {
        drawCenterText = draw;
    }

    public void setCenterText(String text) {
        centerText = text;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    /** Size in dp (the app passes an Int literal from Kotlin). */
    public void setCenterTextSize(int size) {
        centerTextSize = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float bottom = drawLegendAndDescription(canvas);
        float cx = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float cy = (getPaddingTop() + bottom) / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), bottom - getPaddingTop()) / 2f * phaseY;
        if (getData() != null && radius > 0) {
            drawSlices(canvas, getData(), cx, cy, radius);
        }
        if (drawCenterText && centerText != null && !centerText.isEmpty()) {
            paint.setColor(centerTextColor);
            paint.setTextSize(dp(centerTextSize));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText, cx, centredBaseline(cy), paint);
        }
    }

    private void drawSlices(Canvas canvas, PieData data, float cx, float cy, float radius) {
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        float total = 0f;
        for (Entry e : entries) {
            total += e.getVal();
        }
        if (total <= 0f) {
            return;
        }
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        float space = entries.size() > 1 ? set.getSliceSpace() : 0f;
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getVal() / total * 360f * phaseX;
            float gap = Math.min(space, sweep);
            paint.setColor(set.getColor(i));
            if (inner > 0f) {
                // a ring segment: an arc stroked as wide as the ring, leaving the hole uncovered
                float middle = (radius + inner) / 2f;
                oval.set(cx - middle, cy - middle, cx + middle, cy + middle);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius - inner);
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, false, paint);
                paint.setStyle(Paint.Style.FILL);
            } else {
                oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
                canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, paint);
            }
            angle += sweep;
        }
        if (inner > 0f && !holeColorTransparent) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, inner, paint);
        }

        float labelRadius = inner > 0f ? (radius + inner) / 2f : radius * 0.7f;
        paint.setTextSize(dp(data.getValueTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(data.getValueTextColor());
        angle = rotationAngle;
        for (Entry e : entries) {
            float sweep = e.getVal() / total * 360f * phaseX;
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = cx + labelRadius * (float) Math.cos(middle);
            float y = centredBaseline(cy + labelRadius * (float) Math.sin(middle));
            float value = usePercentValues ? e.getVal() / total * 100f : e.getVal();
            canvas.drawText(formatValue(value), x, y, paint);
            if (drawSliceText && e.getXIndex() < data.getXVals().size()) {
                canvas.drawText(String.valueOf(data.getXVals().get(e.getXIndex())), x, y + paint.getFontSpacing(), paint);
            }
            angle += sweep;
        }
    }
}
