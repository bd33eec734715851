/*
 * Shows one team's task results as a ring chart each time the fragment resumes. The chart has up
 * to four slices: solved, wrong, unfinished and the tasks still open out of maxTasks. The icon
 * view shows only maxTasks. onResume sets that text and then calls setUpPieChartTasks, which
 * builds three parallel lists of label, value and colour for the inherited createPieData. animate
 * clears highlights and replays the animation on the same chart.
 */
package com.dorvario.espotoquiz.fragments.statistics

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.espotoquiz.R
import com.dorvario.espotoquiz.model.StatisticsTeam
import com.github.mikephil.charting.charts.PieChart

/**
 * Shows one team's correct, wrong and unfinished tasks against maxTasks; the constructor values
 * are not restored, so a recreated fragment gets the empty defaults instead.
 */
class StatisticsSingleTasksFragment(private val statisticsTeam: StatisticsTeam = StatisticsTeam(), private val maxTasks: Int = 0) : StatisticsSingleItemFragment() {

    /**
     * The layout is inflated without attaching it, because the fragment manager adds the returned
     * view to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.statistics_single_tasks, container, false)
    }

    /**
     * Runs on every resume, so the text and chart are rebuilt from the constructor values each
     * time.
     */
    override fun onResume() {
        super.onResume()

        requireView().findViewById<TextView>(
            R.id.statisticsTasksIcon
        ).text = maxTasks.toString()

        setUpPieChartTasks()
    }

    /**
     * The safe calls guard the lookups, but requireView still throws when the fragment has no
     * view. animate must therefore run between onCreateView and onDestroyView.
     */
    override fun animate() {
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        )?.highlightValues(null)
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        )?.animateXY(1000, 1000)
    }

    /**
     * Slices are added in a fixed order: solved, wrong, unfinished, open. Their labels are literal
     * strings rather than resources, and they are never drawn because slice text and the legend
     * are both switched off.
     */
    private fun setUpPieChartTasks() {
        var xVals: ArrayList<String> = ArrayList<String>()
        var yVals: ArrayList<Int> = ArrayList<Int>()
        var colors: ArrayList<Int> = ArrayList<Int>()

        // Each count of zero or below is skipped, so a team with no wrong answers gets no empty
        // wrong slice.
        if (statisticsTeam.correct > 0) {
            xVals.add("solved")
            yVals.add(statisticsTeam.correct)
            colors.add(Color.rgb(0, 238, 118))
        }
        if (statisticsTeam.wrong > 0) {
            xVals.add("wrong")
            yVals.add(statisticsTeam.wrong)
            colors.add(Color.rgb(255, 64, 64))
        }

        if (statisticsTeam.unfinished > 0) {
            xVals.add("unfinished")
            yVals.add(statisticsTeam.unfinished)
            colors.add(Color.rgb(0, 153, 204))
        }
        // With maxTasks 10, correct 4, wrong 2 and unfinished 1, open is 3. If the three counts
        // add up to more than maxTasks, open is zero or negative and no open slice is added.
        val open = maxTasks - statisticsTeam.correct - statisticsTeam.wrong - statisticsTeam.unfinished
        if (open > 0) {
            xVals.add("open_tasks")
            yVals.add(open)
            colors.add(Color.rgb(160, 160, 160))
        }

        // configure pie chart
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).setUsePercentValues(false)
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).setClickable(false)

        // enable hole and configure
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).setHoleColorTransparent(true)
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).setHoleRadius(60f)
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).setDescription("")

        // enable rotation of the chart by touch
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).setDrawHoleEnabled(true)
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).setRotationEnabled(true)
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).setRotationAngle(0f)

        requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).setDrawSliceText(false)
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).setDrawCenterText(true)
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).setCenterText("")
        // The white centre-text colour is resolved against
        // DorvarioCoreApplication.getCurrentActivity() rather than against this fragment's own
        // context.
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).setCenterTextColor(
            ContextCompat.getColor(
                DorvarioCoreApplication.getCurrentActivity(), R.color.white
            )
        )
        if(DorvarioCoreApplication.isTablet()) {
            requireView().findViewById<PieChart>(
                R.id.chartTasks
            ).setCenterTextSize(26)
        } else
            requireView().findViewById<PieChart>(
                R.id.chartTasks
            ).setCenterTextSize(26)

        // createPieData receives the aligned lists; with all counts zero they are empty and the chart
        // has no slices.
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).data  = createPieData(xVals, yVals, colors)

        // The chart is made visible only after its data has been set.
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).visibility = View.VISIBLE
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).invalidate()
        // undo all highlights
        requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).highlightValues(null)

        // With the legend disabled and slice text off, only the coloured slices identify each
        // category.
        val legend = requireView().findViewById<PieChart>(
            R.id.chartTasks
        ).legend
        legend.isEnabled=false;
    }
}
