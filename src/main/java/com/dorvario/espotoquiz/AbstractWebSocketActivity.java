package com.dorvario.espotoquiz;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.CallbackBool;
import com.dorvario.espotoquiz.controller.eventcontroller.UpdateEventController;
import com.dorvario.espotoquiz.database.ChatDBHelper;
import com.dorvario.espotoquiz.enums.FragmentEnum;
import com.dorvario.espotoquiz.enums.LoadingBehavior;
import com.dorvario.espotoquiz.exceptions.UseCaseControllerException;
import com.dorvario.espotoquiz.model.lists.interfaces.IQuizListResponseCallback;
import com.dorvario.espotoquiz.preferences.EventPreference;
import com.dorvario.espotoquiz.preferences.QuizListPreference;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.preferences.TeamsPreference;
import com.dorvario.espotoquiz.response.EventResponse;
import com.dorvario.espotoquiz.system.DialogUtil;
import com.dorvario.espotoquiz.system.DorvarioDialog;
import com.dorvario.espotoquiz.system.FragmentsUtil;
import com.dorvario.espotoquiz.websockets.WebSocketMaster;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.interfaces.ISocketObserver;
import com.dorvario.websocket.model.WebSocketTeam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractWebSocketActivity extends
		AbstractMenuActivity implements IOnSocketMessage, ISocketObserver, IQuizListResponseCallback {

	private static String LOG_TAG = "AbstractWebSocketActivity";
	protected boolean authenticationFailed = false;

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered on every resume, before the notification badges and missed
		// opcalls are shown.
		registerWebsocketClient();

		showChatNotification();
		showMissedOpcalls();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks all opcalls with seenasopcall = 0 as seen as opcall
		resetOpcallSeenAsMessageNotification();
	}

	/**
	 * Register WebSocket to actual activity.
	 */
	protected void registerWebsocketClient() {
		// A failed registration is only logged. The activity keeps running without socket
		// messages.
		try {
	        registerSocketMessageListener(this);
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "Error while trying to register WebSocket!", e);
		}
	}

    @Override
    public void registerSocketMessageListener(IOnSocketMessage listener) {
        WebSocketMaster.getInstance().registerWebSocketMessageListener(listener);
    }

    @Override
    public void unregisterSocketMessageListener(IOnSocketMessage listener){
        WebSocketMaster.getInstance().unregisterWebSocketMessageListener(listener);
    }

    @Override
    public void onTextMessage(JSONObject data){
        // get the channel of the callback, if provided
        if (data.has("channel")) {
            String channel;
            try {
                // get the channel
                channel = data.getString("channel");
                Log.d(LOG_TAG,"CHANNEL: " + channel);
                // Unknown channels are ignored without a log entry beyond the channel name.
                switch (channel) {
                    case "event":
                        caseEventChannel(data);
                        break;
                    case "team":
                        caseTeamChannel(data);
                        break;
                    case "highscore":
                        caseHighscoreChannel(data);
                        break;
                    case "quizzie":
                        caseQuizChannel(data);
                        break;
                }
            } catch (JSONException ex) {
                Log.e(LOG_TAG, "", ex);
            }
        } else if (data.has("system")){
            // system
            Log.d(LOG_TAG,"CHANNEL: system");
            caseSystem(data);
        } else {
            // opcall or chat
            String type;
            try {
                type = data.getString("type");

                Log.d(LOG_TAG,"TYPE: " + type);
                // Type names are compared without regard to case. Unknown types are ignored.
                if (type.equalsIgnoreCase("opcall")) {
                    caseOpCall(data);
                } else if (type.equalsIgnoreCase("chat")) {
                    caseChat();
                } else if ("my_team".equalsIgnoreCase(type)) {
                    // nothing to do
                } else if ("error".equalsIgnoreCase(type)) {
                    // error
                    Log.e(LOG_TAG, "WS Error: " + data);
                }
            } catch (JSONException ex) {
                Log.e(LOG_TAG, "", ex);
            }

        }
    }

	/**
	 * Update the event in case if it was changed.
	 */
	private void caseEventChannel(JSONObject data) {
        try {
            String action = data.getString("action");
            // Every action other than notify, update and reset is ignored.
            if (action.equals("notify") || action.equals("update") || action.equals("reset")) {
                // The update is posted to the UI thread because it ends in view and activity
                // changes.
                runOnUiThread(new Runnable() {
                    public void run() {
                        updateEvent();
                    }
                });
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "error while reading event action.", e);
        }
    }

	protected abstract void initEvent();

	protected void updateEvent() {
		UpdateEventController controller = new UpdateEventController(this, new CallbackBool() {
			@Override
			public void call(boolean eventWasDeleted) {
				// A deleted event ends the session. The client logs out of the socket, clears chat
				// messages, and returns to MainActivity with the activities above it cleared.
				if (eventWasDeleted) {
					WebSocketMaster.getInstance().logout(SettingsPreference.getCurrentToken(),SettingsPreference.getSelectedEvent());
					clearChatMessages(true);
					Intent intent = new Intent(AbstractWebSocketActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					// The event is re-read first, so the visible fragment refreshes from current
					// data.
					initEvent();

					switch (FragmentsUtil.getCurrentFragmentEnum()) {
						case INFO:
							FragmentsUtil.getBriefingFragment().fillView();
							break;
						case QUIZZIES:
							FragmentsUtil.getQuizListFragment().setAllDoneVisibility();
							break;
						default:
							//do nothing on others screen
					}

				}
			}
		});
		try {
			controller.execute();
		} catch (UseCaseControllerException e) {
			Log.e(LOG_TAG, e.getMessage());
		}

	}

	/**
	 * Called, when the team changed.
	 */
	private void caseTeamChannel(JSONObject data){
		final JSONArray teams;
        try {
	        String action = data.getString("action");
            teams = data.getJSONObject("message").getJSONArray("team");
            // An empty or missing-content team array ends handling here for every action, so
            // "getmyteam", "update" and "get" all do nothing when no team is listed.
            if (teams == null || teams.length() <= 0 ) {
                return;
            }
	        switch (action) {
		        case "getmyteam":
		        	caseMyTeamChannel(data);
		            break;
		        case "update":
			        // the respond of update is an array where all teams are in.
			        for (int counter = 0; counter < teams.length(); counter ++) {
				        JSONObject team = teams.getJSONObject(counter);
				        int teamId = team.getInt("id_team");

				        // Only the entry matching the stored own team id changes the name and
				        // icon. Other teams in the array are stored only through the shared list
				        // call below.
				        if (teamId == TeamsPreference.getInstance().getMyTeamId(this)){
					        final String name = team.getString("name");
					        runOnUiThread(new Runnable() {
						        @Override
						        public void run() {
							        setTeamName(name);
						        }
					        });

					        // check if myTeam has a photo
					        String photo = team.getString("icon");
					        // getMyTeam() is null until a "getmyteam" reply has been handled, which
					        // brings the current name and icon.
					        if (WebSocketMaster.getInstance().getMyTeam() != null) {
						        WebSocketMaster.getInstance().getMyTeam().setName(name);
						        WebSocketMaster.getInstance().getMyTeam().setIcon(photo);
					        }
					        // An empty icon from the server is not enough on its own to allow a
					        // photo change. The team list entry must still have a non-empty icon,
					        // meaning a photo existed before and has now been removed.
					        if (photo.isEmpty()) {
						        WebSocketTeam myTeamInTeamList = TeamsPreference.getInstance().getTeamById(teamId);
						        // check if myTeam in team list has a photo
						        if ((myTeamInTeamList != null) && (!myTeamInTeamList.getIcon().equals(""))) {
							        // allow a photo change on the team
							        EventPreference.INSTANCE.setMayChangeTeamPhoto(this, true);
							        runOnUiThread(new Runnable() {
								        @Override
								        public void run() {
									        checkTeamPhotoAndName();
								        }
							        });
						        }
					        }
				        }
			        }
			        // falls through to also store the team list

		        case "get":
			        // Reached by "get" and also by "update", which deliberately has no break
			        // above. After the own team's name and icon are refreshed, the full list is
			        // still stored. Adding a break before "get" would stop team list updates from
			        // being saved.
			        TeamsPreference.getInstance().addTeamListResponse(data, this);
		            break;
	        }
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "", ex);
        }
    }

	/**
	 * Stores the own team information sent by the server.
	 */
	private void caseMyTeamChannel(JSONObject data) {
        try {
            JSONArray teams = data.getJSONObject("message").getJSONArray("team");
	        if (teams == null || teams.length() <= 0 ) {
		        return;
	        }
	        JSONObject teamObject = teams.getJSONObject(0);

            String name = teamObject.getString("name");
            String icon = teamObject.getString("icon");
	        int teamId = teamObject.getInt("id_team");
            boolean visible = teamObject.getBoolean("visible");
            boolean online = teamObject.getBoolean("online");

	        final WebSocketTeam myWSTeam = new WebSocketTeam(teamId, name, icon, visible, online);
            WebSocketMaster.getInstance().setMyTeam(myWSTeam);
            runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
					// The team name is set on the UI thread. Storing the team and requesting
					// highscores continue on the calling thread.
					setTeamName(myWSTeam.getName());
	            }
            });

            // If the team has no photo yet, allow changing it.
			if (icon.isEmpty()){
	            EventPreference.INSTANCE.setMayChangeTeamPhoto(this, true);
            }

	        // get myTeam's Place and Points
	        WebSocketMaster.getInstance().sendGetHighScore(teamId + "");
	        // The team id is stored before the list is added, so later "update" messages can find
	        // the own team.
	        TeamsPreference.getInstance().setMyTeamId(this, teamId);
	        TeamsPreference.getInstance().addTeamListResponse(data, this);

        } catch (JSONException ex) {
            Log.e(LOG_TAG, "", ex);
        }
	}

	/**
	 * Updates place and points of the own team.
	 */
	private void caseHighscoreChannel(JSONObject data) {
        try {
            String action = data.getString("action");
            if(action.equals("update") || action.equals("get")){
                JSONObject msg = data.getJSONObject("message");
                ArrayList<JSONObject> highscores = getJSONObjectsFromMessage(msg, "highscore");
                // getMyTeam() is null until a "getmyteam" reply has been handled, so earlier
                // highscore messages are ignored.
                if(highscores.size() > 0 && WebSocketMaster.getInstance().getMyTeam() != null) {
                    // Only the first highscore entry is examined. It counts only if it belongs to
                    // the own team, as for the reply to sendGetHighScore(teamId) in
                    // caseMyTeamChannel. Lists where the own team is not first leave place and
                    // points unchanged.
                    if (highscores.get(0).getInt("team_id") == WebSocketMaster.getInstance().getMyTeam().getId()){
                        final int points = highscores.get(0).getInt("total_points");
                        final int rank = highscores.get(0).getInt("rank");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                setPlaceAndPoints(rank, points);
                            }
                        });
                    }

                }

            }
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "", ex);
        }
	}

	private void caseQuizChannel(final JSONObject data) {
	    // The whole handler runs on the UI thread, including the JSON parsing, because it touches
	    // fragments.
	    runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			    String action = "";
			    try {
				    action = data.getString("action");
			    } catch (JSONException e) {
				    Log.e(LOG_TAG, "", e);
				    return;
			    }
			    if (action.equals("notify") || action.equals("update")) {
				    // Quiz languages are refreshed only while the quiz list is on screen.
				    boolean updateLanguages = FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.QUIZZIES);
				    QuizListPreference.INSTANCE.retrieveWaypointList(AbstractWebSocketActivity.this, LoadingBehavior.UpdateListOrLoadIfEmpty, AbstractWebSocketActivity.this, updateLanguages);
			    } else if (action.equals("delete")) {
				    try {
					    JSONObject msg = data.getJSONObject("message");
					    JSONArray quizzies = msg.getJSONArray("quizzie");
					    for (int counter = 0; counter < quizzies.length(); counter ++) {
						    JSONObject quizzie = quizzies.getJSONObject(counter);
						    int quizzieId = quizzie.getInt("id_eventwaypoint");
						    // Entries are removed by the "id_eventwaypoint" value, one call per
						    // array element.
						    QuizListPreference.INSTANCE.removeQuizzie(quizzieId);
					    }
				    } catch (JSONException ex) {
					    Log.e(LOG_TAG, "", ex);
				    }
				    // Runs even if parsing stopped partway, so quizzies removed before the error
				    // disappear from the view.
				    updateQuizList();
			    }
		    }
	    });
	}

	@Override
	public void onQuizListRetrieved() {
		showNewQuizziesInfo();
		updateQuizList();
		DialogUtil.checkIfFinishTextShouldShow(this);
	}

	@Override
	public void errorRetrievingQuizList(ErrorResponse info) {
	}

	/**
	 * This forces the view of the quiz list to be updated; it should, for example, be called
	 * if the status of one of the quizzies in the list changes.
	 */
	private void updateQuizList() {
		// Only the quiz list fragment is rebuilt, and only while it is the current fragment.
		if (FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.QUIZZIES)) {
			FragmentsUtil.getQuizListFragment().initListView();
		}
	}

	private void caseSystem(final JSONObject data) {
		// System messages are ignored while the sign-in screen is shown, so an invalid token
		// cannot switch to sign-in again.
		if (FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.SIGNIN)) return;

		try {
			JSONObject message = data.getJSONObject("message");
			if ((message.has("key") && message.getString("key").equals("token_invalid"))) {
				// Set before switching to sign-in so subclasses can tell that the move was caused
				// by a rejected token.
				authenticationFailed = true;
				runOnUiThread(new Runnable() {
					public void run() {
						setFragment(FragmentEnum.SIGNIN);
					}
				});
			}
		} catch (JSONException ex) {
			Log.e(LOG_TAG, "", ex);
		}
	}

	/**
	 * If currently in Opcall page -> update.
	 * Else -> display alert dialog.
	 */
    protected void caseOpCall(final JSONObject data) {
    	//don't do anything if not currently in the running activity
    	if (!isActivityResumed()) return;

        runOnUiThread(new Runnable() {
	        public void run() {
                String text;
				ArrayList<JSONObject> messages = getJSONObjectsFromMessage(data, "message");
				// Messages are walked from last to first, so the dialog for the first message is
				// opened last.
				for (int counter = messages.size() - 1; counter >= 0; counter--) {
                    text = "";
					String checksum = "";
					try {
						text = messages.get(counter).getString("text");
						checksum = messages.get(counter).getString("checksum");
					} catch (JSONException ex) {
						checksum = "";
						Log.e(LOG_TAG, "", ex);
					}


			        // On the opcall screen, receipt is acknowledged by checksum instead of showing
			        // a dialog. If parsing failed, the checksum is the empty string.
			        if (FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.OPCALL)) {
				        WebSocketMaster.getInstance().sendOPMessageReceived(checksum);
			        } else if (text != null && text.length() > 0){
				        DorvarioDialog.showAlertOperator(AbstractWebSocketActivity.this, text, checksum);
			        }
		        }

				if(FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.OPCALL)){
	                FragmentsUtil.getOpCallFragment().refreshView();
				}else{
	                showChatNotification();
	            }
            }
        });

    }

    protected void caseChat() {
        runOnUiThread(new Runnable() {
	        public void run() {
		        if (FragmentsUtil.getCurrentFragmentEnum().equals(FragmentEnum.CHAT)) {
			        resetChatNotification();
		        } else {
			        showChatNotification();
		        }
	        }
        });
    }


    /**
     * Shows the appropriate notification icons in the action bar (chat, opcall, and total)
     */
    protected void showChatNotification(){
        EventResponse eventResponse = EventPreference.INSTANCE.getEventResponse();

        if (eventResponse == null)
            return;

			Cursor chatMessagesCursor = null;
			SQLiteDatabase db = null;
			ChatDBHelper database = null;
			try {
				database = new ChatDBHelper(this);
				db = database.getReadableDatabase();
                // A non-numeric event id throws NumberFormatException. The catch below handles it,
                // and no badge is updated.
                Integer eventid = Integer.parseInt(eventResponse.getEventId());
				chatMessagesCursor = database.getUnreadChatMessages(db, eventid);
				startManagingCursor(chatMessagesCursor);

                int unreadChatMessages = chatMessagesCursor.getCount();
	            int unreadOpcallsAsMsg = database.getUnreadOpCallsAsChatMessage(db, eventid).getCount();

                // The toolbar badge is the sum of both counts, for example 3 unread chats and 2
                // opcalls shown as messages give 5.
                setToolbarNotification(unreadChatMessages + unreadOpcallsAsMsg);
                setChatNotification(unreadChatMessages);
			    setOpCallNotification(unreadOpcallsAsMsg);

            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            } finally {
			    if (chatMessagesCursor != null) {
                    stopManagingCursor(chatMessagesCursor);
                    chatMessagesCursor.close();
                    db.close();
                }
                if (database != null) {
                    database.close();
                }
            }
    }

    /**
     * Show missed opcalls as Alertdialogs
     */
    protected void showMissedOpcalls() {
        if(SettingsPreference.isLoggedIn() && EventPreference.INSTANCE.getEventResponse() != null) {
            Cursor opcallMessageCursor = null;
            SQLiteDatabase db = null;
            ChatDBHelper database = null;
            try {
                database = new ChatDBHelper(this);
                db = database.getReadableDatabase();
                opcallMessageCursor = database.getUnreadOpCalls(db,SettingsPreference.getSelectedEvent());
                startManagingCursor(opcallMessageCursor);

                if(opcallMessageCursor != null && opcallMessageCursor.moveToFirst()) {
                    ArrayList<String> messages = new ArrayList<String>();
	                ArrayList<String> checksums = new ArrayList<String>();
                    int messageColumn = opcallMessageCursor.getColumnIndex("message");
	                int checksumColumn = opcallMessageCursor.getColumnIndex("checksum");
                    // Loop over all messages and write all of them into alert dialog
                    for(int i=0; i<opcallMessageCursor.getCount(); i++){
                        String currentMessage = opcallMessageCursor.getString(messageColumn);
	                    String currentChecksum = opcallMessageCursor.getString(checksumColumn);
                        messages.add(currentMessage);
	                    checksums.add(currentChecksum);
                        opcallMessageCursor.moveToNext();
                    }
                    // Dialogs are opened from the last cursor row back to the first, matching the
                    // order used in caseOpCall.
                    for(int i = messages.size() - 1; i >= 0; i--) {
                        String text = messages.get(i);
	                    String checksum = checksums.get(i);
                        if (text != null) {
                            DorvarioDialog.showAlertOperator(this, text, checksum);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            } finally {
                if (opcallMessageCursor != null) {
                    stopManagingCursor(opcallMessageCursor);
                    opcallMessageCursor.close();
                    db.close();
                }
                if (database != null) {
                    database.close();
                }
            }
        }
    }

	/**
	 * Sets the seenasopcall status of all opcalls where it is still 0 to 1.
	 */
	protected void resetOpcallSeenAsMessageNotification() {
		// This covers every opcall not yet seen as an opcall, not a single one.
		resetNotification("seenasopcall", "seenasopcall = 0 AND isopcall = 1 ");
	}

	/**
	 * This resets all opcalls that are not seen as messages.
	 */
	public void resetAllOpCallNotifications() {
		resetNotification("seen","seen = 0 AND isopcall = 1 ");
	}

    /**
     * Sets the opcall notification with the given checksum to 'seenasopcall'.
     *
     * @param checksum    The checksum of the opcall notification (which must be set to 'seenasopcall')
     */
    public void resetOpcallNotification(String checksum){
        // escape double quotes so the checksum stays inside the quoted value
        String escapedChecksum = checksum == null ? null : checksum.replace("\"", "\"\"");
        // Only the opcall whose checksum matches, and that is still unseen as an opcall, is
        // updated.
        resetNotification("seenasopcall","seenasopcall= 0 AND isopcall = 1 AND checksum LIKE \""+escapedChecksum +"\"");
    }

	/**
	 * A notification where the boolean seen is set 0 and which is *not* an opcall gets set to "seen".
	 */
	protected void resetChatNotification() {
		// Only chat messages, not opcalls, are marked as seen.
		resetNotification("seen", "seen = 0 AND isopcall = 0 ");
	}

    /**
     * Resets a database message notification
     *
     * @param seenType    Such as "seenasopcall" or "seen". This specifies the SQL column that will be finally
	 *                    be set to true.
	 * @param whereClause An SQL where clause, so that one may specify how to update messages. Should either be
	 *                    on checksum or a combination of boolean values.
     */
    protected void resetNotification(String seenType, String whereClause) {
        ChatDBHelper database = null;
        SQLiteDatabase db = null;
        try {
            database = new ChatDBHelper(this);
            db = database.getWritableDatabase();

            ContentValues updatedValues = new ContentValues();
            updatedValues.put(seenType, 1);
            // Only rows matching whereClause get the chosen column set to 1. A null whereClause
            // would update every row.
            db.update(ChatDBHelper.getDBName(), updatedValues,
                    whereClause, null);

        } catch (Exception e) {
            Log.e(LOG_TAG, "",e);
        } finally {
            if (db != null)
                db.close();
            if (database != null)
                database.close();
            // Placed in finally so the badges are recounted after every reset attempt, including
            // failed ones.
            showChatNotification();
        }
    }

	/**
	 * Collects the JSON objects of the array stored under the given key of the message.
	 */
	private ArrayList<JSONObject> getJSONObjectsFromMessage(JSONObject messageHolder, String key) {
		// On a missing key or parse error, the objects collected so far are returned, or an empty
		// list.
		ArrayList<JSONObject> data = new ArrayList<JSONObject>();
		try {
			JSONArray messages = messageHolder.getJSONArray(key);
			int size = messages.length();
			for (int i=0; i<size; i++){
				data.add((JSONObject) messages.get(i));
			}
		} catch (JSONException ex) {
			Log.e(LOG_TAG, "", ex);
		}
		return data;
	}
}
