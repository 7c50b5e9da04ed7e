// Stand-in for io.realm.RealmResults (realm-java): the rows a query found, as a snapshot taken when it ran.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<E> mRows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        mRealm = realm;
        mClass = clazz;
        mRows = new ArrayList<>(rows);
    }

    @Override
    public E get(int index) {
        return mRows.get(index);
    }

    @Override
    public int size() {
        return mRows.size();
    }

    /** Must run inside a write transaction of the Realm that made these results. */
    public boolean deleteAllFromRealm() {
        mRealm.delete(mClass, mRows);
        boolean deleted = !mRows.isEmpty();
        mRows.clear();
        return deleted;
    }
}
