/*
 * Whether the user's role is approved, as carried in MobileAuthenticationInfo.UserRoleStatus.
 */
package sedi.android.net.transfer_object;

public enum UserRoleStatus {
    RoleApproved, RoleNotApproved
}
