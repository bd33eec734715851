package com.dorvario.espotoquiz.fragments.statistics

import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.espotoquiz.R
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.utils.ValueFormatter
import java.text.DecimalFormat

/**
 * The base class for single fragments to use
 */
abstract class StatisticsSingleItemFragment : Fragment() {
    /**
     * Call to animate this fragment.
     */
    abstract fun animate()

    /**
     * Creates a pie chart from the given data
     *
     * @param pieNames ArrayList<String> - the names of the pie elements
     * @param pieValues ArrayList<Integer> - the associated values
     * @param colors ArrayList<Integer> - the colors to use
     * @return PieData - a pie data object
     */
    protected fun createPieData(pieNames: ArrayList<String>, pieValues: ArrayList<Int>, colors: ArrayList<Int>): PieData {
        // Entries are tied to names by index, so the lists must line up; pieValues shorter than
        // pieNames throws an IndexOutOfBoundsException.
        val xVals = ArrayList<String?>()
        val yVals = ArrayList<Entry?>()
        val size = pieNames.size
        for (i in 0 until size) {
            xVals.add(pieNames[i])
            yVals.add(Entry(pieValues[i].toFloat(), i))
        }
        val pieDataSet = PieDataSet(yVals, "")
        pieDataSet.setSliceSpace(3f)
        pieDataSet.setColors(colors)
        val pieData = PieData(xVals, pieDataSet)
        pieData.setValueFormatter(object : ValueFormatter {
            // The pattern "0" prints whole numbers only, so 2.6 is shown as "3".
            var mFormat = DecimalFormat("0")
            override fun getFormattedValue(value: Float): String {
                return mFormat.format(value.toDouble())
            }
        })
        pieData.setValueTextColor(ContextCompat.getColor(getContext()!!, R.color.white))
        // Tablets get larger value text, 26 against 16 on phones.
        if (DorvarioCoreApplication.isTablet()) {
            pieData.setValueTextSize(26f)
        } else {
            pieData.setValueTextSize(16f)
        }
        pieData.setValueTextColor(Color.WHITE)
        return pieData
    }
}
