// Stand-in for io.realm.RealmObjectSchema (realm-java): the field names and types of one class of an in-memory store.
package io.realm;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {
    private final String mClassName;
    private final Map<String, String> mFields = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        mClassName = className;
    }

    public String getClassName() {
        return mClassName;
    }

    public Set<String> getFieldNames() {
        return new LinkedHashSet<>(mFields.keySet());
    }

    public boolean hasField(String fieldName) {
        return mFields.containsKey(fieldName);
    }

    /**
     * Any class is accepted here and stored by its simple name. realm-java throws
     * IllegalArgumentException for a type it does not support, such as a RealmObject subclass.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        return putField(fieldName, fieldType.getSimpleName());
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return putField(fieldName, objectSchema.getClassName());
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return putField(fieldName, "RealmList<" + objectSchema.getClassName() + ">");
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (mFields.remove(fieldName) == null)
            throw new IllegalStateException("Field name doesn't exist on object '" + mClassName + "': " + fieldName);
        return this;
    }

    RealmObjectSchema putField(String fieldName, String type) {
        if (mFields.containsKey(fieldName))
            throw new IllegalArgumentException("Field already exists in '" + mClassName + "': " + fieldName);
        mFields.put(fieldName, type);
        return this;
    }
}
