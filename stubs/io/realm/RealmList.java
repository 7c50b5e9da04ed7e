// Stand-in for io.realm.RealmList (realm-java): a to-many field of a RealmObject; the in-memory Realm copies it element by element.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
