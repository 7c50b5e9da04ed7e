package sedi.android.net.transfer_object;

import sedi.android.consts.ClientStatus;

/**
 * The driver's status and current order after a status change on the server.
 */
public class ClientStatusResult {
    public int OrderId;
    public ClientStatus ClientStatus;
}
