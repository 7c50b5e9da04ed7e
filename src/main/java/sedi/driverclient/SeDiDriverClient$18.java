/*
 * A dialog choice listener for a SeDiDriverClient: on OK it sets the order status to
 * DriverWaitCustomer, passing true.
 */
package sedi.driverclient;

import sedi.android.consts.ClientStatus;
import sedi.android.ui.UserChoiseListener;

class SeDiDriverClient$18 extends UserChoiseListener {
  final SeDiDriverClient this$0;

  SeDiDriverClient$18(SeDiDriverClient client) {
    super();
    this$0 = client;
  }

  public void OnOkClick() {
    this$0.SetOrderStatus(ClientStatus.DriverWaitCustomer, true);
  }
}
