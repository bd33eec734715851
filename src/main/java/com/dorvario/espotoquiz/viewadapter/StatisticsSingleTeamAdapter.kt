/*
 * Supplies the two pages of one team's statistics pager, resuming only the current fragment. The
 * adapter keeps its own references to both page fragments, so animate can act on whichever page is
 * shown.
 */
package com.dorvario.espotoquiz.viewadapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.dorvario.espotoquiz.fragments.statistics.StatisticsSinglePointsFragment
import com.dorvario.espotoquiz.fragments.statistics.StatisticsSingleTasksFragment
import com.dorvario.espotoquiz.model.StatisticsTeam

/**
 * Both pages are built once in init and reused, so getItem never creates a fresh fragment; when
 * the pager shows fragments restored from saved state instead, instantiateItem keeps those.
 */
class StatisticsSingleTeamAdapter(fm: FragmentManager, statisticsTeam: StatisticsTeam, maxPoints: Int, maxTasks: Int) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
{
    private var pointsFragment: StatisticsSinglePointsFragment
    private var tasksFragment: StatisticsSingleTasksFragment
    override fun getItem(position: Int): Fragment
    {
        // Position 1 is the tasks page; any other position, including 0, gives the points page.
        return if (position == 1) tasksFragment else pointsFragment
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any
    {
        // This may return a fragment the FragmentManager restored rather than the one made in
        // init; taking it into the field keeps animate aimed at the fragment actually on screen.
        val fragment = super.instantiateItem(container, position)
        if (fragment is StatisticsSingleTasksFragment) tasksFragment = fragment
        else if (fragment is StatisticsSinglePointsFragment) pointsFragment = fragment
        return fragment
    }

    fun animate(position: Int)
    {
        when (position)
        {
            // Uses the same position mapping as getItem, so animate acts on the page at that
            // position.
            1 -> tasksFragment.animate()
            else -> pointsFragment.animate()
        }
    }

    override fun getCount(): Int
    {
        // Fixed at two pages, so the pager only asks for positions 0 and 1.
        return 2
    }

    companion object
    {
        private val LOG_TAG: String = StatisticsSingleTeamAdapter::class.java.simpleName
    }

    init
    {
        pointsFragment = StatisticsSinglePointsFragment(statisticsTeam, maxPoints)
        tasksFragment = StatisticsSingleTasksFragment(statisticsTeam, maxTasks)
    }
}
