/*
 * Delivery state of a message: unknown, received or read.
 */
package sedi.android.messaging;

public enum MessageStatus {
    Unknown, Received, Read
}
