package sedi.android.messaging;

/**
 * Role of a dispatcher-side message recipient (SendMessageForRoule).
 */
public enum UserRoleType {
    LocalDispatcher, GroupManager, AdminPMS
}
