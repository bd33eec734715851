package com.dorvario.client.queue;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.HashMap;

/**
 * Cursor for {@link OfflineRequestObject}.
 */
public final class OfflineRequestObjectCursor extends Cursor<OfflineRequestObject> {
	/**
	 * Looked up once, along with the property IDs below, so put does not look them up on each
	 * call.
	 */
	private static final OfflineRequestObject_.OfflineRequestObjectIdGetter ID_GETTER = OfflineRequestObject_.__ID_GETTER;

	private static final int __ID_requestName = OfflineRequestObject_.requestName.id;
	private static final int __ID_url = OfflineRequestObject_.url.id;
	private static final int __ID_requestTag = OfflineRequestObject_.requestTag.id;
	private static final int __ID_parameters = OfflineRequestObject_.parameters.id;
	private static final int __ID_pathOfFileToUpload = OfflineRequestObject_.pathOfFileToUpload.id;

	/**
	 * Each cursor gets its own converter instance.
	 */
	private final OfflineRequestObject.ParametersConverter parametersConverter = new OfflineRequestObject.ParametersConverter();

	public OfflineRequestObjectCursor(Transaction tx, long cursor, BoxStore boxStore) {
		super(tx, cursor, OfflineRequestObject_.__INSTANCE, boxStore);
	}

	@Override
	public final long getId(OfflineRequestObject entity) {
		return ID_GETTER.getId(entity);
	}

	/** Inserts or updates an entity in the database and sets its ID. */
	@Override
	public final long put(OfflineRequestObject entity) {
		// Transform properties into column values
		String requestName = entity.getRequestName();
		// A property ID of 0 tells the collect call to skip that slot, so a null value is left out.
		int __id2 = requestName != null ? __ID_requestName : 0;
		String url = entity.getUrl();
		int __id3 = url != null ? __ID_url : 0;
		String requestTag = entity.getRequestTag();
		int __id4 = requestTag != null ? __ID_requestTag : 0;
		HashMap<String, String> parameters = entity.getParameters();
		// A request stored with null parameters leaves this slot out.
		int __id5 = parameters != null ? __ID_parameters : 0;
		// The map goes into the store as its JSON text.
		final String parametersDbValue = parameters != null ? parametersConverter.convertToDatabaseValue(parameters) : null;
		// The first call opens the record; the id is 0 here because the real id is passed only
		// with the last call.
		collect400000(cursor, 0, PUT_FLAG_FIRST,
				__id2, requestName, __id3, url, __id4, requestTag, __id5, parametersDbValue);

		// Transform properties into column values
		String pathOfFileToUpload = entity.getPathOfFileToUpload();
		// "" is stored as it is; only null is left out.
		int __id6 = pathOfFileToUpload != null ? __ID_pathOfFileToUpload : 0;
		// The last call passes the entity's current ID with PUT_FLAG_COMPLETE to commit the
		// record; its unused slots are filled with 0 or null so they are skipped.
		long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
				__id6, pathOfFileToUpload, 0, null, 0, null, 0, null,
				0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0,
				0, 0, 0, 0);
		// The store gives an entity with id 0 a new id; writing it back makes the next put update
		// this record instead of adding another.
		entity.setId(__assignedId);
		return __assignedId;
	}

	/**
	 * Reached through OfflineRequestObject_.__CURSOR_FACTORY whenever a transaction needs a
	 * cursor.
	 */
	static final class Factory implements CursorFactory<OfflineRequestObject> {
		@Override
		public Cursor<OfflineRequestObject> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
			return new OfflineRequestObjectCursor(tx, cursor, boxStore);
		}
	}
}
