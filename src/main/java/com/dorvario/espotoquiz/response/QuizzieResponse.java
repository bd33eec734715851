/*
 * Turns one waypoint entry of the server reply into a DorvarioQuizzie. It reads the waypoint
 * fields first, then the status and the dotted waypoint number. When the riddle id is positive, it
 * also reads the riddle's texts, images, answers, user inputs and voting settings from the nested
 * 'raetsel' object. An unknown status or answer type discards the whole quizzie, while a bad
 * waypoint number is only logged and leaves number and sub-number unset.
 */
package com.dorvario.espotoquiz.response;

import android.util.Log;

import com.dorvario.client.responses.CoreResponse;
import com.dorvario.espotoquiz.enums.QuizType;
import com.dorvario.espotoquiz.enums.QuizzieStatus;
import com.dorvario.espotoquiz.enums.VotingType;
import com.dorvario.espotoquiz.model.DorvarioQuizzie;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Hier wird ein Quizz erzeugt
 *
 * waintnr - Nummer des Quiz
 *
 */
public class QuizzieResponse extends CoreResponse {

	private static final String LOG_TAG = QuizzieResponse.class.getSimpleName();

	/**
	 * If the status or quiz type is unknown, construction stops early and nulls the quizzie, so
	 * getDorvarioQuizzie() can return null.
	 */
	public QuizzieResponse(JsonObject jsonObject) {
		super(jsonObject);

		dorvarioQuizzie = new DorvarioQuizzie();
		dorvarioQuizzie.setWaypointId(getInt(jsonObject, "id")); // id des wegpunkts aus	dem das Quiz stammt,
		dorvarioQuizzie.setQuestId(getLong(jsonObject, "raetsel_id")); // id des raetsels zu diesem wegpunkt
		dorvarioQuizzie.setPoints(getInt(jsonObject, "points")); // die Punkte für das Quiz

		// Status des Quiz
		try {
			dorvarioQuizzie.setStatus(QuizzieStatus.valueOf(getInt(jsonObject, "tstatus")));
		} catch ( UnsupportedOperationException e ) {
			Log.e(LOG_TAG, "Could not add quizzie because tstatus was unknown.", e);
			dorvarioQuizzie = null;
			return;
		}

		dorvarioQuizzie.setDosenType(getInt(jsonObject, "tdose")); // dosen type
																					// des wegpunkts
		dorvarioQuizzie.setNextAvailable(getInt(jsonObject, "waallow"));
		dorvarioQuizzie.setMulti(getBoolean(jsonObject, "multi")); // Typ des wegpunkts:
																	// Multiple

		dorvarioQuizzie.setMuss(getBoolean(jsonObject, "muss")); // Wegpunkt ist ein
																		// Pflichtpunkt
		dorvarioQuizzie.setHide(getBoolean(jsonObject, "hide")); // regel wird versteckt
		// anzahl anwortversuche bei diesem quizz
		dorvarioQuizzie.setTries(getInt(jsonObject, "trials", -1));

		// "0" means no date
		String checkinTime = getString(jsonObject, "checkin_time");
		// Example: a checkin_time of '0' is stored as an empty string; any other value is stored
		// unchanged.
		dorvarioQuizzie.setQuestCheckinDate(checkinTime.equals("0") ? "" : checkinTime);
		String checkoutTime = getString(jsonObject, "checkout_time");
		dorvarioQuizzie.setQuestCheckOutDate(checkoutTime.equals("0") ? "" : checkoutTime);

		// The time limit, available to an individual team to answer the quiz
		dorvarioQuizzie.setAnswerTimeLimit(getInt(jsonObject, "answer_time_limit"));


		// safety
		try {
			// Failures are logged and ignored here, so a malformed waypoint number does not drop
			// an otherwise valid quizzie.
			parseWaypointNumber(jsonObject, dorvarioQuizzie);
		} catch (ResponseException re) {
			Log.e(LOG_TAG, "", re);
		}

		// Gibt es ein raetsel zu diesem quizz??
		if (dorvarioQuizzie.getQuestId() > 0) {

			// An UnsupportedOperationException anywhere in this block is logged and keeps the
			// fields already set instead of discarding the quizzie. The exception is the
			// answer-type lookup, which is handled just below.
			try {
			JsonObject regelResponse = getChild(jsonObject, "raetsel");

			try {
				dorvarioQuizzie.setLsgType(QuizType.getTypeByInt(getInt(regelResponse, "ralsgtyp")));
			} catch (UnsupportedOperationException e) {
				Log.e(LOG_TAG, "This QuizType is not supported!", e);
				dorvarioQuizzie = null;
				return;
			}

			dorvarioQuizzie.setName(getString(regelResponse, "raname"));
			dorvarioQuizzie.setDescription(getString(regelResponse, "radescr"));
			dorvarioQuizzie.setTask(getString(regelResponse, "ratask"));
			dorvarioQuizzie.setAfterAnswerRight(getString(regelResponse, "after_answer_comment_correct"));
			dorvarioQuizzie.setAfterAnswerWrong(getString(regelResponse, "after_answer_comment_wrong"));

			JsonArray categories = getArray(regelResponse, "categories");
			if (categories != null) {
				// Flattens the array text into a readable list: ["Math","Art"] becomes Math, Art
				// by removing brackets and quotes and adding a space after each comma.
				dorvarioQuizzie.setCategories(categories.toString()
						.replaceAll("[\\[\\]\"]", "")
						.replaceAll(",", ", "));
			}

			JsonObject rabilder = getChild(regelResponse, "rabilder");
			if (rabilder != null) {
				JsonArray taskImages = getArray(rabilder, "task");
				JsonArray descriptionImages = getArray(rabilder, "descr");

				if ( null != taskImages ) {
					for (JsonElement image : taskImages) {
						dorvarioQuizzie.addTaskPicture(image.getAsString());
					}
				}

				if ( null != descriptionImages ) {
					for (JsonElement image : descriptionImages) {
						dorvarioQuizzie.addDescriptionPicture(image.getAsString());
					}
				}
			}

			// Parse lsg
			JsonArray lsgTemp = getArray(regelResponse, "lsg");
			// Null entries are skipped so the answer list holds only strings; the correct-answer
			// and user-input lists below follow the same rule.
			if (null != lsgTemp) {
				for (JsonElement lsg : lsgTemp) {
					if (lsg == null || lsg.isJsonNull()) {
						continue;
					}
					dorvarioQuizzie.addLsg(lsg.getAsString());
				}
			}

			JsonArray correctLsg = getArray(regelResponse, "lsg_correct");
			if (null != correctLsg) {
				for (JsonElement jsonElement : correctLsg) {
					if (jsonElement == null || jsonElement.isJsonNull()) {
						continue;
					}
					dorvarioQuizzie.addCorrectLsg(jsonElement.getAsString());
				}
			}

			JsonArray userInputs = getArray(regelResponse, "user_input");
			if (null != userInputs) {
				for (JsonElement jsonElement : userInputs) {
					if (jsonElement == null || jsonElement.isJsonNull()) {
						continue;
					}
					dorvarioQuizzie.addUserInput(jsonElement.getAsString());
				}
			}

			// Parse user input json array
			dorvarioQuizzie.setUserInputJson(getString(regelResponse, "user_input_json"));

			dorvarioQuizzie.setVotable(getBoolean(regelResponse, "isVoteable"));
			dorvarioQuizzie.setMaxVotes(getInt(regelResponse, "max_votes"));
			dorvarioQuizzie.setExactVotes(getBoolean(regelResponse, "max_votes_exact"));

			// 0 leaves the voting type unset; any other id is mapped through VotingType.
			int vottype = getInt(regelResponse, "voting_type_id");
			if (vottype != 0) {
				dorvarioQuizzie.setVotingType(VotingType.getTypeByInt(vottype));
			}

			} catch (UnsupportedOperationException e) {
				Log.e(LOG_TAG, "Konnte wegpunkt nicht lesen...", e);
			}

		}
	}

	/**
	 * Splits waintnr at dots: '12.3' sets number 12 and sub-number 3, '7' sets only number 7, and
	 * for '1.2.3' everything after the second part is ignored. Text that is missing, consists only
	 * of dots or has a non-numeric part raises ResponseException. A failing sub-number leaves the
	 * main number already set.
	 */
	private void parseWaypointNumber(JsonObject jsonObject, DorvarioQuizzie quizzie) throws ResponseException {
		String waintnr = getString(jsonObject, "waintnr");

		if (waintnr == null) {
			throw new ResponseException("Attribute waintnr of Waypoint " + quizzie.getWaypointId() + " does not exists");
		}

		String[] values = waintnr.split("\\.");
		// split drops trailing empty strings, so an input made only of dots, such as '..', yields
		// zero parts.
		if (values.length < 1) {
			throw new ResponseException("Attribute waintnr of Waypoint " + quizzie.getWaypointId() + " contains an invalid value");
		}

		try {
			quizzie.setNumber(Integer.parseInt(values[0]));
		} catch(NumberFormatException nfe) {
			throw new ResponseException("Attribute waintnr of Waypoint " + quizzie.getWaypointId() + " contains an invalid value", nfe);
		}

		if ( 1 < values.length ) {
			try {
				quizzie.setSubNumber(Integer.parseInt(values[1]));
			} catch(NumberFormatException nfe) {
				throw new ResponseException("Attribute waintnr of Waypoint " + quizzie.getWaypointId() + " contains an invalid value", nfe);
			}
		}
	}

	private DorvarioQuizzie dorvarioQuizzie;

	public DorvarioQuizzie getDorvarioQuizzie() {
		return dorvarioQuizzie;
	}

}
