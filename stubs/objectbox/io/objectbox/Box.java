// Stand-in for ObjectBox: puts entities through their generated cursor into the in-memory table and reads them back by reflection.
package io.objectbox;

import io.objectbox.converter.PropertyConverter;
import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> info;
    private final BoxStore.Table table;
    private final Map<Property<T>, PropertyConverter<Object, Object>> converters = new HashMap<>();

    Box(BoxStore store, EntityInfo<T> info) {
        this.store = store;
        this.info = info;
        this.table = store.table(info);
    }

    public long put(T entity) {
        // Holds only the table's lock while the cursor writes, with no write transaction to commit
        // or roll back, unlike ObjectBox, which runs each put in a write transaction.
        synchronized (table) {
            Cursor<T> cursor = openCursor();
            try {
                return cursor.put(entity);
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * A null collection throws a NullPointerException here, while ObjectBox returns at once for a
     * null or empty collection.
     */
    public void put(Collection<T> entities) {
        synchronized (table) {
            Cursor<T> cursor = openCursor();
            try {
                for (T entity : entities) {
                    cursor.put(entity);
                }
            } finally {
                cursor.close();
            }
        }
    }

    private Cursor<T> openCursor() {
        return info.getCursorFactory().createCursor(new Transaction(store), Cursor.newHandle(), store);
    }

    public T get(long id) {
        synchronized (table) {
            Map<Integer, Object> row = table.rows.get(id);
            return row == null ? null : read(id, row);
        }
    }

    public List<T> getAll() {
        List<T> result = new ArrayList<>();
        synchronized (table) {
            for (Map.Entry<Long, Map<Integer, Object>> entry : table.rows.entrySet()) {
                result.add(read(entry.getKey(), entry.getValue()));
            }
        }
        return result;
    }

    public long count() {
        synchronized (table) {
            return table.rows.size();
        }
    }

    public boolean isEmpty() {
        return count() == 0;
    }

    public boolean remove(long id) {
        synchronized (table) {
            return table.rows.remove(id) != null;
        }
    }

    public boolean remove(T entity) {
        return remove(info.getIdGetter().getId(entity));
    }

    public void remove(Collection<T> entities) {
        if (entities == null) {
            return;
        }
        synchronized (table) {
            for (T entity : entities) {
                remove(entity);
            }
        }
    }

    public void removeAll() {
        synchronized (table) {
            table.rows.clear();
        }
    }

    public QueryBuilder<T> query() {
        // The store handle passed is a fixed 0, since this query builder ignores it.
        return new QueryBuilder<>(this, 0, info.getDbName());
    }

    /**
     * Stand-in internal for the query package, not an ObjectBox member: the ids of the rows (id to
     * property id to database value) that match, in id order, or sorted by the comparator if given.
     */
    public List<Long> internalQueryIds(Predicate<Map.Entry<Long, Map<Integer, Object>>> filter,
                                       Comparator<Map.Entry<Long, Map<Integer, Object>>> order) {
        List<Map.Entry<Long, Map<Integer, Object>>> matches = new ArrayList<>();
        synchronized (table) {
            for (Map.Entry<Long, Map<Integer, Object>> entry : table.rows.entrySet()) {
                if (filter.test(entry)) {
                    matches.add(entry);
                }
            }
        }
        if (order != null) {
            matches.sort(order);
        }
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> entry : matches) {
            ids.add(entry.getKey());
        }
        return ids;
    }

    // ---- reading an entity back from its row ----

    private T read(long id, Map<Integer, Object> row) {
        try {
            Property<T>[] properties = info.getAllProperties();
            Class<T> type = info.getEntityClass();
            Constructor<?> noArgs = null;
            Constructor<?> allArgs = null;
            for (Constructor<?> c : type.getDeclaredConstructors()) {
                if (c.getParameterCount() == 0) {
                    noArgs = c;
                } else if (c.getParameterCount() == properties.length) {
                    allArgs = c;
                }
            }
            if (noArgs == null && allArgs != null) {
                // Without a no-arg constructor the entity takes every property, in property order.
                Object[] args = new Object[properties.length];
                Class<?>[] parameterTypes = allArgs.getParameterTypes();
                for (int i = 0; i < properties.length; i++) {
                    args[i] = entityValue(properties[i], dbValue(properties[i], id, row), parameterTypes[i]);
                }
                allArgs.setAccessible(true);
                return type.cast(allArgs.newInstance(args));
            }
            if (noArgs == null) {
                throw new IllegalStateException(type + " needs a no-arg or an all-properties constructor");
            }
            noArgs.setAccessible(true);
            T entity = type.cast(noArgs.newInstance());
            for (Property<T> property : properties) {
                Object dbValue = dbValue(property, id, row);
                if (dbValue == null) {
                    continue; // a null column leaves the field as the constructor set it
                }
                Field field = field(type, property.name);
                field.set(entity, entityValue(property, dbValue, field.getType()));
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read " + info.getEntityName() + " " + id, e);
        }
    }

    private static Object dbValue(Property<?> property, long id, Map<Integer, Object> row) {
        return property.isId ? (Object) id : row.get(property.id);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    private Object entityValue(Property<T> property, Object dbValue, Class<?> fieldType)
            throws ReflectiveOperationException {
        if (property.converterClass != null) {
            PropertyConverter<Object, Object> converter = converters.get(property);
            if (converter == null) {
                @SuppressWarnings("unchecked")
                PropertyConverter<Object, Object> created = (PropertyConverter<Object, Object>)
                        property.converterClass.getDeclaredConstructor().newInstance();
                converter = created;
                converters.put(property, converter);
            }
            return converter.convertToEntityProperty(dbValue == null ? null : cast(dbValue, property.type));
        }
        return dbValue == null ? null : cast(dbValue, fieldType);
    }

    /** Turns a stored value (Long for whole numbers and booleans, Double, String, byte[]) into the given type. */
    private static Object cast(Object value, Class<?> type) {
        if (value instanceof Long) {
            long v = (Long) value;
            if (type == int.class || type == Integer.class) return (int) v;
            if (type == boolean.class || type == Boolean.class) return v != 0;
            if (type == short.class || type == Short.class) return (short) v;
            if (type == byte.class || type == Byte.class) return (byte) v;
            if (type == char.class || type == Character.class) return (char) v;
        } else if (value instanceof Double) {
            if (type == float.class || type == Float.class) return ((Double) value).floatValue();
        }
        return value;
    }
}
