package sedi.android.http_server_client.tansfer_objects;

import sedi.android.messaging.Contact;

/**
 * A contact found by name; shown in the picker by its name.
 */
public class ContactForSearch {

    private int Id;
    private String Name;

    public Contact getContact() {
        return new Contact(Id, Name);
    }

    @Override
    public String toString() {
        return Name;
    }
}
