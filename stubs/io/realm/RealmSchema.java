// Stand-in for io.realm.RealmSchema (realm-java): the classes of an in-memory store, by simple class name.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> mClasses = new LinkedHashMap<>();

    /** Returns null when the class is not in the schema. */
    public synchronized RealmObjectSchema get(String className) {
        return mClasses.get(className);
    }

    public synchronized RealmObjectSchema create(String className) {
        if (mClasses.containsKey(className))
            throw new IllegalArgumentException("Class already exists: " + className);
        RealmObjectSchema schema = new RealmObjectSchema(className);
        mClasses.put(className, schema);
        return schema;
    }

    /** Adds a model class with its declared fields the first time the typed API uses it. */
    synchronized void ensure(Class<?> clazz) {
        if (mClasses.containsKey(clazz.getSimpleName()))
            return;
        RealmObjectSchema schema = create(clazz.getSimpleName());
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()))
                schema.putField(field.getName(), field.getType().getSimpleName());
        }
    }
}
