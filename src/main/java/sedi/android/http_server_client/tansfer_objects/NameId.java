package sedi.android.http_server_client.tansfer_objects;

import io.realm.RealmObject;

/**
 * A server reference value: {"ID":"...","Name":"..."}. Stored in Realm as part of PaymentSystem.
 */
public class NameId extends RealmObject {

    private String ID;
    private String Name;

    public String getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }
}
