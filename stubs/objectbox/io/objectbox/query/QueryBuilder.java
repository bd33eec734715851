// Stand-in for ObjectBox: collects conditions (all must hold) and sort orders over database values for a Query.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class QueryBuilder<T> {
    private final Box<T> box;
    private final List<Predicate<Map.Entry<Long, Map<Integer, Object>>>> conditions = new ArrayList<>();
    private Comparator<Map.Entry<Long, Map<Integer, Object>>> order;

    public QueryBuilder(Box<T> box, long storeHandle, String entityName) {
        // storeHandle and entityName are ignored here, while ObjectBox uses them to create its
        // native query builder.
        this.box = box;
    }

    public Query<T> build() {
        List<Predicate<Map.Entry<Long, Map<Integer, Object>>>> all = new ArrayList<>(conditions);
        return new Query<>(box, row -> all.stream().allMatch(condition -> condition.test(row)), order);
    }

    /** Ascending; strings ignore case, a null value comes first. Later orders break ties of earlier ones. */
    public QueryBuilder<T> order(Property<T> property) {
        Comparator<Map.Entry<Long, Map<Integer, Object>>> next = (a, b) -> compare(value(property, a), value(property, b));
        order = order == null ? next : order.thenComparing(next);
        return this;
    }

    public QueryBuilder<T> equal(Property<T> property, long value) {
        return add(property, v -> v instanceof Long && (Long) v == value);
    }

    /** Booleans are stored as 1 and 0. */
    public QueryBuilder<T> equal(Property<T> property, boolean value) {
        return equal(property, value ? 1L : 0L);
    }

    /** Ignores case. */
    public QueryBuilder<T> equal(Property<T> property, String value) {
        return add(property, v -> v instanceof String && ((String) v).equalsIgnoreCase(value));
    }

    /** Ignores case; a null value is not equal to any string. */
    public QueryBuilder<T> notEqual(Property<T> property, String value) {
        return add(property, v -> !(v instanceof String && ((String) v).equalsIgnoreCase(value)));
    }

    /** Ignores case. */
    public QueryBuilder<T> contains(Property<T> property, String value) {
        return add(property, v -> v instanceof String
                && lower((String) v).contains(lower(value)));
    }

    private QueryBuilder<T> add(Property<T> property, Predicate<Object> test) {
        conditions.add(row -> test.test(value(property, row)));
        return this;
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    private static Object value(Property<?> property, Map.Entry<Long, Map<Integer, Object>> row) {
        return property.isId ? (Object) row.getKey() : row.getValue().get(property.id);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String && b instanceof String) {
            return String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
        }
        return ((Comparable) a).compareTo(b);
    }
}
