// Stand-in for ObjectBox: collects the model, the entities and the store name, then opens the in-memory store.
package io.objectbox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BoxStoreBuilder {
    final byte[] model;
    final List<EntityInfo<?>> entityInfoList = new ArrayList<>();
    private String name = "objectbox";
    private Object context;

    public BoxStoreBuilder(byte[] model) {
        this.model = model;
    }

    public BoxStoreBuilder name(String name) {
        this.name = name;
        return this;
    }

    public BoxStoreBuilder androidContext(Object context) {
        if (context == null) {
            throw new NullPointerException("Context may not be null");
        }
        this.context = context;
        return this;
    }

    public void entity(EntityInfo<?> entityInfo) {
        entityInfoList.add(entityInfo);
    }

    /**
     * Stores live as long as the process. With an Android context they are keyed by the directory the
     * library uses on a device (files dir/objectbox/name), so a new files dir gives an empty store.
     */
    public BoxStore build() {
        String key = name;
        if (context != null) {
            try {
                Object filesDir = context.getClass().getMethod("getFilesDir").invoke(context);
                if (filesDir != null) {
                    key = new File(new File((File) filesDir, "objectbox"), name).getPath();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not read the files dir of " + context, e);
            }
        }
        return new BoxStore(key, model, entityInfoList);
    }
}
