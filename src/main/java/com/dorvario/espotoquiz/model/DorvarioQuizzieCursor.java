/*
 * Writes DorvarioQuizzie objects into an ObjectBox store through a typed cursor. put reads each
 * property from the entity and turns enums, dates and string lists into storable ints and Strings,
 * using one converter per column. It hands the values to the base cursor in six batches, starting
 * with PUT_FLAG_FIRST and ending with PUT_FLAG_COMPLETE, which returns the record id. Column ids
 * come from DorvarioQuizzie_, whose getCursorFactory hands out the nested Factory that builds this
 * cursor for a transaction and native cursor handle.
 */
package com.dorvario.espotoquiz.model;

import com.dorvario.core.database.StringListConverter;
import com.dorvario.core.models.DorvarioDate;
import com.dorvario.espotoquiz.enums.CheckInType;
import com.dorvario.espotoquiz.enums.QuizType;
import com.dorvario.espotoquiz.enums.QuizzieStatus;
import com.dorvario.espotoquiz.enums.VotingType;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.ArrayList;

/**
 * Cursor for {@link DorvarioQuizzie}.
 */
public final class DorvarioQuizzieCursor extends Cursor<DorvarioQuizzie> {
	/**
	 * Static id reader shared with DorvarioQuizzie_; getId delegates to it, so id lookup here
	 * matches the entity info.
	 */
	private static final DorvarioQuizzie_.DorvarioQuizzieIdGetter ID_GETTER = DorvarioQuizzie_.__ID_GETTER;

	/**
	 * Property IDs come from DorvarioQuizzie_, so each column here matches the ID registered in the
	 * entity model.
	 */
	private static final int __ID_waypointId = DorvarioQuizzie_.waypointId.id;
	private static final int __ID_dosenType = DorvarioQuizzie_.dosenType.id;
	private static final int __ID_status = DorvarioQuizzie_.status.id;
	private static final int __ID_isMulti = DorvarioQuizzie_.isMulti.id;
	private static final int __ID_isMuss = DorvarioQuizzie_.isMuss.id;
	private static final int __ID_title = DorvarioQuizzie_.title.id;
	private static final int __ID_text = DorvarioQuizzie_.text.id;
	private static final int __ID_afterAnswer = DorvarioQuizzie_.afterAnswer.id;
	private static final int __ID_number = DorvarioQuizzie_.number.id;
	private static final int __ID_subNumber = DorvarioQuizzie_.subNumber.id;
	private static final int __ID_nextAvailable = DorvarioQuizzie_.nextAvailable.id;
	private static final int __ID_points = DorvarioQuizzie_.points.id;
	private static final int __ID_checkInType = DorvarioQuizzie_.checkInType.id;
	private static final int __ID_tries = DorvarioQuizzie_.tries.id;
	private static final int __ID_answerTimeLimit = DorvarioQuizzie_.answerTimeLimit.id;
	private static final int __ID_checkInDate = DorvarioQuizzie_.checkInDate.id;
	private static final int __ID_checkOutDate = DorvarioQuizzie_.checkOutDate.id;
	private static final int __ID_bilder = DorvarioQuizzie_.bilder.id;
	private static final int __ID_questId = DorvarioQuizzie_.questId.id;
	private static final int __ID_isInGame = DorvarioQuizzie_.isInGame.id;
	private static final int __ID_isHidden = DorvarioQuizzie_.isHidden.id;
	private static final int __ID_name = DorvarioQuizzie_.name.id;
	private static final int __ID_description = DorvarioQuizzie_.description.id;
	private static final int __ID_task = DorvarioQuizzie_.task.id;
	private static final int __ID_lsgType = DorvarioQuizzie_.lsgType.id;
	private static final int __ID_isVotable = DorvarioQuizzie_.isVotable.id;
	private static final int __ID_maxVotes = DorvarioQuizzie_.maxVotes.id;
	private static final int __ID_exactVotes = DorvarioQuizzie_.exactVotes.id;
	private static final int __ID_votingType = DorvarioQuizzie_.votingType.id;
	private static final int __ID_solutions = DorvarioQuizzie_.solutions.id;
	private static final int __ID_solutionsCorrect = DorvarioQuizzie_.solutionsCorrect.id;
	private static final int __ID_userInput = DorvarioQuizzie_.userInput.id;
	private static final int __ID_userInputJson = DorvarioQuizzie_.userInputJson.id;
	private static final int __ID_descriptionPictures = DorvarioQuizzie_.descriptionPictures.id;
	private static final int __ID_taskPictures = DorvarioQuizzie_.taskPictures.id;
	private static final int __ID_afterAnswerRight = DorvarioQuizzie_.afterAnswerRight.id;
	private static final int __ID_afterAnswerWrong = DorvarioQuizzie_.afterAnswerWrong.id;
	private static final int __ID_categories = DorvarioQuizzie_.categories.id;

	/**
	 * These converters belong to this cursor and are used only inside put. Each converted column
	 * has its own instance, even where two columns share a converter type, such as checkInDate and
	 * checkOutDate.
	 */
	private final QuizzieStatus.QuizzieStatusConverter statusConverter = new QuizzieStatus.QuizzieStatusConverter();
	private final CheckInType.CheckInTypeConverter checkInTypeConverter = new CheckInType.CheckInTypeConverter();
	private final DorvarioDate.DorvarioDateConverter checkInDateConverter = new DorvarioDate.DorvarioDateConverter();
	private final DorvarioDate.DorvarioDateConverter checkOutDateConverter = new DorvarioDate.DorvarioDateConverter();
	private final StringListConverter bilderConverter = new StringListConverter();
	private final QuizType.QuizTypeConverter lsgTypeConverter = new QuizType.QuizTypeConverter();
	private final VotingType.VotingTypeConverter votingTypeConverter = new VotingType.VotingTypeConverter();
	private final StringListConverter solutionsConverter = new StringListConverter();
	private final StringListConverter solutionsCorrectConverter = new StringListConverter();
	private final StringListConverter userInputConverter = new StringListConverter();
	private final StringListConverter descriptionPicturesConverter = new StringListConverter();
	private final StringListConverter taskPicturesConverter = new StringListConverter();

	/**
	 * Binds the open transaction and native cursor handle to the DorvarioQuizzie entity info;
	 * Factory.createCursor is the shown way to build one.
	 */
	public DorvarioQuizzieCursor(Transaction tx, long cursor, BoxStore boxStore) {
		super(tx, cursor, DorvarioQuizzie_.__INSTANCE, boxStore);
	}

	/**
	 * Reads the id through ID_GETTER, which just returns entity.getId().
	 */
	@Override
	public final long getId(DorvarioQuizzie entity) {
		return ID_GETTER.getId(entity);
	}

	/** Inserts or updates an entity in the database and sets its ID. */
	@Override
	public final long put(DorvarioQuizzie entity) {
		// Transform properties into column values
		String title = entity.getTitle();
		// Each nullable property gets a column id that is 0 when the value is null, and the base
		// cursor skips a pair whose id is 0. A null property is therefore left out of the record
		// rather than written; for example, a null title gives __id7 = 0 and the pair (0, null).
		int __id7 = title != null ? __ID_title : 0;
		String text = entity.getText();
		int __id8 = text != null ? __ID_text : 0;
		String afterAnswer = entity.getAfterAnswer();
		int __id9 = afterAnswer != null ? __ID_afterAnswer : 0;
		DorvarioDate checkInDate = entity.getCheckInDate();
		int __id17 = checkInDate != null ? __ID_checkInDate : 0;
		// Converters run only for non-null values, so a null date never reaches
		// convertToDatabaseValue; the same guard covers every list and date column below.
		final String checkInDateDbValue = checkInDate != null ? checkInDateConverter.convertToDatabaseValue(checkInDate) : null;
		// Opens the record with PUT_FLAG_FIRST and key 0; the four pairs here are String columns,
		// and the entity id is passed only in the last batch.
		collect400000(cursor, 0, PUT_FLAG_FIRST,
				__id7, title, __id8, text, __id9, afterAnswer, __id17, checkInDateDbValue);

		// Transform properties into column values
		DorvarioDate checkOutDate = entity.getCheckOutDate();
		int __id18 = checkOutDate != null ? __ID_checkOutDate : 0;
		final String checkOutDateDbValue = checkOutDate != null ? checkOutDateConverter.convertToDatabaseValue(checkOutDate) : null;
		ArrayList<String> bilder = entity.getBilder();
		int __id19 = bilder != null ? __ID_bilder : 0;
		final String bilderDbValue = bilder != null ? bilderConverter.convertToDatabaseValue(bilder) : null;
		String name = entity.getName();
		int __id23 = name != null ? __ID_name : 0;
		String description = entity.getDescription();
		int __id24 = description != null ? __ID_description : 0;
		// Continuation batch (flags 0) with the next four String columns; bilder is written as the
		// String its list converter produces.
		collect400000(cursor, 0, 0,
				__id18, checkOutDateDbValue, __id19, bilderDbValue, __id23, name, __id24, description);

		// Transform properties into column values
		String task = entity.getTask();
		int __id25 = task != null ? __ID_task : 0;
		ArrayList<String> solutions = entity.getSolutions();
		int __id31 = solutions != null ? __ID_solutions : 0;
		final String solutionsDbValue = solutions != null ? solutionsConverter.convertToDatabaseValue(solutions) : null;
		ArrayList<String> solutionsCorrect = entity.getSolutionsCorrect();
		int __id32 = solutionsCorrect != null ? __ID_solutionsCorrect : 0;
		final String solutionsCorrectDbValue = solutionsCorrect != null ? solutionsCorrectConverter.convertToDatabaseValue(solutionsCorrect) : null;
		ArrayList<String> userInput = entity.getUserInput();
		int __id33 = userInput != null ? __ID_userInput : 0;
		final String userInputDbValue = userInput != null ? userInputConverter.convertToDatabaseValue(userInput) : null;
		// Third String batch; solutions, solutionsCorrect and userInput each go through their own
		// StringListConverter.
		collect400000(cursor, 0, 0,
				__id25, task, __id31, solutionsDbValue, __id32, solutionsCorrectDbValue, __id33, userInputDbValue);

		// Transform properties into column values
		String userInputJson = entity.getUserInputJson();
		int __id34 = userInputJson != null ? __ID_userInputJson : 0;
		ArrayList<String> descriptionPictures = entity.getDescriptionPictures();
		int __id35 = descriptionPictures != null ? __ID_descriptionPictures : 0;
		final String descriptionPicturesDbValue = descriptionPictures != null ? descriptionPicturesConverter.convertToDatabaseValue(descriptionPictures) : null;
		ArrayList<String> taskPictures = entity.getTaskPictures();
		int __id36 = taskPictures != null ? __ID_taskPictures : 0;
		final String taskPicturesDbValue = taskPictures != null ? taskPicturesConverter.convertToDatabaseValue(taskPictures) : null;
		String afterAnswerRight = entity.getAfterAnswerRight();
		int __id37 = afterAnswerRight != null ? __ID_afterAnswerRight : 0;
		// Fourth String batch, mixing the raw JSON String with two converted picture lists.
		collect400000(cursor, 0, 0,
				__id34, userInputJson, __id35, descriptionPicturesDbValue, __id36, taskPicturesDbValue, __id37, afterAnswerRight);

		// Transform properties into column values
		String afterAnswerWrong = entity.getAfterAnswerWrong();
		int __id38 = afterAnswerWrong != null ? __ID_afterAnswerWrong : 0;
		String categories = entity.getCategories();
		int __id39 = categories != null ? __ID_categories : 0;
		QuizzieStatus status = entity.getStatus();
		int __id4 = status != null ? __ID_status : 0;
		// Mixed batch: two String pairs, then the unused third String slot and the byte array slot
		// as (0, null), three pairs taking long values (questId is a long), three int pairs, and
		// unused float and double pairs at the end. Primitive columns always carry their id, so a
		// value of 0 is stored. Only status depends on null: a null status gives id 0 and value 0
		// without calling the converter.
		collect313311(cursor, 0, 0,
				__id38, afterAnswerWrong, __id39, categories, 0, null, 0, null,
				__ID_questId, entity.getQuestId(),
				__ID_waypointId, entity.getWaypointId(),
				__ID_dosenType, entity.getDosenType(),
				__id4, __id4 != 0 ? statusConverter.convertToDatabaseValue(status).intValue() : 0,
				__ID_number, entity.getNumber(),
				__ID_subNumber, entity.getSubNumber(),
				0, 0, 0, 0);

		// Transform properties into column values
		CheckInType checkInType = entity.getCheckInType();
		int __id14 = checkInType != null ? __ID_checkInType : 0;
		QuizType lsgType = entity.getLsgType();
		int __id26 = lsgType != null ? __ID_lsgType : 0;
		// Same layout with every String and byte array slot empty; checkInType and lsgType follow
		// the status pattern, converting to an Integer and unboxing it only when the enum is
		// non-null.
		collect313311(cursor, 0, 0,
				0, null, 0, null, 0, null, 0, null,
				__ID_nextAvailable, entity.getNextAvailable(),
				__ID_points, entity.getPoints(),
				__id14, __id14 != 0 ? checkInTypeConverter.convertToDatabaseValue(checkInType).intValue() : 0,
				__ID_tries, entity.getTries(),
				__ID_answerTimeLimit, entity.getAnswerTimeLimit(),
				__id26, __id26 != 0 ? lsgTypeConverter.convertToDatabaseValue(lsgType).intValue() : 0,
				0, 0, 0, 0);

		// Transform properties into column values
		VotingType votingType = entity.getVotingType();
		int __id30 = votingType != null ? __ID_votingType : 0;
		// Batch of four numeric pairs; booleans are written as 1 or 0, and a null votingType is
		// left out the same way as status.
		collect004000(cursor, 0, 0,
				 __ID_maxVotes, entity.getMaxVotes(),
				__id30, __id30 != 0 ? votingTypeConverter.convertToDatabaseValue(votingType).intValue() : 0,
				__ID_isMulti, entity.isMulti() ? 1 : 0,
				__ID_isMuss, entity.isMuss() ? 1 : 0);

		// Transform properties into column values
		Boolean isVotable = entity.isVotable();
		int __id27 = isVotable != null ? __ID_isVotable : 0;
		// Last batch: it passes the entity's own id as the key together with PUT_FLAG_COMPLETE,
		// which ends the put and returns the id the store used; by ObjectBox convention an id of 0
		// makes the store assign a new one. isVotable is a boxed Boolean, and the __id27 != 0
		// check comes first so a null value is never unboxed; a null gives the pair (0, 0). The
		// six batches must stay in this order, from the first call to the completing one.
		long __assignedId = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
				__ID_isInGame, entity.isInGame() ? 1 : 0,
				__ID_isHidden, entity.isHidden() ? 1 : 0,
				__id27, __id27 != 0 && isVotable ? 1 : 0,
				__ID_exactVotes, entity.getExactVotes() ? 1 : 0);
		// Writing the assigned id back lets a later put of the same object update this record
		// instead of inserting another.
		entity.setId(__assignedId);
		return __assignedId;
	}

	/**
	 * Creates the typed cursor for this entity; DorvarioQuizzie_ exposes it through
	 * getCursorFactory.
	 */
	static final class Factory implements CursorFactory<DorvarioQuizzie> {
		/**
		 * Each call wraps the given transaction and native handle in a new cursor; nothing is
		 * cached here.
		 */
		@Override
		public Cursor<DorvarioQuizzie> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
			return new DorvarioQuizzieCursor(tx, cursor, boxStore);
		}
	}
}
