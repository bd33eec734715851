package com.dorvario.client.queue;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Describes the stored entity layout of the offline queue's database; builder() registers the
 * entity so boxes can be opened for it.
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        // The entity must be registered here, or no box can be opened for it.
        builder.entity(OfflineRequestObject_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // These must equal the entity's own id and UID below, since OfflineRequestObject is the
        // only entity.
        modelBuilder.lastEntityId(1, 5839343208894180075L);
        // Zero means no index and no relation has ever been declared in this model.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        buildEntityOfflineRequestObject(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityOfflineRequestObject(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OfflineRequestObject");
        // Property and entity UIDs must stay stable across releases; changing one makes the store
        // treat the property as new and drop the old stored data.
        entityBuilder.id(1, 5839343208894180075L).lastPropertyId(6, 5065264879562499173L);
        entityBuilder.flags(1);
        // The id property is a Java long; flag 1 marks it as the entity id.
        entityBuilder.property("id", 6).id(1, 7199012587374291328L).flags(1);
        // Type 9 is a String.
        entityBuilder.property("requestName", 9).id(2, 6576909950198237221L);
        entityBuilder.property("url", 9).id(3, 3800152083614645070L);
        entityBuilder.property("requestTag", 9).id(4, 5992162329285857376L);
        // The parameters map, stored as a String
        entityBuilder.property("parameters", 9).id(5, 717427672459565234L);
        // This is the last property and must match lastPropertyId above; a new property takes ID
        // 7, and lastPropertyId must be raised to it.
        entityBuilder.property("pathOfFileToUpload", 9).id(6, 5065264879562499173L);
        entityBuilder.entityDone();
    }
}
