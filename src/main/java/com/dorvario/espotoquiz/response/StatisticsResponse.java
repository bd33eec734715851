/*
 * Reads event statistics from the reply's data element: event and own-team maxima and totals, an
 * answer summary map, and per-team figures keyed by team id as a string. When a team list is
 * present, the own team is seeded first with zero values and, if the websocket layer knows it, its
 * name. A server entry with the same id then replaces that seed. Any exception during parsing is
 * logged and leaves the remaining fields at their defaults.
 */
package com.dorvario.espotoquiz.response;

import android.util.Log;

import com.dorvario.espotoquiz.model.StatisticsTeam;
import com.dorvario.espotoquiz.websockets.WebSocketMaster;
import com.dorvario.websocket.model.WebSocketTeam;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StatisticsResponse extends SuccessResponse {

	private static final String LOG_TAG = StatisticsResponse.class.getName();

    private int ownTeamId;
    private int max_tasks;
    private int maxTasksOwnTeam;
    private int max_event_points;
    private int maxPointsOwnTeam;

    private int teams_gesamt;
    private int teams_gesamt_in_stats;
    private int punkte_gesamt;
    private JsonObject solutions_gesamt;
    private JsonObject team_list;

    /**
     * Keys are team ids as strings, e.g. id 42 is stored under "42", matching how the own-team
     * seed is looked up.
     */
    private HashMap<String, StatisticsTeam> teamStats = new HashMap<>();
    /**
     * Fixed keys correct, wrong, unfinished (read from 'open') and distance, which is always 0;
     * the map stays empty when solutions_gesamt is absent.
     */
    private HashMap<String, Integer> solutions = new HashMap<>();


	public StatisticsResponse(JsonObject jsonObject) {
		super(jsonObject);

        JsonObject dataObject = getDataElement();

        if(dataObject != null) {
            try {
                // Any exception here, for instance from unboxing a null value into an int field,
                // ends the whole try block and leaves every later field at 0 or null.
                this.ownTeamId = getInt(dataObject, "own_team_id");
                this.max_tasks = getInt(dataObject, "max_tasks");
                this.maxTasksOwnTeam = getInt(dataObject, "max_tasks_own_team");
                this.max_event_points = getInt(dataObject, "max_event_points");
                this.maxPointsOwnTeam = getInt(dataObject, "max_event_points_own_team");
                this.teams_gesamt = getInt(dataObject, "teams_gesamt");
                this.teams_gesamt_in_stats = getInt(dataObject, "teams_gesamt_in_stats");
                this.punkte_gesamt = getInt(dataObject, "punkte_gesamt");
                this.solutions_gesamt = getChild(dataObject, "solutions_gesamt");
                this.team_list = getChild(dataObject, "team_list");

                if(this.solutions_gesamt != null) {
                    this.solutions.put("correct", getInt(this.solutions_gesamt, "correct"));
                    this.solutions.put("wrong", getInt(this.solutions_gesamt, "wrong"));
                    this.solutions.put("unfinished", getInt(this.solutions_gesamt, "open"));
                    this.solutions.put("distance", 0);
                }

                if(team_list != null) {
                    try {
                        // add own team with zero values
                        this.teamStats.put(
                                "" + this.ownTeamId,
                                setZeroTeam(this.ownTeamId, "")
                        );

                        // Fill in the team name if it exists
                        WebSocketTeam ownTeam = WebSocketMaster.getInstance().getMyTeam();
                        if(ownTeam != null) {
                            if(ownTeam.getName() != null) {
                                // The seed was just put under the same key, so get cannot return
                                // null here.
                                this.teamStats.get("" + ownTeamId).setName(ownTeam.getName());
                            }
                        }

                        Set<Map.Entry<String,JsonElement>> entrySet = team_list.entrySet();
                        JsonObject team;

                        // Each entry's value is fetched again through getChild by its key; the
                        // stored id comes from the 'team_id' field, not from the key.
                        for (Map.Entry<String,JsonElement> entry : entrySet) {
                            team = getChild(team_list, entry.getKey());

                            try {

                                StatisticsTeam statisticsTeam = new StatisticsTeam();

                                statisticsTeam.setName(getString(team, "name"));
                                statisticsTeam.setId(getInt(team, "team_id"));
                                statisticsTeam.setRank(getInt(team, "rank"));
                                statisticsTeam.setPoints(getInt(team, "total_points"));
                                statisticsTeam.setCorrect(getInt(team, "correct"));
                                statisticsTeam.setWrong(getInt(team, "wrong"));
                                statisticsTeam.setUnfinished(getInt(team, "open"));
                                // Steps are never read from the reply and are always 0.
                                statisticsTeam.setSteps(0);
                                statisticsTeam.setDistance(getDouble(team, "dist"));

                                this.teamStats.put("" + statisticsTeam.getId(), statisticsTeam);

                            } catch (Exception e) {
                                // The fallback keeps the team listed with zero figures under its
                                // id text. If reading the id or name fails here too, the outer
                                // catch ends processing of all remaining teams.
                                this.teamStats.put(getString(team, "team_id"), setZeroTeam(getInt(team, "team_id"), getString(team, "name")));
                                Log.w(LOG_TAG, "Fehlerhafte Spielerdaten übertragen.");
                            }
                        }
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Keine Spielerdaten übertragen.");
                    }

                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Keins Statistic übertragen.");
            }
        }
	}

	/**
	 * Builds a new team with the given id and name and every counter and the distance at zero;
	 * used for the own-team seed and for entries that fail to parse.
	 */
	private StatisticsTeam setZeroTeam(int teamId, String name) {
        StatisticsTeam zeroTeam = new StatisticsTeam();

        zeroTeam.setName(name);
        zeroTeam.setId(teamId);
        zeroTeam.setRank(0);
        zeroTeam.setPoints(0);
        zeroTeam.setCorrect(0);
        zeroTeam.setWrong(0);
        zeroTeam.setUnfinished(0);
        zeroTeam.setSteps(0);
        zeroTeam.setDistance(0.0);

        return zeroTeam;
    }

    public int getOwnTeamId() {
        return ownTeamId;
    }

    public int getMaxTasks() {
        return max_tasks;
    }

    public int getMaxTasksOwnTeam() {
        return maxTasksOwnTeam;
    }

    public int getMaxEventPoints() {
        return max_event_points;
    }

    public int getMaxPointsOwnTeam() {
        return maxPointsOwnTeam;
    }

    public int getTotalTeams() {
        return teams_gesamt;
    }

    public int getTotalTeamsInStats() {
        return teams_gesamt_in_stats;
    }

    public int getTotalPoints() {
        return punkte_gesamt;
    }

    public HashMap<String, StatisticsTeam> getTeamStats() {
        return teamStats;
    }

    public HashMap<String, Integer> getSolutions() {
        return solutions;
    }

}
