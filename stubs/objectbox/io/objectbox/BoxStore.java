// Stand-in for ObjectBox: an in-memory store holding one table of rows (property id to database value) per entity.
package io.objectbox;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class BoxStore {
    /** The tables of every store opened in this process, by store directory (or name) and entity name. */
    private static final Map<String, Map<String, Table>> STORES = new ConcurrentHashMap<>();

    private final Map<String, Table> tables;
    private final Map<Class<?>, EntityInfo<?>> entities = new HashMap<>();
    private final Map<Class<?>, Box<?>> boxes = new ConcurrentHashMap<>();

    BoxStore(String key, byte[] model, List<EntityInfo<?>> entityInfos) {
        String modelText = "\n" + new String(model, StandardCharsets.UTF_8);
        for (EntityInfo<?> info : entityInfos) {
            checkAgainstModel(info, modelText);
            entities.put(info.getEntityClass(), info);
        }
        // A second store opened on the same key shares these tables in this stub. ObjectBox
        // refuses to open another store on a directory while one is still open there.
        tables = STORES.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
    }

    /** The entity and each of its properties must appear in the model with the same name and id. */
    private static void checkAgainstModel(EntityInfo<?> info, String modelText) {
        int start = modelText.indexOf("\nentity " + info.getDbName() + " " + info.getEntityId() + " ");
        if (start < 0) {
            throw new IllegalStateException("Entity " + info.getDbName() + " (ID " + info.getEntityId()
                    + ") is not in the model");
        }
        int end = modelText.indexOf("\nentity ", start + 1);
        String entityText = end < 0 ? modelText.substring(start) : modelText.substring(start, end);
        for (Property<?> p : info.getAllProperties()) {
            if (!entityText.matches("(?s).*\nproperty " + p.dbName + " \\d+ " + p.id + " .*")) {
                throw new IllegalStateException(p + " of " + info.getDbName() + " is not in the model");
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        EntityInfo<T> info = (EntityInfo<T>) entities.get(entityClass);
        if (info == null) {
            throw new IllegalArgumentException(entityClass + " is not a known entity");
        }
        return (Box<T>) boxes.computeIfAbsent(entityClass, c -> new Box<>(this, info));
    }

    Table table(EntityInfo<?> info) {
        return tables.computeIfAbsent(info.getDbName(), n -> new Table());
    }

    /** Rows of one entity in id order; ids are handed out from a sequence and never reused. */
    static final class Table {
        final TreeMap<Long, Map<Integer, Object>> rows = new TreeMap<>();
        long lastId;

        synchronized long store(long id, Map<Integer, Object> row) {
            if (id == 0) {
                id = ++lastId;
            } else {
                // In this stub any nonzero id is stored and moves the sequence on. ObjectBox
                // rejects an id at or above its sequence unless the id is assignable.
                lastId = Math.max(lastId, id);
            }
            rows.put(id, row);
            return id;
        }
    }
}
