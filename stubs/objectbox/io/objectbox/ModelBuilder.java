// Stand-in for ObjectBox: records the model that the generated MyObjectBox describes and encodes it as text lines.
package io.objectbox;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ModelBuilder {
    private final List<EntityBuilder> entities = new ArrayList<>();
    private String lastIds = "";

    public ModelBuilder lastEntityId(int id, long uid) {
        lastIds += "lastEntity " + id + " " + uid + "\n";
        return this;
    }

    public ModelBuilder lastIndexId(int id, long uid) {
        lastIds += "lastIndex " + id + " " + uid + "\n";
        return this;
    }

    public ModelBuilder lastRelationId(int id, long uid) {
        lastIds += "lastRelation " + id + " " + uid + "\n";
        return this;
    }

    public EntityBuilder entity(String name) {
        EntityBuilder entity = new EntityBuilder(name);
        entities.add(entity);
        return entity;
    }

    /** One line per entry: "entity NAME ID UID FLAGS LASTPROPERTYID LASTPROPERTYUID", then "property NAME TYPE ID UID FLAGS INDEXID INDEXUID". */
    public byte[] build() {
        // Writes UTF-8 text that BoxStore matches by pattern, where ObjectBox's ModelBuilder
        // produces a FlatBuffers binary model.
        StringBuilder sb = new StringBuilder(lastIds);
        for (EntityBuilder e : entities) {
            sb.append("entity ").append(e.name).append(' ').append(e.id).append(' ').append(e.uid)
                    .append(' ').append(e.flags).append(' ').append(e.lastPropertyId).append('\n');
            for (PropertyBuilder p : e.properties) {
                sb.append("property ").append(p.name).append(' ').append(p.type).append(' ').append(p.id)
                        .append(' ').append(p.uid).append(' ').append(p.flags).append(' ').append(p.indexId)
                        .append(' ').append(p.indexUid).append('\n');
            }
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public class EntityBuilder {
        final String name;
        final List<PropertyBuilder> properties = new ArrayList<>();
        int id;
        long uid;
        int flags;
        String lastPropertyId = "0 0";

        EntityBuilder(String name) {
            this.name = name;
        }

        public EntityBuilder id(int id, long uid) {
            this.id = id;
            this.uid = uid;
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            this.lastPropertyId = id + " " + uid;
            return this;
        }

        public EntityBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            PropertyBuilder property = new PropertyBuilder(name, type);
            properties.add(property);
            return property;
        }

        public ModelBuilder entityDone() {
            return ModelBuilder.this;
        }
    }

    public class PropertyBuilder {
        final String name;
        final int type;
        int id;
        long uid;
        int flags;
        int indexId;
        long indexUid;

        PropertyBuilder(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public PropertyBuilder id(int id, long uid) {
            this.id = id;
            this.uid = uid;
            return this;
        }

        public PropertyBuilder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public PropertyBuilder indexId(int id, long uid) {
            this.indexId = id;
            this.indexUid = uid;
            return this;
        }
    }
}
