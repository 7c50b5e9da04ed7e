/*
 * A Runnable that keeps a SeDiDriverClient reference; running it does nothing.
 */
package sedi.driverclient;

class SeDiDriverClient$10 implements Runnable {
  final SeDiDriverClient this$0;

  SeDiDriverClient$10(SeDiDriverClient client) {
    super();
    this$0 = client;
  }

  public void run() {
  }
}
