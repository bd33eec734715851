// Stand-in for MPAndroidChart: base view of the charts, holding the data, description and legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;

import java.util.List;

/**
 * Extends View directly, whereas the library's Chart extends ViewGroup.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private String description = "";
    private T data;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return data;
    }

    /**
     * Only stores the data and redraws; the library's setData also works out offsets and a default
     * value formatter and tells the chart that its data changed.
     */
    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected String formatValue(float value) {
        return data.getValueFormatter().getFormattedValue(value);
    }

    /** Baseline that centres the current paint's text vertically on centerY. */
    protected float centredBaseline(float centerY) {
        return centerY - (paint.ascent() + paint.descent()) / 2f;
    }

    /**
     * Draws the description (bottom right) and, if enabled, the legend (a row of the x labels in the
     * first data set's colours) along the bottom; returns the bottom edge left for the chart.
     */
    protected float drawLegendAndDescription(Canvas canvas) {
        float bottom = getHeight() - getPaddingBottom();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(10f));
        if (description != null && !description.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight(), bottom - paint.descent(), paint);
            bottom -= paint.getFontSpacing();
        }
        if (legend.isEnabled() && data != null && !data.getDataSets().isEmpty()) {
            DataSet<?> set = data.getDataSets().get(0);
            List<String> labels = data.getXVals();
            float baseline = bottom - paint.descent();
            float box = paint.getTextSize();
            float x = getPaddingLeft();
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < labels.size(); i++) {
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, baseline - box, x + box, baseline, paint);
                x += box + dp(4f);
                String label = String.valueOf(labels.get(i));
                paint.setColor(Color.BLACK);
                canvas.drawText(label, x, baseline, paint);
                x += paint.measureText(label) + dp(10f);
            }
            bottom -= paint.getFontSpacing();
        }
        return bottom;
    }
}
