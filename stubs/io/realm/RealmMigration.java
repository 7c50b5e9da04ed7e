// Stand-in for io.realm.RealmMigration (realm-java): run by Realm when a store's schema version is older than the configuration's.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
