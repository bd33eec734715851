// Stand-in for ObjectBox: runs the conditions and orders of a QueryBuilder against the entity's in-memory table.
package io.objectbox.query;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Query<T> {
    private final Box<T> box;
    private final Predicate<Map.Entry<Long, Map<Integer, Object>>> filter;
    private final Comparator<Map.Entry<Long, Map<Integer, Object>>> order;

    Query(Box<T> box, Predicate<Map.Entry<Long, Map<Integer, Object>>> filter,
          Comparator<Map.Entry<Long, Map<Integer, Object>>> order) {
        this.box = box;
        this.filter = filter;
        this.order = order;
    }

    public List<T> find() {
        List<T> result = new ArrayList<>();
        for (long id : box.internalQueryIds(filter, order)) {
            T entity = box.get(id);
            if (entity != null) {
                result.add(entity);
            }
        }
        return result;
    }

    public T findFirst() {
        for (long id : box.internalQueryIds(filter, order)) {
            T entity = box.get(id);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    public long count() {
        return box.internalQueryIds(filter, null).size();
    }

    /** Removes the matching entities and returns how many were removed. */
    public long remove() {
        long removed = 0;
        for (long id : box.internalQueryIds(filter, null)) {
            if (box.remove(id)) {
                removed++;
            }
        }
        return removed;
    }
}
