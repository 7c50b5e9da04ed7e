/*
 * Upgrades the on-device Realm schema one version at a time. Each if-block moves the schema from
 * version N to N+1 and then bumps oldVersion, so the blocks chain and a database at any older
 * version runs every later step in order. newVersion is not read. For example, oldVersion 4 runs
 * the blocks for 4 through 9: it adds groupName, drops it again, adds phone, creates ErrorEntry,
 * adds the new PhotoControlItem fields and adds Icon.
 */
package sedi.driverclient.realm_db;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class RealmMigration implements io.realm.RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        if (oldVersion == 0) {
            RealmObjectSchema PhotoControlItemSchema = schema.get("PhotoControlItem");
            PhotoControlItemSchema.addField("uploaded", boolean.class);
            oldVersion++;
        }
        if (oldVersion == 1) {
            // Both classes are created here with no fields. The next step fills them and depends
            // on finding them empty.
            schema.create("NameId");
            schema.create("PaymentSystem");
            oldVersion++;
        }

        if (oldVersion == 2) {
            RealmObjectSchema nameIdSchema = schema.get("NameId");
            // Fields are added only while the field list is still empty, so a class that already
            // has fields is left as it is and no duplicate add is attempted.
            if (nameIdSchema.getFieldNames().isEmpty()) {
                nameIdSchema.addField("Name", String.class)
                        .addField("ID", String.class);
            }

            RealmObjectSchema paymentSystemSchema = schema.get("PaymentSystem");
            if (paymentSystemSchema.getFieldNames().isEmpty()) {

                // PaymentSystem links to a NameId object through a field named like the class
                // itself. The NameId schema must already exist when this runs; step 1 creates it.
                paymentSystemSchema.addRealmObjectField("PaymentSystem", schema.get("NameId"))
                        .addField("Enabled", boolean.class)
                        .addField("Customer", double.class)
                        .addField("Employee", double.class)
                        .addField("Recurrent", boolean.class)
                        .addField("Url", String.class);

            }

            oldVersion++;
        }

        if (oldVersion == 3) {
            schema.create("ShortCarInfo")
                    .addField("CarID", int.class)
                    .addField("CarNumber", String.class);

            schema.create("DeviceUserAccount")
                    .addField("driverId", int.class)
                    .addField("driverKey", String.class)
                    .addField("driverFullName", String.class)
                    .addField("serverName", String.class)
                    .addRealmListField("driverCars", schema.get("ShortCarInfo"));

            oldVersion++;
        }

        if (oldVersion == 4) {
            RealmObjectSchema deviceUserAccountSchema = schema.get("DeviceUserAccount");
            deviceUserAccountSchema.addField("groupName", String.class);
            oldVersion++;
        }

        if (oldVersion == 5) {
            RealmObjectSchema deviceUserAccountSchema = schema.get("DeviceUserAccount");
            // The groupName field added in step 4 is removed only if present, so this step also
            // works when that field is missing.
            if (deviceUserAccountSchema.hasField("groupName"))
                deviceUserAccountSchema.removeField("groupName");
            oldVersion++;
        }

        if (oldVersion == 6) {
            RealmObjectSchema deviceUserAccountSchema = schema.get("DeviceUserAccount");
            deviceUserAccountSchema.addField("phone", String.class);
            oldVersion++;
        }

        if (oldVersion == 7) {
            schema.create("ErrorEntry")
                    .addField("mName", String.class)
                    .addField("mStack", String.class)
                    .addField("mHash", int.class);

            oldVersion++;
        }

        if (oldVersion == 8) {
            RealmObjectSchema photoControlItemSchema = schema.get("PhotoControlItem");
            photoControlItemSchema.addField("typeDesc", String.class)
                    .addField("status", String.class)
                    .addField("photocontrolId", int.class);

            oldVersion++;
        }

        // This is the last step in the chain, so oldVersion is not advanced after it.
        if (oldVersion == 9) {
            RealmObjectSchema paymentSystemSchema = schema.get("PaymentSystem");
            paymentSystemSchema.addField("Icon", String.class);
        }
    }
}
