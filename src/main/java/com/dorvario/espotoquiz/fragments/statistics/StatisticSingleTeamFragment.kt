/*
 * Shows the logged-in team's statistics on a two-page pager, page 0 for points and page 1 for
 * tasks, with one button for each page. On every resume the fragment recomputes totals from the
 * locally stored quiz list into mStatistic and then requests statistics from the server. The
 * response callback adds the team's distance and name and sets up the pager adapter. Button taps
 * switch pages, while page changes move the selection marker and make the adapter animate the
 * page. A failed request sends the user back to the previous fragment.
 */
package com.dorvario.espotoquiz.fragments.statistics

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.espotoquiz.R
import com.dorvario.espotoquiz.client.UseCase
import com.dorvario.espotoquiz.controller.SimpleServerRequestController
import com.dorvario.espotoquiz.enums.FragmentInteractionEnum
import com.dorvario.espotoquiz.enums.QuizzieStatus
import com.dorvario.espotoquiz.fragments.AbstractFragment
import com.dorvario.espotoquiz.model.StatisticsTeam
import com.dorvario.espotoquiz.preferences.QuizListPreference
import com.dorvario.espotoquiz.response.StatisticsResponse
import com.dorvario.espotoquiz.system.Util
import com.dorvario.espotoquiz.viewadapter.StatisticsSingleTeamAdapter
import com.google.gson.JsonObject

/**
 * A simple [Fragment] subclass.
 */
class StatisticSingleTeamFragment : AbstractFragment() {
    /**
     * The max points for this quiz. Gets calculated automatically
     */
    private var maxPoints = 0

    /**
     * The max tasks for this quiz. Gets calculated automatically
     */
    private var maxTasks = 0
    /**
     * These views are looked up in onViewCreated, and findViewById returns null when the layout
     * lacks the id. That is why each use below checks for null first.
     */
    private var statisticsButtonPoints: View? = null
    private var statisticsPointsSelected: View? = null
    private var statisticsButtonTasks: View? = null
    private var statisticsTasksSelected: View? = null
    private var statisticsPager: ViewPager? = null
    /**
     * The stats of the logged in team
     */
    private val mStatistic: StatisticsTeam = StatisticsTeam()

    /**
     * This is the statistic adapter
     */
    private var statisticsSingleTeamAdapter: StatisticsSingleTeamAdapter? = null
    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_statistic_single_team
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statisticsButtonPoints = layout.findViewById(R.id.statisticsButtonPoints)
        statisticsPointsSelected = layout.findViewById(R.id.statisticsPointsSelected)
        statisticsButtonTasks = layout.findViewById(R.id.statisticsButtonTasks)
        statisticsTasksSelected = layout.findViewById(R.id.statisticsTasksSelected)
        statisticsPager = layout.findViewById(R.id.statisticsPager)
    }

    override fun onResume() {
        super.onResume()
        // Totals must be ready before the request, because setUpPager hands maxPoints and maxTasks
        // to a newly created adapter.
        calculateStatistics()
        setUpButtons()
        if (null != statisticsPager) {
            // Swiping keeps the selection marker and the animation in step with the visible page,
            // just as a button tap does.
            statisticsPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    setButtonPosition(position)
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }
        sendRequest()
        // statisticsSingleTeamAdapter is set only by setUpPager from the request callback, so this
        // initial highlight runs only if that has already happened at this point.
        if (null != statisticsSingleTeamAdapter) {
            setButtonPosition(0)
        }
    }

    /**
     * To calculate the statistic
     */
    private fun calculateStatistics() {
        // Everything is reset because this method runs on every resume. Without the reset, counts
        // would add up across resumes.
        maxPoints = 0
        maxTasks = 0
        mStatistic.setCorrect(0)
        mStatistic.setPoints(0)
        mStatistic.setWrong(0)
        mStatistic.setUnfinished(0)
        // Each quiz adds to maxPoints and maxTasks whatever its status. For example, a solved quiz
        // worth 10, a failed one worth 5 and a checked-in open one worth 8 give maxPoints 23,
        // maxTasks 3, correct 1, points 10, wrong 1 and unfinished 1.
        for (quizzie in QuizListPreference.getQuizzieList()) {
            maxPoints += quizzie.points
            maxTasks++
            when (quizzie.status) {
                // Only solved quizzes earn points. A quiz that is neither solved nor failed counts
                // as unfinished only if the team has checked in there.
                QuizzieStatus.solved -> {
                    mStatistic.setCorrect(mStatistic.correct + 1)
                    mStatistic.setPoints(mStatistic.points + quizzie.points)
                }
                QuizzieStatus.failed -> mStatistic.setWrong(mStatistic.wrong + 1)
                else ->
                    if (quizzie.isCheckedIn) mStatistic.setUnfinished(mStatistic.unfinished + 1)
            }
        }
    }

    /**
     * To setup the statistic buttons
     */
    private fun setUpButtons() {
        // Page 0 holds the points view and page 1 the tasks view, matching the indices used in
        // setButtonPosition.
        if (null != statisticsButtonPoints) {
            statisticsButtonPoints!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    Util.singleButtonVibration(v.getContext())
                    if (null != statisticsPager) statisticsPager!!.setCurrentItem(0)
                }
            })
        }
        if (null != statisticsButtonTasks) {
            statisticsButtonTasks!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    Util.singleButtonVibration(v.getContext())
                    if (null != statisticsPager) statisticsPager!!.setCurrentItem(1)
                }
            })
        }
    }

    /**
     * Send a statistics request
     */
    private fun sendRequest() {
        // The anonymous subclass supplies how the JSON is parsed and what happens after an error.
        // The callback applies the result to mStatistic.
        object : SimpleServerRequestController<StatisticsResponse>(
            activity!!, UseCase.STATISTICS_INFO, object : CallbackResponse<StatisticsResponse> {
                override fun call(response: StatisticsResponse?) {
                    // A response that arrives after the user left the screen has nothing to show on.
                    if (null == context) return
                    // A missing response or teamStats leaves distance and name at their previous
                    // values, but the pager is still set up.
                    if (null != response && null != response.teamStats) {
                        //look for our team
                        val team: StatisticsTeam? = response.teamStats.get(response.ownTeamId.toString())
                        mStatistic.setDistance(if (null != team) team.distance else 0.0)
                        mStatistic.setName(team?.name ?: "")
                    }
                    setUpPager()
                }
            }) {
            override fun createResponse(jsonObject: JsonObject): StatisticsResponse {
                return StatisticsResponse(jsonObject)
            }

            override fun onAfterError(errorResponse: ErrorResponse) {
                // After an error the fragment asks its listener to navigate back to the previous
                // fragment.
                mListener.onFragmentInteraction(FragmentInteractionEnum.PREVIOUS_FRAGMENT)
            }
        }.executeSimpleRequest()
    }

    /**
     * Sets up/updates the pager
     */
    private fun setUpPager() {
        // An adapter already on the pager is kept, so it keeps the maxPoints and maxTasks from
        // when it was created. mStatistic is the same object each time and is updated in place.
        var adapter: PagerAdapter? = null
        if (null != statisticsPager) {
            adapter = statisticsPager!!.adapter
        }
        if (null == statisticsPager || null == adapter) {
            adapter = StatisticsSingleTeamAdapter(childFragmentManager, mStatistic, maxPoints, maxTasks)
        }
        // If the pager holds an adapter of another type, the field keeps its earlier value, and
        // that value is what gets set on the pager.
        if (adapter is StatisticsSingleTeamAdapter) {
            statisticsSingleTeamAdapter = adapter
        }
        if (null != statisticsPager) {
            statisticsPager!!.setAdapter(statisticsSingleTeamAdapter)
        }
    }

    /**
     * This is to change the buttons
     *
     * @param position int - the button position
     */
    private fun setButtonPosition(position: Int) {
        // Positions other than 0 and 1 leave both markers as they are, but the adapter is still
        // asked to animate that position.
        when (position) {
            0 -> {
                if (null != statisticsPointsSelected) {
                    statisticsPointsSelected!!.visibility = View.VISIBLE
                }
                if (null != statisticsTasksSelected) {
                    statisticsTasksSelected!!.visibility = View.INVISIBLE
                }
            }
            1 -> {
                if (null != statisticsPointsSelected) {
                    statisticsPointsSelected!!.visibility = View.INVISIBLE
                }
                if (null != statisticsTasksSelected) {
                    statisticsTasksSelected!!.visibility = View.VISIBLE
                }
            }
        }
        if (null != statisticsSingleTeamAdapter) {
            statisticsSingleTeamAdapter!!.animate(position)
        }
    }

    companion object {
        private val LOG_TAG = StatisticSingleTeamFragment::class.java.simpleName

        /**
         * The key for getting the team's id
         */
        private const val KEY_TEAM_ID = "KEY_TEAM_ID"
        /**
         * The team id is stored in the fragment arguments under KEY_TEAM_ID.
         */
        fun newInstance(teamId: Int): StatisticSingleTeamFragment {
            val fragment = StatisticSingleTeamFragment()
            val args = Bundle()
            args.putInt(KEY_TEAM_ID, teamId)
            fragment.setArguments(args)
            return fragment
        }
    }
}
