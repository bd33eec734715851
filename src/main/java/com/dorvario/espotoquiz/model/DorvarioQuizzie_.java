/*
 * Describes the DorvarioQuizzie entity to ObjectBox: its name, entity id 1, and one Property per
 * stored field, each with an ordinal and a property id. The cursor reads the .id of these
 * properties as column ids when it writes. The EntityInfo methods hand out the property array, the
 * id property, the id getter and the cursor factory. Static fields are set up in textual order, so
 * __INSTANCE comes first and the id getter and cursor factory are built last.
 */
package com.dorvario.espotoquiz.model;

import com.dorvario.core.database.StringListConverter;
import com.dorvario.core.models.DorvarioDate;
import com.dorvario.espotoquiz.enums.CheckInType;
import com.dorvario.espotoquiz.enums.QuizType;
import com.dorvario.espotoquiz.enums.QuizzieStatus;
import com.dorvario.espotoquiz.enums.VotingType;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.ArrayList;

/**
 * Properties for entity "DorvarioQuizzie". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DorvarioQuizzie_ implements EntityInfo<DorvarioQuizzie> {

    /**
     * Name used for the entity in the store; getDbName returns the same literal, so a rename has
     * to change both.
     */
    public static final String __DB_NAME = "DorvarioQuizzie";

    /**
     * Numeric entity id, repeated as a literal in getEntityId.
     */
    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "DorvarioQuizzie";

    public static final Class<DorvarioQuizzie> __ENTITY_CLASS = DorvarioQuizzie.class;

    // Must be initialized before the properties, which reference it
    public static final DorvarioQuizzie_ __INSTANCE = new DorvarioQuizzie_();

    /**
     * Property arguments are the owning entity info, the ordinal (its index in __ALL_PROPERTIES),
     * the property id, the stored Java type and the name; here the extra true marks the id column,
     * stored under the db name id. Every property id in this class is its ordinal plus 1; for
     * example, categories has ordinal 38 and id 39.
     */
    public static final Property<DorvarioQuizzie> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<DorvarioQuizzie> waypointId = new Property<>(__INSTANCE, 1, 2, int.class, "waypointId");
    public static final Property<DorvarioQuizzie> dosenType = new Property<>(__INSTANCE, 2, 3, int.class, "dosenType");
    /**
     * Enum-backed columns declare int as the stored type, plus the converter class and the enum
     * type the entity holds; checkInType, lsgType and votingType use the same form.
     */
    public static final Property<DorvarioQuizzie> status = new Property<>(__INSTANCE, 3, 4, int.class, "status", false, "status", QuizzieStatus.QuizzieStatusConverter.class, QuizzieStatus.class);
    public static final Property<DorvarioQuizzie> isMulti = new Property<>(__INSTANCE, 4, 5, boolean.class, "isMulti");
    public static final Property<DorvarioQuizzie> isMuss = new Property<>(__INSTANCE, 5, 6, boolean.class, "isMuss");
    public static final Property<DorvarioQuizzie> title = new Property<>(__INSTANCE, 6, 7, String.class, "title");
    public static final Property<DorvarioQuizzie> text = new Property<>(__INSTANCE, 7, 8, String.class, "text");
    public static final Property<DorvarioQuizzie> afterAnswer = new Property<>(__INSTANCE, 8, 9, String.class, "afterAnswer");
    public static final Property<DorvarioQuizzie> number = new Property<>(__INSTANCE, 9, 10, int.class, "number");
    public static final Property<DorvarioQuizzie> subNumber = new Property<>(__INSTANCE, 10, 11, int.class, "subNumber");
    public static final Property<DorvarioQuizzie> nextAvailable = new Property<>(__INSTANCE, 11, 12, int.class, "nextAvailable");
    public static final Property<DorvarioQuizzie> points = new Property<>(__INSTANCE, 12, 13, int.class, "points");
    public static final Property<DorvarioQuizzie> checkInType = new Property<>(__INSTANCE, 13, 14, int.class, "checkInType", false, "checkInType", CheckInType.CheckInTypeConverter.class, CheckInType.class);
    public static final Property<DorvarioQuizzie> tries = new Property<>(__INSTANCE, 14, 15, int.class, "tries");
    public static final Property<DorvarioQuizzie> answerTimeLimit = new Property<>(__INSTANCE, 15, 16, int.class, "answerTimeLimit");
    /**
     * Dates are stored as Strings through DorvarioDateConverter.
     */
    public static final Property<DorvarioQuizzie> checkInDate = new Property<>(__INSTANCE, 16, 17, String.class, "checkInDate", false, "checkInDate", DorvarioDate.DorvarioDateConverter.class, DorvarioDate.class);
    public static final Property<DorvarioQuizzie> checkOutDate = new Property<>(__INSTANCE, 17, 18, String.class, "checkOutDate", false, "checkOutDate", DorvarioDate.DorvarioDateConverter.class, DorvarioDate.class);
    /**
     * String lists are stored as a single String through StringListConverter, with ArrayList as
     * the entity-side type; the other list columns below use the same form.
     */
    public static final Property<DorvarioQuizzie> bilder = new Property<>(__INSTANCE, 18, 19, String.class, "bilder", false, "bilder", StringListConverter.class, ArrayList.class);
    /**
     * questId is the only long column besides id.
     */
    public static final Property<DorvarioQuizzie> questId = new Property<>(__INSTANCE, 19, 20, long.class, "questId");
    public static final Property<DorvarioQuizzie> isInGame = new Property<>(__INSTANCE, 20, 21, boolean.class, "isInGame");
    public static final Property<DorvarioQuizzie> isHidden = new Property<>(__INSTANCE, 21, 22, boolean.class, "isHidden");
    public static final Property<DorvarioQuizzie> name = new Property<>(__INSTANCE, 22, 23, String.class, "name");
    public static final Property<DorvarioQuizzie> description = new Property<>(__INSTANCE, 23, 24, String.class, "description");
    public static final Property<DorvarioQuizzie> task = new Property<>(__INSTANCE, 24, 25, String.class, "task");
    public static final Property<DorvarioQuizzie> lsgType = new Property<>(__INSTANCE, 25, 26, int.class, "lsgType", false, "lsgType", QuizType.QuizTypeConverter.class, QuizType.class);
    /**
     * Boxed Boolean rather than boolean, so the value can be null; the cursor leaves the column
     * out in that case.
     */
    public static final Property<DorvarioQuizzie> isVotable = new Property<>(__INSTANCE, 26, 27, Boolean.class, "isVotable");
    public static final Property<DorvarioQuizzie> maxVotes = new Property<>(__INSTANCE, 27, 28, int.class, "maxVotes");
    public static final Property<DorvarioQuizzie> exactVotes = new Property<>(__INSTANCE, 28, 29, boolean.class, "exactVotes");
    public static final Property<DorvarioQuizzie> votingType = new Property<>(__INSTANCE, 29, 30, int.class, "votingType", false, "votingType", VotingType.VotingTypeConverter.class, VotingType.class);
    public static final Property<DorvarioQuizzie> solutions = new Property<>(__INSTANCE, 30, 31, String.class, "solutions", false, "solutions", StringListConverter.class, ArrayList.class);
    public static final Property<DorvarioQuizzie> solutionsCorrect = new Property<>(__INSTANCE, 31, 32, String.class, "solutionsCorrect", false, "solutionsCorrect", StringListConverter.class, ArrayList.class);
    public static final Property<DorvarioQuizzie> userInput = new Property<>(__INSTANCE, 32, 33, String.class, "userInput", false, "userInput", StringListConverter.class, ArrayList.class);
    /**
     * userInputJson is a plain String with no converter, unlike userInput above it.
     */
    public static final Property<DorvarioQuizzie> userInputJson = new Property<>(__INSTANCE, 33, 34, String.class, "userInputJson");
    public static final Property<DorvarioQuizzie> descriptionPictures = new Property<>(__INSTANCE, 34, 35, String.class, "descriptionPictures", false, "descriptionPictures", StringListConverter.class, ArrayList.class);
    public static final Property<DorvarioQuizzie> taskPictures = new Property<>(__INSTANCE, 35, 36, String.class, "taskPictures", false, "taskPictures", StringListConverter.class, ArrayList.class);
    public static final Property<DorvarioQuizzie> afterAnswerRight = new Property<>(__INSTANCE, 36, 37, String.class, "afterAnswerRight");
    public static final Property<DorvarioQuizzie> afterAnswerWrong = new Property<>(__INSTANCE, 37, 38, String.class, "afterAnswerWrong");
    public static final Property<DorvarioQuizzie> categories = new Property<>(__INSTANCE, 38, 39, String.class, "categories");

    /**
     * All 39 properties, each at the index equal to its ordinal; a new property has to be added
     * here as well as declared above.
     */
    @SuppressWarnings("unchecked")
    public static final Property<DorvarioQuizzie>[] __ALL_PROPERTIES = new Property[]{
        id,
        waypointId,
        dosenType,
        status,
        isMulti,
        isMuss,
        title,
        text,
        afterAnswer,
        number,
        subNumber,
        nextAvailable,
        points,
        checkInType,
        tries,
        answerTimeLimit,
        checkInDate,
        checkOutDate,
        bilder,
        questId,
        isInGame,
        isHidden,
        name,
        description,
        task,
        lsgType,
        isVotable,
        maxVotes,
        exactVotes,
        votingType,
        solutions,
        solutionsCorrect,
        userInput,
        userInputJson,
        descriptionPictures,
        taskPictures,
        afterAnswerRight,
        afterAnswerWrong,
        categories
    };

    /**
     * Alias of id, returned by getIdProperty.
     */
    @SuppressWarnings("unchecked")
    public static final Property<DorvarioQuizzie> __ID_PROPERTY = id;

    @Override
    public Class<DorvarioQuizzie> getEntityClass() {
        return DorvarioQuizzie.class;
    }

    @Override
    public int getEntityId() {
        // Same value as __ENTITY_ID.
        return 1;
    }

    @Override
    public String getEntityName() {
        // Same literal as __ENTITY_NAME.
        return "DorvarioQuizzie";
    }

    @Override
    public String getDbName() {
        return "DorvarioQuizzie";
    }

    @Override
    public Property<DorvarioQuizzie>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DorvarioQuizzie> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DorvarioQuizzie> getIdGetter() {
        // This is the same instance the cursor keeps as ID_GETTER.
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DorvarioQuizzie> getCursorFactory() {
        // Factory that builds a DorvarioQuizzieCursor from a transaction and native cursor handle.
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the id straight from getId and keeps no state, so one shared instance is enough.
     */
    static final class DorvarioQuizzieIdGetter implements IdGetter<DorvarioQuizzie> {
        @Override
        public long getId(DorvarioQuizzie object) {
            return object.getId();
        }
    }

    /**
     * Static fields initialize in textual order, so this instance and the factory below are built
     * after __INSTANCE and every property.
     */
    static final DorvarioQuizzieIdGetter __ID_GETTER = new DorvarioQuizzieIdGetter();

    /**
     * Shared factory with no state of its own; each createCursor call still returns a new cursor.
     */
    public static final CursorFactory<DorvarioQuizzie> __CURSOR_FACTORY = new DorvarioQuizzieCursor.Factory();
}
