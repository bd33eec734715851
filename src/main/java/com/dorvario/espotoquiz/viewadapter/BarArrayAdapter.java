/*
 * Adapter for a list of statistics rows. Each row shows a name with its icon, the two team values,
 * and either a horizontal bar chart (average, own team, compared team) or a no-bar placeholder.
 * Each row's open or closed state is kept in a per-position flag. A tap flips the flag and
 * refreshes the list, and getView compares the flag with the row's current layout, starting an
 * expand animation when they differ. Only the points row starts open.
 */
package com.dorvario.espotoquiz.viewadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.animation.ExpandAnimation;
import com.dorvario.espotoquiz.model.BarValues;
import com.dorvario.espotoquiz.system.Util;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Bar Chart Adapter class
 */
public class BarArrayAdapter extends ArrayAdapter<BarValues>
{
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "BarArrayAdapter";

    /**
     * Holds one flag per item, indexed by list position, all false at construction. getView and
     * toggle read it by position, so it needs an entry for every row shown.
     */
    private ArrayList<Boolean> isVisible;

    private String myTeamName;
    private String teamNameToCompare;
    private String average;

    public BarArrayAdapter(Context context, ArrayList<BarValues> values, String teamToCompare, String myTeam, String averageValues)
    {
        super(context, 0, values);
        // The limit passed to the label shortening is 30 on tablets and 18 otherwise.
        int shortenByCharCount;
        if (DorvarioCoreApplication.isTablet())
        {
            shortenByCharCount = 30;
        } else
        {
            shortenByCharCount = 18;
        }

        //shorten a team name if it's too long
        teamNameToCompare = Util.checkStringLength(teamToCompare, shortenByCharCount);
        myTeamName = Util.checkStringLength(myTeam, shortenByCharCount);
        average = Util.checkStringLength(averageValues, shortenByCharCount);
        this.isVisible = new ArrayList<Boolean>();
        //mark all values as not visible
        for (int i = 0; i < values.size(); i++)
        {
            isVisible.add(i, false);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final BarValues barValues = getItem(position);
        BarData data = null;
        LinearLayout.LayoutParams chartParams = null;

        View view = convertView;
        ViewHolder holder = null;

        boolean show;

        // Each value is truncated to int before comparing, so the third test means a total below
        // 1. For example, own team 0.7, other team 0 and total 0.5 all become 0, and the row shows
        // the placeholder instead of a chart.
        if ((int) barValues.getMyTeam() == 0
                && (int) barValues.getOtherTeam() == 0
                && ((int) barValues.getTotal() <= 0.1))
        {
            show = false;
        }
        else
        {
            show = true;
        }

        // Built for every row, even when it goes unused because show is false.
        data = generateBarData(barValues);

        //first created view
        if (convertView == null)
        {
            holder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_statistics, null);
            holder.icon = view.findViewById(R.id.statistics_icon_item);
            holder.myTeam = view.findViewById(R.id.statistics_my_team_item);
            holder.otherTeam = view.findViewById(R.id.statistics_other_team_item);
            holder.chart = view.findViewById(R.id.bar_chart);
            holder.noBar = view.findViewById(R.id.no_bar);

            //Improve the layout for every single bar
            if (barValues.getName().equals(view.getContext().getString(R.string.statistic_points)))
            {
                chartParams = (LinearLayout.LayoutParams) holder.chart.getLayoutParams();
                if (DorvarioCoreApplication.isTablet())
                {
                    chartParams.setMargins(0, 0, 10, 0);
                } else
                {
                    chartParams.setMargins(0, 0, 5, 0);
                }

                if (show)
                {
                    holder.chart.setVisibility(View.VISIBLE);
                } else
                {
                    holder.noBar.setVisibility(View.VISIBLE);
                }
                isVisible.set(position, true);
            }

            // Storing the holder as the tag lets recycled rows reach their child views without
            // searching again.
            view.setTag(holder);
        } else
        {
            //view already defined, just retrieve the holder and set the new values
            holder = (ViewHolder) view.getTag();

            // The view not used by this row is hidden again, as when first inflated, so nothing
            // from an earlier row stays visible.
            View hiddenView = show ? holder.noBar : holder.chart;
            // Besides GONE, the unused view's bottom margin is set to minus its height, which the
            // expanded check further down reads as collapsed.
            hiddenView.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) hiddenView.getLayoutParams()).bottomMargin = -hiddenView.getLayoutParams().height;
        }

        //set value
        holder.icon.setText(barValues.getName());
        // The image resource goes in the top drawable slot, above the name.
        holder.icon.setCompoundDrawablesWithIntrinsicBounds(0, barValues.getImageResource(), 0, 0);
        // Team counts are shown truncated; for example, 12.8 displays as 12.
        holder.myTeam.setText(String.valueOf((int) barValues.getMyTeam()));
        holder.otherTeam.setText(String.valueOf((int) barValues.getOtherTeam()));
        if (show)
        {
            holder.chart.setDescription("");
            holder.chart.setDrawBarShadow(false);
            holder.chart.setPinchZoom(false);
            holder.chart.setDrawGridBackground(false);
            holder.chart.setHighlightEnabled(false);
            holder.chart.setTouchEnabled(false);

            XAxis x = holder.chart.getXAxis();
            x.setPosition(XAxis.XAxisPosition.BOTTOM);
            x.setDrawAxisLine(false);
            x.setDrawGridLines(false);

            if (DorvarioCoreApplication.isTablet())
            {
                x.setTextSize(16f);
            } else
            {
                x.setTextSize(12f);
            }

            x.setTextColor(view.getResources().getColor(R.color.black));

            YAxis yl = holder.chart.getAxisLeft();
            // Space kept above the highest bar is 15 on phones and 8 on tablets.
            int topSpace = 15;
            if (DorvarioCoreApplication.isTablet())
            {
                topSpace = 8;
            }
            yl.setSpaceTop(topSpace);
            yl.setEnabled(false);
            if (DorvarioCoreApplication.isTablet())
            {
                yl.setTextSize(16f);
            } else
            {
                yl.setTextSize(12f);
            }

            YAxis yr = holder.chart.getAxisRight();
            yr.setEnabled(false);

            holder.chart.setData(data);

            Legend legend = holder.chart.getLegend();
            legend.setEnabled(false);
            // Redraws the chart with the new data, so a recycled row shows this row's values.
            holder.chart.invalidate();
        }

        boolean expanded = true;

        if (show)
        {
            chartParams = (LinearLayout.LayoutParams) holder.chart.getLayoutParams();
        } else
        {
            chartParams = (LinearLayout.LayoutParams) holder.noBar.getLayoutParams();
        }
        // A negative bottom margin marks the shown view as collapsed; zero or more counts as
        // expanded.
        if (chartParams.bottomMargin < 0)
        {
            expanded = false;
        }

        //Expand or hide view if it's not visible
        if (isVisible.get(position) != expanded)
        {
            if (show)
            {
                expand(holder.chart);
            } else
            {
                expand(holder.noBar);
            }
        }

        //OnClick Listener to expand or hide the bar of the current view
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggle(position);
            }
        });

        return view;
    }

    /**
     * Toggle the boolean of the isVisible ArrayList and notify data changes
     *
     * @param position Position in the ArrayList
     */
    private void toggle(int position)
    {
        if (isVisible.get(position))
        {
            isVisible.set(position, false);
        } else
        {
            isVisible.set(position, true);
        }

        // Rebinding through getView is what starts the animation; toggle itself touches no views.
        notifyDataSetChanged();
    }

    /**
     * Start the expand/hide animation on the view
     *
     * @param view View to expand/hide
     */
    private void expand(View view)
    {
        if (view != null) view.startAnimation(new ExpandAnimation(view, 200));
    }

    /**
     * Generate the Bar data
     *
     * @return The generated barData
     */
    private BarData generateBarData(BarValues barValues)
    {
        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
        ArrayList<String> barEntriesTitle = new ArrayList<String>();
        ArrayList<Integer> colorForBar = new ArrayList<Integer>();

        // X indexes 0, 1 and 2 hold total, own team and compared team. This matches the label
        // order (average, own, compared) and the color order below. Values are truncated to int.
        barEntries.add(new BarEntry((int) barValues.getTotal(), 0));
        barEntries.add(new BarEntry((int) barValues.getMyTeam(), 1));
        barEntries.add(new BarEntry((int) barValues.getOtherTeam(), 2));

        barEntriesTitle.add(average);
        barEntriesTitle.add(myTeamName);
        barEntriesTitle.add(teamNameToCompare);

        colorForBar.add(Color.rgb(254, 149, 7));
        colorForBar.add(Color.rgb(51, 181, 229));
        colorForBar.add(Color.rgb(173, 255, 47));

        BarDataSet barDataSet = new BarDataSet(barEntries, "");
        barDataSet.setBarSpacePercent(20f);
        barDataSet.setColors(colorForBar);

        ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
        barDataSets.add(barDataSet);

        BarData result = new BarData(barEntriesTitle, barDataSets);

        //Size and color of the values in the bar
        result.setValueTextColor(getContext().getResources().getColor(R.color.black));
        if (DorvarioCoreApplication.isTablet())
        {
            result.setValueTextSize(16f);
        } else
        {
            result.setValueTextSize(12f);
        }
        result.setValueFormatter(new ValueFormatter()
        {
            // The pattern "0" prints no decimal places, so a bar value of 12.0 shows as 12.
            protected DecimalFormat mFormat = new DecimalFormat("0");

            @Override
            public String getFormattedValue(float value)
            {
                return mFormat.format(value);
            }
        });

        return result;
    }

    /**
     * The view default holder
     */
    private class ViewHolder
    {
        /**
         * These fields are filled once when a row is inflated, then reused for every later binding
         * of that recycled view.
         */
        TextView icon;
        TextView myTeam;
        TextView otherTeam;
        HorizontalBarChart chart;
        TextView noBar;
    }
}
