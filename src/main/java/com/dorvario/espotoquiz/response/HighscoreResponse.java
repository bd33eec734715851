/*
 * Parses the high-score reply: the enabled flag, the requesting team from 'you', and the ranked
 * teams from the 'teams' object, sorted by Team's natural order. If the requesting team is not
 * among the listed teams by id, a dummy separator row and then that team are appended after the
 * sorted list. Each of the two parsing blocks swallows its own exceptions, so a broken 'you'
 * section does not stop the team list from being read.
 */
package com.dorvario.espotoquiz.response;

import android.util.Log;

import com.dorvario.espotoquiz.model.Team;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class HighscoreResponse extends SuccessResponse {

	private final static String LOG_TAG = HighscoreResponse.class.getName();

	// team
	private Team myTeam;

	private ArrayList<Team> highscore = new ArrayList<Team>();

	private boolean highscoreEnabled = true;

	public HighscoreResponse(JsonObject jsonObject) {
		super(jsonObject);

		highscoreEnabled = getBoolean(getDataElement(), "enabled");

		try {
			JsonObject you = getChild(getDataElement(), "you");
			if (you != null) {
				myTeam = new Team();
				myTeam.setId(getInt(you, "id"));
				myTeam.setPlatz(getInt(you, "platz"));
				myTeam.setName(getString(you, "name"));
				myTeam.setPunkte(getString(you, "punkte"));
			}
		} catch (Exception e) {
			Log.i(LOG_TAG, "Keine Daten für den aktuellen Spieler.");
		}

		try {
			JsonObject jsonHighscore = getChild(getDataElement(), "teams");
			for (Map.Entry<String, JsonElement> member : jsonHighscore.entrySet()) {
				JsonObject jsonTeam = getChild(jsonHighscore, member.getKey());
				Team newTeam = new Team();
				newTeam.setId(getInt(jsonTeam, "id"));
				newTeam.setPlatz(getInt(jsonTeam, "platz"));
				newTeam.setPunkte(getString(jsonTeam, "punkte"));
				newTeam.setName(getString(jsonTeam, "name"));
				highscore.add(newTeam);
			}
			Collections.sort(highscore); // sortierung der Elemente

			// Example: an own team ranked 15 that is missing from the list gets a dummy row with
			// platz 14 before it; with no known rank the dummy has no platz.
			if (myTeam != null) {
				if (iAmNotInHighScore()) {
					Team dummy = new Team();
					dummy.setDummy(true);
					if (myTeam.getPlatz() != null) {
						dummy.setPlatz(myTeam.getPlatz() - 1);
					}
					highscore.add(dummy);
					highscore.add(myTeam);
				}
			}

		} catch (Exception e) {
			Log.i(LOG_TAG, "kein Highscore übertragen.");
		}

	}

	/**
	 * Also true when there is no own team or it has no id, since only a matching non-null id
	 * counts as found.
	 */
	public boolean iAmNotInHighScore() {
		// safety
		if (myTeam != null) {
			Integer myId = myTeam.getId();
			if (myId != null) {
				// try to find myself
				for (Team foundTeam : highscore) {
					Integer foundId = foundTeam.getId();
					if (foundId != null) {
						if (myId.intValue() == foundId.intValue()) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	public int getMyTeamId() {
		if (myTeam != null) {
			return myTeam.getId();
		}
		return -1;
	}

	public ArrayList<Team> getHighscore() {
		return highscore;
	}

	public boolean isEnabled() {
		return highscoreEnabled;
	}

}
