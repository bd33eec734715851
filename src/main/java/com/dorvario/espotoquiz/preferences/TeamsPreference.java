/*
 * Stores the team list and the user's own team details for the current event in the store that
 * AbstractPreferences supplies. The team list is persisted as a JSON string under the active key
 * and parsed into a TeamsResponse, which is cached in activeResponse. Every write clears that
 * cache, so the next read parses the stored string again, and stamps the update time with the
 * server timestamp. The own team's place and points are stored as ready-formatted display strings.
 * Most methods synchronize on the singleton, so reads and writes of the list do not interleave.
 */
package com.dorvario.espotoquiz.preferences;

import android.content.Context;
import android.util.Log;

import com.dorvario.espotoquiz.DorvarioQuizApplication;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.response.ResponseException;
import com.dorvario.espotoquiz.response.TeamsResponse;
import com.dorvario.espotoquiz.response.UploadTeamPhotoResponse;
import com.dorvario.websocket.model.WebSocketTeam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamsPreference extends AbstractPreferences {
    private static final String LOG_TAG = TeamsPreference.class.getSimpleName();

    private final static String PREFS_NAME = "TEAM_LIST";
    private final static String ACTIVE_PREFS_NAME = "ACTIVE_TEAM_LIST";
    private final static String TIMESTAMP_LAST_TEAM_LIST_UPDATE = "TIMESTAMP_LAST_TEAM_LIST_UPDATE";
    private final static String MY_TEAM_ID = "MY_TEAM_ID";
    private final static String MY_TEAM_NAME = "MY_TEAM_NAME";
    private final static String MY_TEAM_PLACE = "MY_TEAM_PLACE";
    private final static String MY_TEAM_POINTS = "MY_TEAM_POINTS";
    private final static String TEAM_PHOTO_URL = "TEAM_PHOTO_URL";
    private final static String TEAM_PHOTO_THUMB = "TEAM_PHOTO_THUMB";
    private final static String SERVER_URL = "SERVER_URL";

    /**
     * Parsed team list cache; null means not yet loaded or invalidated by a write, which forces a
     * re-parse from storage.
     */
    private TeamsResponse activeResponse;
    private static TeamsPreference instance = null;

    public static TeamsPreference getInstance() {
        if (instance == null) {
            instance = new TeamsPreference();
        }
        return instance;
    }

    /**
     * Reads the stored JSON, parses it and caches the result. Returns null when nothing is stored
     * or when parsing fails, and leaves the cache unchanged in that case.
     */
    public synchronized TeamsResponse initTeamListResponse(Context context) {
        String dataString = getPref(context).readValue(getPrefsActiveName(), null);
        if (dataString == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(dataString);
            TeamsResponse teamsResponse = new TeamsResponse(json);
            activeResponse = teamsResponse;
            return teamsResponse;
        } catch (JSONException e) {
            return null;
        } catch (ResponseException e) {
            return null;
        }
    }

    public synchronized TeamsResponse getTeamListResponse(Context context) {
        // Uses the cache when present, otherwise parses storage.
        return activeResponse != null ? activeResponse : initTeamListResponse(context);
    }

    public synchronized TeamsResponse getTeamListResponse() {
        // Uses the current activity as the context.
        return getTeamListResponse(DorvarioQuizApplication.getCurrentActivity());
    }

    public synchronized ArrayList<WebSocketTeam> getTeamList() {
        TeamsResponse response = getTeamListResponse();
        return (response == null) ? null : response.getTeamList();
    }

    @Override
    public String getPrefsActiveName() {
        return ACTIVE_PREFS_NAME;
    }

    @Override
    public String getPrefsName() {
        return PREFS_NAME;
    }

    /**
     * Null data is ignored. With no stored list, the data is saved as a complete list; otherwise
     * it is merged into the existing response and the merged result is written back.
     */
    public synchronized void addTeamListResponse(JSONObject data, Context context) {
        if (data == null) {
            return;
        }
        TeamsResponse teamsResponse = getTeamListResponse(context);
        if (teamsResponse == null) {
            this.saveTeamListResponse(data, context);
        } else {
            teamsResponse.addTeamResponse(data);
            this.saveTeamListResponse(teamsResponse, context);
        }
    }

    public synchronized void saveTeamListResponse(JSONObject data, Context context) {
        if (data == null) {
            return;
        }
        // Parse failures are logged and nothing is written.
        TeamsResponse teamsResponse = null;
        try {
            teamsResponse = new TeamsResponse(data);
        } catch (ResponseException e) {
            Log.e(LOG_TAG, "", e);
        }
        if (teamsResponse == null) {
            return;
        }
        this.saveTeamListResponse(teamsResponse, context);
    }

    public synchronized void saveTeamListResponse(TeamsResponse response, Context context) {
        if (response == null) {
            return;
        }
        // Stores the serialized form and clears the cache, so the next read reflects exactly what
        // was written.
        getPref(context).write(getPrefsActiveName(), response.getAsString());
        this.activeResponse = null;
        setCurrentTimeForUpdate(context, EventPreference.INSTANCE.getCurrentServerTimeStamp(context));
    }

    public void setCurrentTimeForUpdate(Context context, long ts) {
        getPref(context).write(TIMESTAMP_LAST_TEAM_LIST_UPDATE, ts);
    }

    /**
     * Removes the list, clears its cache and resets its timestamp to 0, then removes the own-team
     * fields one by one.
     */
    public synchronized void clear(Context context) {
        getPref(context).remove(getPrefsActiveName());
        this.activeResponse = null;
        setCurrentTimeForUpdate(context, 0);

        getPref(context).remove(MY_TEAM_ID);
        getPref(context).remove(MY_TEAM_NAME);
        getPref(context).remove(MY_TEAM_PLACE);
        getPref(context).remove(MY_TEAM_POINTS);
        getPref(context).remove(TEAM_PHOTO_URL);
        getPref(context).remove(TEAM_PHOTO_THUMB);
    }

    /**
     * Linear scan of the current list that skips null entries and returns the first team whose id
     * matches. Returns null when no list is loaded or nothing matches.
     */
    public synchronized WebSocketTeam getTeamById(int teamId) {
        TeamsPreference prefs = TeamsPreference.getInstance();
        ArrayList<WebSocketTeam> teamArrayList = prefs.getTeamList();
        if (teamArrayList == null) {
            return null;
        }
        for (int i = 0; i < teamArrayList.size(); i++) {
            WebSocketTeam team = teamArrayList.get(i);
            if (team == null) {
                continue;
            }
            if (team.getId() == teamId) {
                return team;
            }
        }
        return null;
    }



    public synchronized void setMyTeamId(Context context, int teamId) {
        getPref(context).write(MY_TEAM_ID, teamId);
    }

    public synchronized int getMyTeamId(Context context) {
        // Returns -1 when no team id has been stored.
        return getPref(context).readValue(MY_TEAM_ID, -1);
    }

    public synchronized void setMyTeamPlaceAndPoints(Context context, int place, int points) {
        // Place and points are written as two separate entries.
        setMyTeamPlace(context, place);
        setMyTeamPoints(context, points);
    }

    public synchronized void setMyTeamName(Context context, String name) {
        getPref(context).write(MY_TEAM_NAME, name);
    }

    public synchronized String getMyTeamName(Context context) {
        // Defaults to a localized placeholder name.
        return getPref(context).readValue(MY_TEAM_NAME, context.getString(R.string.drawer_my_name_empty));
    }

    public synchronized void setMyTeamPlace(Context context, int place) {
        // Stores display text, e.g. place 3 becomes "3. " followed by the localized place label.
        getPref(context).write(MY_TEAM_PLACE, String.format("%d. " + context.getString(R.string.drawer_place), place));
    }

    public synchronized String getMyTeamPlace(Context context) {
        // Returns the placeholder "~. " plus the label until a place has been stored.
        return getPref(context).readValue(MY_TEAM_PLACE, "~. " + context.getString(R.string.drawer_place));
    }

    public synchronized void setMyTeamPoints(Context context, int points) {
        // Example: 120 points becomes "120 " followed by the localized points label.
        getPref(context).write(MY_TEAM_POINTS, String.format("%d " + context.getString(R.string.drawer_points), points));
    }

    public synchronized String getMyTeamPoints(Context context) {
        return getPref(context).readValue(MY_TEAM_POINTS, "~ " + context.getString(R.string.drawer_points));
    }

    /**
     * A null response is ignored. Stores the photo path, the thumbnail path and the server base
     * url as separate entries, since the paths do not include the base url.
     */
    public synchronized void saveTeamPhoto(Context context, UploadTeamPhotoResponse photoResponse) {
        if (photoResponse == null) {
            return;
        }
        getPref(context).write(TEAM_PHOTO_URL, photoResponse.getUrl());
        getPref(context).write(TEAM_PHOTO_THUMB, photoResponse.getThumb());
        getPref(context).write(SERVER_URL, photoResponse.getBaseUrl());
    }

    /**
     * get your teams photoURL
     *
     * @param context context
     * @return path without server base url
     */
    public synchronized String getTeamPhotoUrl(Context context) {
        return getPref(context).readValue(TEAM_PHOTO_URL, "");
    }

    /**
     * get your teams photo thumb
     *
     * @param context context
     * @return path without server base url
     */
    public synchronized String getTeamPhotoThumb(Context context) {
        return getPref(context).readValue(TEAM_PHOTO_THUMB, "");
    }

    public synchronized String getServerUrl(Context context) {
        return getPref(context).readValue(SERVER_URL, "");
    }

    /**
     * Debug logging of each team with its index.
     */
    public void show() {
        ArrayList<WebSocketTeam> teamArrayList = getTeamList();
        if (teamArrayList == null) {
            Log.d(LOG_TAG, "teamArrayList is empty");
            return;
        }
        for (int i = 0; i < teamArrayList.size(); i++) {
            Log.d(LOG_TAG, i + " " + teamArrayList.get(i));
        }
    }
}
