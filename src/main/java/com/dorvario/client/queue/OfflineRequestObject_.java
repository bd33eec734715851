package com.dorvario.client.queue;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.HashMap;

/**
 * Properties for entity "OfflineRequestObject". Can be used for QueryBuilder and for referencing DB names.
 */
public final class OfflineRequestObject_ implements EntityInfo<OfflineRequestObject> {

    /**
     * Must equal the entity name given in MyObjectBox.
     */
    public static final String __DB_NAME = "OfflineRequestObject";

    /**
     * Entity ID in the database model; getEntityId returns the same literal, so both must change
     * together.
     */
    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "OfflineRequestObject";

    public static final Class<OfflineRequestObject> __ENTITY_CLASS = OfflineRequestObject.class;

    // Must be initialized before the properties, which reference it
    public static final OfflineRequestObject_ __INSTANCE = new OfflineRequestObject_();

    /**
     * Arguments are index, model property ID, type, name; the trailing true marks id as the ID
     * property.
     */
    public static final Property<OfflineRequestObject> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * The model IDs 2 to 6 here must equal the id(...) that MyObjectBox gives the same property.
     */
    public static final Property<OfflineRequestObject> requestName = new Property<>(__INSTANCE, 1, 2, String.class, "requestName");
    public static final Property<OfflineRequestObject> url = new Property<>(__INSTANCE, 2, 3, String.class, "url");
    public static final Property<OfflineRequestObject> requestTag = new Property<>(__INSTANCE, 3, 4, String.class, "requestTag");
    /**
     * The parameters map is stored as a String through ParametersConverter, so queries compare
     * against its JSON text.
     */
    public static final Property<OfflineRequestObject> parameters = new Property<>(__INSTANCE, 4, 5, String.class, "parameters", false, "parameters", OfflineRequestObject.ParametersConverter.class, HashMap.class);
    /**
     * Index 5 is its place in __ALL_PROPERTIES, and model ID 6 is the last property ID in
     * MyObjectBox.
     */
    public static final Property<OfflineRequestObject> pathOfFileToUpload = new Property<>(__INSTANCE, 5, 6, String.class, "pathOfFileToUpload");

    /**
     * Order follows the property index used in each Property constructor, from 0 to 5.
     */
    @SuppressWarnings("unchecked")
    public static final Property<OfflineRequestObject>[] __ALL_PROPERTIES = new Property[]{
        id,
        requestName,
        url,
        requestTag,
        parameters,
        pathOfFileToUpload
    };

    /**
     * The Cursor reads ids through __ID_GETTER, which calls getId on the entity.
     */
    public static final Property<OfflineRequestObject> __ID_PROPERTY = id;

    @Override
    public Class<OfflineRequestObject> getEntityClass() {
        return OfflineRequestObject.class;
    }

    @Override
    public int getEntityId() {
        return 1;
    }

    @Override
    public String getEntityName() {
        return "OfflineRequestObject";
    }

    @Override
    public String getDbName() {
        // Must equal __DB_NAME and the entity name in MyObjectBox.
        return "OfflineRequestObject";
    }

    @Override
    public Property<OfflineRequestObject>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<OfflineRequestObject> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<OfflineRequestObject> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<OfflineRequestObject> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class OfflineRequestObjectIdGetter implements IdGetter<OfflineRequestObject> {
        @Override
        public long getId(OfflineRequestObject object) {
            return object.getId();
        }
    }

    static final OfflineRequestObjectIdGetter __ID_GETTER = new OfflineRequestObjectIdGetter();

    /**
     * The store builds a cursor for this entity through this factory.
     */
    public static final CursorFactory<OfflineRequestObject> __CURSOR_FACTORY = new OfflineRequestObjectCursor.Factory();
}
