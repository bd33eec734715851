/*
 * Builds the binary ObjectBox model for one entity, DorvarioQuizzie, and returns a BoxStoreBuilder
 * primed with it. builder() calls getModel(), which records the highest entity, index and relation
 * id pairs, has buildEntityDorvarioQuizzie declare the entity and its 39 properties, and then
 * serializes the result with build(). builder() then registers DorvarioQuizzie_.__INSTANCE on the
 * new builder. The model is rebuilt on every builder() call, and nothing is kept between calls.
 */
package com.dorvario.espotoquiz.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(DorvarioQuizzie_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // These last-id pairs have to equal the highest pairs declared below. Entity 1 is the pair
        // passed to entityBuilder.id, and index 1 is the indexId given to waypointId.
        modelBuilder.lastEntityId(1, 6035010042345782330L);
        modelBuilder.lastIndexId(1, 3840799013967617350L);
        // Zero fits this model, which declares no relations.
        modelBuilder.lastRelationId(0, 0L);

        buildEntityDorvarioQuizzie(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityDorvarioQuizzie(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DorvarioQuizzie");
        // Property local ids run from 1 to 39 in declaration order. lastPropertyId repeats the
        // pair of the last one, categories, so the two have to stay in step when properties
        // change.
        entityBuilder.id(1, 6035010042345782330L).lastPropertyId(39, 5968071508538929490L);
        entityBuilder.flags(1);
        // Each property call gives a field name, then a type code, an id pair and, where present,
        // flags. The id pair is what identifies the property in the schema.
        entityBuilder.property("id", 6).id(1, 1040617989307545060L).flags(1);
        // waypointId is the only property with an index, and its indexId pair is the one getModel
        // passes to lastIndexId.
        entityBuilder.property("waypointId", 5).id(2, 288073541342079218L).flags(44).indexId(1, 3840799013967617350L);
        entityBuilder.property("dosenType", 5).id(3, 2956700499978054165L).flags(4);
        entityBuilder.property("status", 5).id(4, 3597886960868114257L).flags(2);
        entityBuilder.property("isMulti", 1).id(5, 4550929643884175958L).flags(4);
        entityBuilder.property("isMuss", 1).id(6, 7314561860689287877L).flags(4);
        entityBuilder.property("title", 9).id(7, 4255586108520113436L);
        entityBuilder.property("text", 9).id(8, 4325217750460814106L);
        entityBuilder.property("afterAnswer", 9).id(9, 7046318125061542957L);
        entityBuilder.property("number", 5).id(10, 7538101865485209644L).flags(4);
        entityBuilder.property("subNumber", 5).id(11, 9012961722697966947L).flags(4);
        entityBuilder.property("nextAvailable", 5).id(12, 821321409148509906L).flags(4);
        entityBuilder.property("points", 5).id(13, 6078436496285306512L).flags(4);
        entityBuilder.property("checkInType", 5).id(14, 220567835578829114L).flags(2);
        entityBuilder.property("tries", 5).id(15, 746662511907079837L).flags(4);
        entityBuilder.property("answerTimeLimit", 5).id(16, 4594215885097738231L).flags(4);
        entityBuilder.property("checkInDate", 9).id(17, 7942435776055436391L);
        entityBuilder.property("checkOutDate", 9).id(18, 2553278190136787850L);
        entityBuilder.property("bilder", 9).id(19, 4578659185821339189L);
        entityBuilder.property("questId", 6).id(20, 7405058705129015618L).flags(4);
        entityBuilder.property("isInGame", 1).id(21, 6590597535710926073L).flags(4);
        entityBuilder.property("isHidden", 1).id(22, 5485073044526194519L).flags(4);
        entityBuilder.property("name", 9).id(23, 4174633779054192552L);
        entityBuilder.property("description", 9).id(24, 6704225475632402149L);
        entityBuilder.property("task", 9).id(25, 8110409840483544332L);
        entityBuilder.property("lsgType", 5).id(26, 6228326236482001947L).flags(2);
        entityBuilder.property("isVotable", 1).id(27, 8119229310395694953L).flags(2);
        entityBuilder.property("maxVotes", 5).id(28, 6456437240048284513L).flags(4);
        entityBuilder.property("exactVotes", 1).id(29, 3967726593537430860L).flags(4);
        entityBuilder.property("votingType", 5).id(30, 3751061208914000504L).flags(2);
        entityBuilder.property("solutions", 9).id(31, 5855390347541432742L);
        entityBuilder.property("solutionsCorrect", 9).id(32, 7500597464334467426L);
        entityBuilder.property("userInput", 9).id(33, 4246642779198142508L);
        entityBuilder.property("userInputJson", 9).id(34, 9203369309929535456L);
        entityBuilder.property("descriptionPictures", 9).id(35, 6161926603627645161L);
        entityBuilder.property("taskPictures", 9).id(36, 3145595254977219695L);
        entityBuilder.property("afterAnswerRight", 9).id(37, 7348655993269092620L);
        entityBuilder.property("afterAnswerWrong", 9).id(38, 8085924630130770334L);
        entityBuilder.property("categories", 9).id(39, 5968071508538929490L);
        // entityDone closes this entity so that getModel can build the finished model.
        entityBuilder.entityDone();
    }
}
