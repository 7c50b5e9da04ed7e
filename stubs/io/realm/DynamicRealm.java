// Stand-in for io.realm.DynamicRealm (realm-java): the schema view of an in-memory store handed to a RealmMigration.
package io.realm;

public class DynamicRealm {
    private final RealmSchema mSchema;

    DynamicRealm(RealmSchema schema) {
        mSchema = schema;
    }

    public RealmSchema getSchema() {
        return mSchema;
    }
}
