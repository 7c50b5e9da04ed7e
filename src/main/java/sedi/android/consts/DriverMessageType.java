/*
 * Lists the five kinds of driver message, from chat to top-most entries.
 */
package sedi.android.consts;

public enum DriverMessageType
{
    Chat, Announcement, MajorAnnouncement, LinkTopMost, MessageTopMost
}
