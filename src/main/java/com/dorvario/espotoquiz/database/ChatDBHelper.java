/*
 * Keeps chat messages and operator calls in one SQLite table, keyed by event, with flags marking
 * which rows are operator calls and whether they were seen as chat or as an operator call. Most
 * read methods build a WHERE fragment starting with " AND " and pass it to getCursorForEvent,
 * which puts the event filter in front, so each of those reads covers one event only. Returned
 * cursors stay open for the caller to close, while getLastMessageTime opens and closes its own
 * helper. Deletes use the database passed in; reads use this helper's readable database.
 */
package com.dorvario.espotoquiz.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLite Database Table to store Message of the chat for sender
 */
public class ChatDBHelper extends SQLiteOpenHelper {

	private static final String LOG_TAG = ChatDBHelper.class.getSimpleName();

	final public static String COLUMN_ID = "_id";
	/**
	 * Defaults to -1, and getUnreadChatMessages leaves rows with that sender out.
	 */
	final public static String COLUMN_FROM = "sender";
	final public static String COLUMN_MESSAGE = "message";
	final public static String COLUMN_MESSAGETOKEN = "messagetoken";
	final public static String COLUMN_EVENT_ID = "event";
	final public static String COLUMN_CHATTOKEN = "chattoken";	
	/**
	 * Seen as chat and seen as an operator call are separate flags, so one operator call can be
	 * read in one view and still unread in the other.
	 */
	final public static String COLUMN_SEEN = "seen";
	final public static String COLUMN_IS_OPCALL = "isopcall";
	final public static String COLUMN_SEEN_AS_OPCALL = "seenasopcall";
	final public static String COLUMN_TIME = "time";
	/**
	 * A null or 0 here makes a row count as unsent for getUnsentMessages, and null rows are
	 * deleted by deleteChatMessages whatever the cut-off.
	 */
	final public static String COLUMN_TIME_SERVER = "timeserver";	
	final public static String COLUMN_CHECKSUM = "checksum";
	
	private static final String db_name = "_operator_calls";
	/**
	 * onUpgrade drops and recreates the table on any version change, so raising this discards
	 * every stored row.
	 */
	private final static int DB_VERSION = 11; //increase version, when database is changed!
	private static String base_db_name = "tabgame"; // Database name prefix
	
	public ChatDBHelper(Context context) {
		// The prefix alone names the database file; getDBName adds the suffix to name the table
		// inside it.
		super(context, "" + base_db_name, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(getCreateStatement());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is no migration, and onCreate must follow because the drop leaves no table behind.
		db.execSQL(getDropStatement());
		onCreate(db);
	}

	protected String getDropStatement() {
		return "DROP TABLE IF EXISTS " + getDBName();
	}

	protected String getCreateStatement() {
		return "CREATE  TABLE " + getDBName() + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT, "
				+ COLUMN_FROM + " INTEGER DEFAULT -1, "
				+ COLUMN_MESSAGE + " TEXT, "
				+ COLUMN_MESSAGETOKEN + " TEXT, "
				+ COLUMN_EVENT_ID + " INTEGER, "
				+ COLUMN_CHATTOKEN + " TEXT,"
				+ COLUMN_SEEN + " INTEGER,"
				+ COLUMN_IS_OPCALL + " INTEGER, "
				+ COLUMN_SEEN_AS_OPCALL + " INTEGER, "
				+ COLUMN_TIME + " INTEGER, "
				+ COLUMN_TIME_SERVER + " INTEGER, "
				+ COLUMN_CHECKSUM + " TEXT)";
	}

	public static String getDBName() {
		return base_db_name + db_name;
	}

	//Methods for usage:
	public Cursor getEntryWithMessageToken(SQLiteDatabase db, String messageToken) {
		return this.getReadableDatabase().rawQuery("SELECT * FROM " + getDBName() + " WHERE "
				+ COLUMN_MESSAGETOKEN + " = ?", new String[] {String.valueOf(messageToken)});
	}
	
	/**
	 * Returns the server time of the row with the newest local time for this event and chat room,
	 * or 1 when nothing matches or the query throws.
	 */
	public static long getLastMessageTime(Context context, Integer eventId, String chatToken) {
		long result = 1;
		Cursor cursor = null;
		ChatDBHelper db = new ChatDBHelper(context);
		try {					
			// ORDER BY comes after the placeholder filter, so it ends the statement that
			// getCursorForEvent builds.
			String condition = " AND " + COLUMN_CHATTOKEN + " LIKE ? ORDER BY " + COLUMN_TIME + " DESC;";
			cursor = db.getCursorForEvent(db.getReadableDatabase(), eventId, condition, String.valueOf(chatToken));
			if (cursor.moveToFirst()) {
				result = cursor.getLong(cursor.getColumnIndex(COLUMN_TIME_SERVER));
			}
		} catch (SQLException ex) {
			Log.e(LOG_TAG, "Error while trying to get notification from database", ex);
		} finally {
			// The helper is closed also when no cursor was opened.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			db.close();
		}
		return result;
	}

	public Cursor getUnreadMessages(SQLiteDatabase db, Integer eventId) {
		String condition = " AND " + COLUMN_SEEN + " = 0 AND " + COLUMN_IS_OPCALL + " = 0 ";
		return getCursorForEvent(db, eventId, condition);
	}

	public Cursor getUnreadChatMessages(SQLiteDatabase db, Integer eventId) {
		// Like getUnreadMessages, but also skips rows whose sender kept the default -1.
		String condition = " AND " + COLUMN_SEEN + " = 0 AND " + COLUMN_IS_OPCALL + " = 0 AND " + COLUMN_FROM + " != -1 ";
		return getCursorForEvent(db, eventId, condition);
	}
	
	public Cursor getOpCallWithServerTimeAndMessage(SQLiteDatabase db, String message, String servertime) {
		return this.getReadableDatabase().rawQuery("SELECT * FROM " + getDBName() + " WHERE " + COLUMN_TIME_SERVER + " = ? AND " + COLUMN_MESSAGE + " = ?", new String[] {servertime, message});
	}
	
	public Cursor getUnreadOpCalls(SQLiteDatabase db, Integer eventId) {
		String condition = " AND " + COLUMN_SEEN_AS_OPCALL + " = 0 AND " + COLUMN_IS_OPCALL + " = 1 ";
		return getCursorForEvent(db, eventId, condition);
	}

	public Cursor getUnreadOpCallsAsChatMessage(SQLiteDatabase db, Integer eventId) {
		String condition = " AND " + COLUMN_SEEN + " = 0 AND " + COLUMN_IS_OPCALL + " = 1 ";
		return getCursorForEvent(db, eventId, condition);
	}

	public boolean deleteChatMessages(SQLiteDatabase db, Integer eventid, long toservertime) {
		// Removes the event's rows stamped at or before the cut-off plus rows without a server
		// time; with a cut-off of 500, times 400, 500 and null go and 600 stays. Returns true when
		// at least one row was removed.
		return db.delete(getDBName(), COLUMN_EVENT_ID + " = " + eventid + " AND (" + COLUMN_TIME_SERVER
				+ " <= " + toservertime + " OR " + COLUMN_TIME_SERVER + " is null)", null) > 0;
	}

	public boolean deleteChatMessagesByChatToken(SQLiteDatabase db, Integer eventid, String chatToken) {
		return db.delete(getDBName(), COLUMN_EVENT_ID + " = " + eventid + " AND " + COLUMN_CHATTOKEN + " LIKE ?",
				new String[] {String.valueOf(chatToken)}) > 0;
	}

	public boolean deleteChatMessagesByEvent(SQLiteDatabase db, Integer eventid) {
		return db.delete(getDBName(), COLUMN_EVENT_ID + " = " + eventid, null) > 0;
	}

	public Cursor getEntriesForChatroom(SQLiteDatabase db, Integer eventId, String chatToken) {
		String condition = " AND " + COLUMN_CHATTOKEN + " LIKE ?";
		return getCursorForEvent(db, eventId, condition, String.valueOf(chatToken));
	}

	public Cursor getUnsentMessages(SQLiteDatabase db, Integer eventId) {
		String condition = " AND (" + COLUMN_TIME_SERVER + " IS NULL OR " + COLUMN_TIME_SERVER + " = 0)";
		return getCursorForEvent(db, eventId, condition);
	}

	// condition may contain '?' placeholders, bound in order to args
	private Cursor getCursorForEvent(SQLiteDatabase db, Integer eventId, String condition, String... args) {
		// eventId is joined into the SQL text, so a null Integer gives "= null", which matches no
		// row.
		return this.getReadableDatabase().rawQuery("SELECT * FROM " + getDBName() + " WHERE " + COLUMN_EVENT_ID + " = "
				+ eventId + condition, args);
	}
}
