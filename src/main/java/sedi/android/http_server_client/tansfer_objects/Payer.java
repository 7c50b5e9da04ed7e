/*
 * Holds the phone number of the payer named on a bill.
 */
package sedi.android.http_server_client.tansfer_objects;

public class Payer {

    private String Phone;

    public String getPhone() {
        return Phone;
    }
}
