/*
 * Compares a selected team with the user's own team. The selected id travels through the argument
 * bundle built by newInstance, and onCreateView requests statistics for it. The response callback
 * copies event totals, per-team stats keyed by id string and solution counts into fields. It then
 * fills the two name views and a list of four bars: points, solved, wrong and unfinished. Each bar
 * holds the selected team's value, the own team's value and a per-team average. A null response or
 * a missing selected team sends a no-data interaction. When offline, a dialog offers a retry of
 * the same request or a return to the previous fragment.
 */
package com.dorvario.espotoquiz.fragments.statistics;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.client.UseCase;
import com.dorvario.espotoquiz.controller.SimpleServerRequestController;
import com.dorvario.espotoquiz.enums.FragmentInteractionEnum;
import com.dorvario.espotoquiz.fragments.AbstractFragment;
import com.dorvario.espotoquiz.model.BarValues;
import com.dorvario.espotoquiz.model.StatisticsTeam;
import com.dorvario.espotoquiz.response.StatisticsResponse;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.viewadapter.BarArrayAdapter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

public class StatisticFragment extends AbstractFragment{

	/**
	 * Bundle key written by newInstance and read back in onCreate.
	 */
	private static final String KEY_TEAM_ID = "KEY_TEAM_ID";

	private static final String LOG_TAG = StatisticFragment.class.getSimpleName();

	// textfields to show own team name and selected team name
	private TextView txtMyTeam;
	private TextView txtOtherTeam;

	// list for team data
	private ListView barListView;

	// map to hold team statistics
	private HashMap<String, StatisticsTeam> teamStats;
	/**
	 * Counts stored under the keys "correct", "wrong" and "unfinished". setUpBarData divides each
	 * by totalTeamsInStats to get the average bar.
	 */
	private HashMap<String,Integer> solutions;

	/**
	 * Stays 0 when the fragment has no arguments.
	 */
	private int currTeamId;
	private int ownTeamId;
	private int maxTasks;
	private int maxEventPoints;
	private int totalTeams;
	private int totalTeamsInStats;
	private int totalPoints;

	public static StatisticFragment newInstance(int teamId) {
		StatisticFragment statisticFragment = new StatisticFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_TEAM_ID, teamId);
		statisticFragment.setArguments(args);
		return statisticFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			currTeamId = getArguments().getInt(KEY_TEAM_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The map is recreated on each view creation, so the cache check in sendRequest misses for
		// a fresh view and a request is sent.
		teamStats = new HashMap<>();
		txtMyTeam = layout.findViewById(R.id.statistics_my_team);
		txtOtherTeam = layout.findViewById(R.id.statistics_other_team);
		barListView = layout.findViewById(R.id.bar_list);

		sendRequest(""+currTeamId);

		return layout;
	}

	private void sendRequest(final String teamId) {
		// The cache is checked with currTeamId rather than the teamId parameter. If the selected
		// team is already stored, the list is rebuilt from stored data without a network call.
		if(teamStats.get(""+currTeamId)==null) {
			SimpleServerRequestController<StatisticsResponse> request = new SimpleServerRequestController<StatisticsResponse>(getActivity(), UseCase.STATISTICS_INFO, new CallbackResponse<StatisticsResponse>() {
				@Override
				public void call(StatisticsResponse response) {
					if(response!=null) {
						ownTeamId = response.getOwnTeamId();
						maxTasks = response.getMaxTasks();
						maxEventPoints = response.getMaxEventPoints();
						totalTeams = response.getTotalTeams();
						totalTeamsInStats = response.getTotalTeamsInStats();
						totalPoints = response.getTotalPoints();
						// putAll merges into the existing map, keeping entries from earlier
						// responses and replacing entries with the same key.
						teamStats.putAll(response.getTeamStats());
						solutions = response.getSolutions();

						Log.d(LOG_TAG, "currTeamId: " + currTeamId);
						Log.d(LOG_TAG, "ownTeamId: " + ownTeamId);
						Log.d(LOG_TAG, "maxTasks: " + maxTasks);
						Log.d(LOG_TAG, "maxEventPoints: " + maxEventPoints);
						Log.d(LOG_TAG, "totalTeams: " + totalTeams);
						Log.d(LOG_TAG, "totalTeamsInStats: " + totalTeamsInStats);
						Log.d(LOG_TAG, "totalPoints: " + totalPoints);
						Log.d(LOG_TAG, "put: " + response.getTeamStats());
						Log.d(LOG_TAG, "solutions: " + String.valueOf(solutions));

						if (teamStats != null) {
							// Only the selected team's presence decides between building the views
							// and showing the no-data message.
							if (teamStats.get("" + currTeamId) != null) {
								Log.d(LOG_TAG, "selected team is: " + currTeamId + "\t " + "name: " + teamStats.get("" + currTeamId).getName());
								setUpViewData();
								populateListView();
							} else {
								showNoDataMsg();
							}
							Log.d(LOG_TAG, "mapping: " + String.valueOf(teamStats.get("" + currTeamId)));
						}
					}else{
						showNoDataMsg();
					}
				}
			}) {
				@Override
				public StatisticsResponse createResponse(JsonObject responseBody) {
					return new StatisticsResponse(responseBody);
				}

				@Override
				public void onErrorResponse(ErrorResponse errorResponse) {
					super.onErrorResponse(errorResponse);
				}

				@Override
				public boolean onOfflineException(OfflineException e) {
					// The retry callback resends with the same teamId string captured by this
					// anonymous request. The other callback asks the listener to go back. The
					// superclass result is returned after the dialog is shown.
					DorvarioDialog.showNotOnlineDialog(getContext(), new Callback() {
						@Override
						public void call() {
							StatisticFragment.this.sendRequest(teamId);
						}
					}, new Callback() {
						@Override
						public void call() {
							if (mListener != null) {
								mListener.onFragmentInteraction(FragmentInteractionEnum.PREVIOUS_FRAGMENT);
							}
						}
					});
					return super.onOfflineException(e);
				}
			};
			// The single team id is sent as text, e.g. "42", under the "team_ids" parameter.
			request.addParameter("team_ids", teamId);
			request.executeSimpleRequest();
		}else{
			populateListView();
		}
	}

	private void showNoDataMsg(){
		mListener.onFragmentInteraction(FragmentInteractionEnum.STATISTIC_TEAM_NO_DATA);
	}

	private void setUpViewData() {
		int maxLength;
		// Sets the length limit passed to Util.checkStringLength for both team names: 21 on
		// tablets, 16 otherwise.
		if(DorvarioCoreApplication.isTablet()) {
			maxLength=21;
		}
		else{
			maxLength=16;
		}
		String myTeam = Util.checkStringLength(teamStats.get("" + ownTeamId).getName(), maxLength);
		String selTeam = Util.checkStringLength(teamStats.get("" + currTeamId).getName(), maxLength);
		txtMyTeam.setText(myTeam);
		txtOtherTeam.setText(selTeam);
	}

	private void populateListView() {
		// get bar data
		ArrayList<BarValues> allStats = setUpBarData();

		setUpBarArrayAdapter(allStats);
	}

	private ArrayList<BarValues> setUpBarData() {
		ArrayList<BarValues> data = new ArrayList<>();
		// The double casts keep the average fractional. For example, 1000 points over 12 teams
		// gives 83.33, where integer division would give 83.
		data.add(new BarValues(getString(R.string.statistic_points), R.drawable.statistic_points,teamStats.get("" + currTeamId).getPoints(), teamStats.get("" + ownTeamId).getPoints(), (double) totalPoints / (double) totalTeamsInStats));
		// doubleValue makes this division floating-point. For example, 30 correct solutions over
		// 12 teams gives 2.5.
		data.add(new BarValues(getString(R.string.statistic_solved), R.drawable.statistic_solved,teamStats.get("" + currTeamId).getCorrect(), teamStats.get("" + ownTeamId).getCorrect(), solutions.get("correct").doubleValue() / totalTeamsInStats));
		data.add(new BarValues(getString(R.string.statistic_wrong), R.drawable.statistic_wrong,teamStats.get("" + currTeamId).getWrong(), teamStats.get("" + ownTeamId).getWrong(), solutions.get("wrong").doubleValue() / totalTeamsInStats));
		data.add(new BarValues(getString(R.string.statistic_unfinished), R.drawable.statistic_open,teamStats.get("" + currTeamId).getUnfinished(), teamStats.get("" + ownTeamId).getUnfinished(), solutions.get("unfinished").doubleValue() / totalTeamsInStats));
		return data;
	}


	private void setUpBarArrayAdapter(ArrayList<BarValues> data){
		// The adapter receives both team names and the average label along with the four bars, for
		// labelling each row.
		BarArrayAdapter barArrayAdapter = new BarArrayAdapter(getActivity(), data, teamStats.get("" + currTeamId).getName(), teamStats.get("" + ownTeamId).getName(), getString(R.string.statistic_average));
		barListView.setAdapter(barArrayAdapter);
	}
	
	@Override
	protected int getFragmentLayoutId() {
		// Layout resource id this fragment supplies to its base class.
		return R.layout.fragment_statistic;
	}
}
