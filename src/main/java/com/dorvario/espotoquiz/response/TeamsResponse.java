/*
 * Parses the team entries of a teams response into WebSocketTeam objects and keeps them next to
 * the raw "team" JSON array. The constructor builds the list through initTeamList and then
 * requires the array. addTeamResponse later merges further responses into both by team id, writing
 * a team's JSON and object at the same index. getTeamList returns the list field itself, so
 * callers see later merges.
 */
package com.dorvario.espotoquiz.response;

import android.util.Log;

import com.dorvario.websocket.model.WebSocketTeam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamsResponse extends AbstractResponse {
    private static final String LOG_TAG = TeamsResponse.class.getSimpleName();

    private ArrayList<WebSocketTeam> teamList;
    private JSONArray teams;

    public TeamsResponse(JSONObject jSON) throws ResponseException {
        super(jSON);

        teamList = initTeamList(jSON);
        // Without the "message" object or its "team" array there is nothing a later
        // addTeamResponse could merge into, so the response is refused like other bad JSON.
        teams = getTeamArray(jSON);
        if (teams == null) {
            throw new ResponseException("Attribute team of the teams response does not exist");
        }
    }

    public ArrayList<WebSocketTeam> initTeamList(JSONObject jSON) {
        ArrayList<WebSocketTeam> teamList = new ArrayList<>();
        try {
            // A missing array gives an empty list.
            JSONArray teamArray = getTeamArray(jSON);

            // Entries that getJSONFromArray returns as null are skipped. A ResponseException from
            // any helper ends the whole loop, but the teams parsed so far are kept.
            for (int i = 0; teamArray != null && i < teamArray.length(); i++) {
                JSONObject teamJSON = getJSONFromArray(teamArray, i);

                if (teamJSON != null) {
                    String name = getString(teamJSON, "name");
                    String icon = getString(teamJSON, "icon");
                    int id = getInt(teamJSON, "id_team");
                    // A missing visible or online flag comes back as a null Boolean and defaults
                    // to false.
                    boolean visible = getBoolean(teamJSON, "visible") != null ? getBoolean(teamJSON, "visible") : false;
                    boolean online = getBoolean(teamJSON, "online") != null ? getBoolean(teamJSON, "online") : false;


                    teamList.add(new WebSocketTeam(id, name, icon, visible, online, teamJSON));
                }
            }
        } catch (ResponseException e) {
            Log.e(LOG_TAG, "", e);
        }

        return teamList;
    }

    public JSONArray getTeamArray(JSONObject jSON) {
        try {
            JSONObject message = getChild(jSON, "message");
            // Gives null when there is no message child, and also when a helper throws, after
            // logging.
            return message == null ? null : getArray(message, "team");
        } catch (ResponseException e) {
            Log.e(LOG_TAG, "", e);
            return null;
        }
    }

    public void addTeamResponse(JSONObject teamsJSON) {
        if (teamsJSON == null) {
            return;
        }

        ArrayList<WebSocketTeam> team = initTeamList(teamsJSON);

        // Example: with list ids [3, 7] and incoming ids [7, 9], the result is [3, 7', 9]. Team 7
        // is replaced at index 1 and team 9 is appended at index 2. An id that appears twice in
        // the input is appended once, then replaced by its later copy.
        for (int i = 0; i < team.size(); i++) {
            WebSocketTeam newTeam = team.get(i);
            if (newTeam == null) {
                continue;
            }

            boolean replaceTeam = false;
            for (int index = 0; index < teamList.size(); index++) {
                WebSocketTeam currentTeam = teamList.get(index);
                if (currentTeam == null) {
                    continue;
                }

                if (currentTeam.getId() == newTeam.getId()) {
                    try {
                        // The array is written before the list, so a JSONException leaves the list
                        // entry unchanged. replaceTeam is still set, so no append follows.
                        this.teams.put(index, newTeam.getJsonObject());
                        this.teamList.set(index, newTeam);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "", e);
                    }
                    replaceTeam = true;
                    break;
                }
            }

            if (!replaceTeam) {
                try {
                    this.teams.put(this.teamList.size(), newTeam.getJsonObject());
                    this.teamList.add(newTeam);
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "", e);
                }
            }
        }
    }

    public ArrayList<WebSocketTeam> getTeamList() {
        return teamList;
    }


}
