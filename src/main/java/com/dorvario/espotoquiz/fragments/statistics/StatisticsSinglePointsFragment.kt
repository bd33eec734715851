/*
 * Fills a points screen for one team each time the fragment resumes: both title views get the
 * localized points label, the icon view gets the maximum plus any excess, and a ring chart splits
 * maxPoints into the team's points and the still-open remainder. onResume sets the texts first and
 * then calls setUpPieChartPoints. That method gathers three parallel lists of label, value and
 * colour and passes them to the inherited createPieData. animate only clears highlights and
 * replays the animation on that chart, so it shows data only after onResume has filled it.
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
 * Shows one team's points against maxPoints as a pie chart; both values come in through the
 * constructor rather than arguments, so a recreated fragment gets the empty defaults instead.
 */
class StatisticsSinglePointsFragment(private val statisticsTeam: StatisticsTeam = StatisticsTeam(), private val maxPoints: Int = 0) : StatisticsSingleItemFragment() {
    /**
     * The layout is inflated without attaching it, because the fragment manager adds the returned
     * view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.statistics_single_points, container, false)
    }

    /**
     * Runs on every resume, so all texts and chart data are rebuilt from the constructor values
     * each time instead of being kept across pauses.
     */
    override fun onResume() {
        super.onResume()
        val pointsStatistics: String = getString(R.string.statistic_points)

        requireView().findViewById<TextView>(
            R.id.statisticsMyTeam
        ).text = pointsStatistics
        // The second title is the points label followed by the open label in parentheses, both
        // taken from string resources.
        var title: String = pointsStatistics + " (" + getString(R.string.statistic_open) + ")"
        requireView().findViewById<TextView>(
            R.id.statisticsTotal
        ).text = title

        requireView().findViewById<TextView>(
            R.id.statisticsPointsIcon
        ).text = statisticsTeam.name

        // With maxPoints 100 and 80 points this gives "100"; with 120 points it gives "100 \n+
        // 20", putting the excess over the maximum on a second line.
        val pointsText =
            if (maxPoints >= statisticsTeam.points) maxPoints.toString() else maxPoints.toString() +
                    " \n+ " + (statisticsTeam.points - maxPoints)
        requireView().findViewById<TextView>(
        R.id.statisticsPointsIcon
        ).text = pointsText

        setUpPieChartPoints()
    }

    override fun animate() {
        requireView().findViewById<PieChart>(
            R.id.chartPoints
        )?.highlightValues(null)
        requireView().findViewById<PieChart>(
            R.id.chartPoints
        )?.animateXY(1000, 1000)
    }

    /**
     * The three lists stay index-aligned because each slice adds its label, value and colour
     * together, and createPieData can only pair them by position.
     */
    private fun setUpPieChartPoints() {
        var xVals: ArrayList<String> = ArrayList<String>()
        var yVals: ArrayList<Int> = ArrayList<Int>()
        var colors: ArrayList<Int> = ArrayList<Int>()

        // A score of zero or below adds no slice for the team.
        if (statisticsTeam.points > 0) {
            xVals.add(statisticsTeam.name)
            yVals.add(statisticsTeam.points)
            colors.add(Color.rgb(51, 181, 229))
        }

        // With maxPoints 100 and 80 points, open is 20 and gets its own slice. With 120 points,
        // open is -20, so only the team slice is drawn. With both values 0, all three lists stay
        // empty.
        val open = maxPoints - statisticsTeam.points
        if (open > 0) {
            xVals.add(getString(R.string.statistic_open))
            yVals.add(open)
            colors.add(Color.rgb(160, 160, 160))
        }

        // configure pie chart
        requireView().findViewById<PieChart>(
            R.id.chartPoints
        ).setUsePercentValues(false)
        requireView().findViewById<PieChart>(
            R.id.chartPoints
        ).setClickable(false)

        // enable hole and configure
        requireView().findViewById<PieChart>(
            R.id.chartPoints
        ).setHoleColorTransparent(true)
        requireView().findViewById<PieChart>(
            R.id.chartPoints
        ).setHoleRadius(60f)
        requireView().findViewById<PieChart>(
            R.id.chartPoints
        ).setDescription("")

        // enable rotation of the chart by touch
        requireView().findViewById<PieChart>(
            R.id.chartPoints
        ).setDrawHoleEnabled(true)
        requireView().findViewById<PieChart>(
            R.id.chartPoints
        ).setRotationEnabled(true)
        requireView().findViewById<PieChart>(
            R.id.chartPoints
        ).setRotationAngle(0f)

        requireView().findViewById<PieChart>(
            R.id.chartPoints
        ).setDrawSliceText(false)
        requireView().findViewById<PieChart>(
            R.id.chartPoints
        ).setDrawCenterText(true)
        requireView().findViewById<PieChart>(
            R.id.chartPoints
        ).setCenterText("")
        // requireContext throws if the fragment is not attached, which cannot be the case while
        // onResume is running.
        requireContext().let { context ->
            requireView().findViewById<PieChart>(
                R.id.chartPoints
            ).setCenterTextColor(
                ContextCompat.getColor(
                    context, R.color.white
                )
            )
        }
        if(DorvarioCoreApplication.isTablet()) {
            requireView().findViewById<PieChart>(
                R.id.chartPoints
            ).setCenterTextSize(26)
        } else
            requireView().findViewById<PieChart>(
                R.id.chartPoints
            ).setCenterTextSize(26)
        // The new data replaces whatever the chart showed on the previous resume.
        requireView().findViewById<PieChart>(
            R.id.chartPoints
        ).data  = createPieData(xVals, yVals, colors)

        requireView().findViewById<PieChart>(
            R.id.chartPoints
        ).visibility = View.VISIBLE
        requireView().findViewById<PieChart>(
            R.id.chartPoints
        ).invalidate()
        // undo all highlights
        requireView().findViewById<PieChart>(
            R.id.chartPoints
        ).highlightValues(null)

        // Slice text is off and the legend is disabled here, so the labels in xVals never appear
        // on screen; only the coloured slices are visible.
        val legend = requireView().findViewById<PieChart>(
            R.id.chartPoints
        ).legend
        legend.isEnabled=false
    }
}
