// Stand-in for io.realm.RealmObject (realm-java): base class of the objects the in-memory Realm stores.
package io.realm;

public abstract class RealmObject {
}
