/*
 * Possible answers in MobileAuthenticationInfo.Result about where the driver is registered.
 */
package sedi.android.net.transfer_object;

public enum AuthenticationResult {
    UserFoundOnServer, UserFoundOnOtherServer, UserNotFound, GroupWithDirectRegistrationFound, InvitationFound
}
