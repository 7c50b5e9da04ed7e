// Stand-in for io.realm.RealmQuery (realm-java): filters the rows of one class of the in-memory store by field values.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<Predicate<Object>> mConditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addCondition(fieldName, v -> v instanceof Number && value != null
                ? ((Number) v).longValue() == value.longValue() : Objects.equals(v, value));
    }

    /** Conditions are joined with AND by default, so this only reads as in the Realm query language. */
    public RealmQuery<E> and() {
        return this;
    }

    /** A null value counts as neither empty nor not-empty. */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        return addCondition(fieldName, v -> v instanceof CharSequence ? ((CharSequence) v).length() > 0
                : v instanceof Collection ? !((Collection<?>) v).isEmpty()
                : v instanceof byte[] && ((byte[]) v).length > 0);
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E row : mRealm.rows(mClass)) {
            if (matches(row))
                found.add(row);
        }
        return new RealmResults<>(mRealm, mClass, found);
    }

    /** Returns null when no row matches. */
    public E findFirst() {
        for (E row : mRealm.rows(mClass)) {
            if (matches(row))
                return row;
        }
        return null;
    }

    private boolean matches(E row) {
        for (Predicate<Object> condition : mConditions) {
            if (!condition.test(row))
                return false;
        }
        return true;
    }

    private RealmQuery<E> addCondition(String fieldName, Predicate<Object> valueTest) {
        java.lang.reflect.Field field = Realm.findField(mClass, fieldName);
        mConditions.add(row -> {
            try {
                return valueTest.test(field.get(row));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        return this;
    }
}
