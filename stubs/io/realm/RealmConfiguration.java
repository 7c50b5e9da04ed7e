// Stand-in for io.realm.RealmConfiguration (realm-java): the schema version and migration of the in-memory store.
package io.realm;

public class RealmConfiguration {
    private final long mSchemaVersion;
    private final RealmMigration mMigration;

    private RealmConfiguration(Builder builder) {
        mSchemaVersion = builder.mSchemaVersion;
        mMigration = builder.mMigration;
    }

    public long getSchemaVersion() {
        return mSchemaVersion;
    }

    public RealmMigration getMigration() {
        return mMigration;
    }

    public static class Builder {
        private long mSchemaVersion;
        private RealmMigration mMigration;

        public Builder() {
            if (!Realm.isInitialized())
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0)
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            mSchemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null)
                throw new IllegalArgumentException("A non-null migration must be provided");
            mMigration = migration;
            return this;
        }

        /**
         * realm-java's build() also sets the file name (default.realm unless given) and directory;
         * this stub's configuration carries neither.
         */
        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
