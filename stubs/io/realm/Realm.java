// Stand-in for io.realm.Realm (realm-java, whose native library loads only on Android): an in-memory store that lives as long as the process.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Instances share one store. A write transaction works on a copy of the tables that replaces the
 * store's on commit, so other instances never see uncommitted rows; writes are serialized by a lock.
 * Stored objects are plain instances: changing a field of a found object changes the stored row.
 */
public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    private static final class Store {
        final RealmSchema schema = new RealmSchema();
        final ReentrantLock writeLock = new ReentrantLock();
        Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        long version;
    }

    private static final Object sLock = new Object();
    private static boolean sInitialized;
    private static RealmConfiguration sDefaultConfiguration;
    private static Store sStore;
    private static final ExecutorService sAsyncExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "RealmAsyncTransaction");
        thread.setDaemon(true);
        return thread;
    });

    private final RealmConfiguration mConfiguration;
    private final Store mStore;
    private Map<Class<?>, List<RealmObject>> mTransactionTables;
    private boolean mClosed;

    private Realm(RealmConfiguration configuration, Store store) {
        mConfiguration = configuration;
        mStore = store;
    }

    public static void init(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Non-null context required.");
        synchronized (sLock) {
            if (!sInitialized) {
                sInitialized = true;
                sDefaultConfiguration = new RealmConfiguration.Builder().build();
            }
        }
    }

    static boolean isInitialized() {
        synchronized (sLock) {
            return sInitialized;
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null)
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        synchronized (sLock) {
            sDefaultConfiguration = configuration;
        }
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (sLock) {
            configuration = sDefaultConfiguration;
        }
        if (configuration == null)
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return getInstance(configuration);
    }

    /** A new store takes the configuration's version; an older one is migrated up to it first. */
    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (sLock) {
            if (sStore == null) {
                sStore = new Store();
                sStore.version = configuration.getSchemaVersion();
            } else if (sStore.version > configuration.getSchemaVersion()) {
                throw new IllegalArgumentException("Provided schema version " + configuration.getSchemaVersion()
                        + " is less than last set version " + sStore.version + ".");
            } else if (sStore.version < configuration.getSchemaVersion()) {
                if (configuration.getMigration() == null)
                    throw new IllegalStateException("Migration is required due to schema version change from "
                            + sStore.version + " to " + configuration.getSchemaVersion() + ", but no migration was set.");
                sStore.writeLock.lock();
                try {
                    configuration.getMigration().migrate(new DynamicRealm(sStore.schema), sStore.version,
                            configuration.getSchemaVersion());
                    sStore.version = configuration.getSchemaVersion();
                } finally {
                    sStore.writeLock.unlock();
                }
            }
            // Each call makes a new instance with its own closed flag and transaction, unlike
            // Realm, which returns the cached instance for the same thread and configuration and
            // counts opens against closes.
            return new Realm(configuration, sStore);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        mStore.schema.ensure(clazz);
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (mTransactionTables != null)
            throw new IllegalStateException("The Realm is already in a write transaction.");
        mStore.writeLock.lock();
        Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        synchronized (mStore) {
            for (Map.Entry<Class<?>, List<RealmObject>> table : mStore.tables.entrySet())
                tables.put(table.getKey(), new ArrayList<>(table.getValue()));
        }
        mTransactionTables = tables;
    }

    public void commitTransaction() {
        checkInTransaction();
        synchronized (mStore) {
            mStore.tables = mTransactionTables;
        }
        mTransactionTables = null;
        mStore.writeLock.unlock();
    }

    public void cancelTransaction() {
        checkInTransaction();
        mTransactionTables = null;
        mStore.writeLock.unlock();
    }

    public boolean isInTransaction() {
        return mTransactionTables != null;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null)
            throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction())
                cancelTransaction();
            throw e;
        }
    }

    /** Runs the transaction on a background thread; onSuccess runs on this thread's Looper after the commit. */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        checkOpen();
        if (transaction == null)
            throw new IllegalArgumentException("Transaction should not be null");
        Looper looper = Looper.myLooper();
        if (looper == null && onSuccess != null)
            throw new IllegalStateException("Callback cannot be delivered on current thread: no Looper.");
        Handler handler = looper == null ? null : new Handler(looper);
        RealmConfiguration configuration = mConfiguration;
        sAsyncExecutor.execute(() -> {
            Realm realm = getInstance(configuration);
            try {
                realm.executeTransaction(transaction);
            } catch (RuntimeException e) {
                if (handler != null)
                    handler.post(() -> {
                        throw new RuntimeException("Async transaction failed", e);
                    });
                return;
            } finally {
                realm.close();
            }
            if (onSuccess != null)
                handler.post(onSuccess::onSuccess);
        });
    }

    /** Stores a copy of the object (and of the objects it links to) and returns the stored copy. */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        if (object == null)
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        List<RealmObject> table = mTransactionTables.get(object.getClass());
        if (table != null && containsIdentity(table, object))
            return object;
        return copy(object, new IdentityHashMap<>(), true);
    }

    /** Detached copies that stay usable after this instance closes. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        // Any object passed in is copied, unlike Realm, which throws IllegalArgumentException
        // unless every object is a valid managed one.
        checkOpen();
        List<E> copies = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects)
            copies.add(copy(object, done, false));
        return copies;
    }

    public boolean isClosed() {
        return mClosed;
    }

    @Override
    public void close() {
        if (mClosed)
            return;
        if (isInTransaction())
            cancelTransaction();
        mClosed = true;
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        checkOpen();
        if (mTransactionTables != null) {
            List<RealmObject> table = mTransactionTables.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
        }
        synchronized (mStore) {
            List<RealmObject> table = mStore.tables.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
        }
    }

    void delete(Class<?> clazz, Collection<? extends RealmObject> objects) {
        checkInTransaction();
        List<RealmObject> table = mTransactionTables.get(clazz);
        if (table == null)
            return;
        Set<Object> doomed = Collections.newSetFromMap(new IdentityHashMap<>());
        doomed.addAll(objects);
        table.removeIf(doomed::contains);
    }

    static Field findField(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + clazz.getSimpleName());
    }

    /**
     * Only the closed flag is checked, so an instance works from any thread, unlike Realm, which
     * throws IllegalStateException when an instance is used on a thread other than the one that
     * opened it.
     */
    private void checkOpen() {
        if (mClosed)
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    private void checkInTransaction() {
        checkOpen();
        if (mTransactionTables == null)
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    private static boolean containsIdentity(List<RealmObject> table, Object object) {
        for (RealmObject row : table) {
            if (row == object)
                return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private <E> E copy(E source, Map<Object, Object> done, boolean store) {
        Object existing = done.get(source);
        if (existing != null)
            return (E) existing;
        try {
            Constructor<?> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E target = (E) constructor.newInstance();
            done.put(source, target);
            for (Class<?> c = source.getClass(); c != null && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()))
                        continue;
                    field.setAccessible(true);
                    field.set(target, copyValue(field.get(source), done, store));
                }
            }
            if (store) {
                mStore.schema.ensure(target.getClass());
                mTransactionTables.computeIfAbsent(target.getClass(), k -> new ArrayList<>()).add((RealmObject) target);
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + source.getClass().getName()
                    + ": a RealmObject needs a no-argument constructor", e);
        }
    }

    @SuppressWarnings("unchecked")
    private Object copyValue(Object value, Map<Object, Object> done, boolean store) throws ReflectiveOperationException {
        if (value instanceof RealmObject)
            return copy(value, done, store);
        if (value instanceof byte[])
            return ((byte[]) value).clone();
        if (value instanceof Collection) {
            Collection<Object> list;
            try {
                list = (Collection<Object>) value.getClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                list = new ArrayList<>();
            }
            for (Object element : (Collection<?>) value)
                list.add(copyValue(element, done, store));
            return list;
        }
        return value;
    }
}
