/*
 * Five page kinds: orders, bourse, messages, contact and subscription.
 */
package sedi.android.ui;

public enum PageType {
    OrdersPage,
    BoursePage,
    MessagesPage,
    ContactPage,
    SubscriptionPage
}
