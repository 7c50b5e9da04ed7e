// Stand-in for io.realm.internal.RealmObjectProxy (realm-java): the in-memory Realm stores plain objects, so nothing implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
