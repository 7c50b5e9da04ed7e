/*
 * Plain reply fields with getters. The two array getters turn a missing array into an empty one,
 * and the site and email getters take a fallback, so callers of those need no null checks. The
 * other getters return the field as it is, null included.
 */
package sedi.android.net.transfer_object;

import android.text.TextUtils;

/**
 * Reply to CheckDriverAndCorrectServer2: where the phone's driver is registered. When the driver
 * works in several groups, Authentications holds one entry per group.
 */
public class MobileAuthenticationInfo {
    public AuthenticationResult Result;
    public ShortNameInfo Group;
    public String[] ServerName;
    /**
     * Nested entries of this same type, so each group's answer has the same fields and getters as
     * the top-level reply.
     */
    public MobileAuthenticationInfo[] Authentications;
    public String GroupLicenceKey;
    public String LicenseKey;
    public String DriverDispatcherPhone;
    public String Message;
    public UserRoleStatus UserRoleStatus;
    public String GroupSite;
    public String Email;
    public boolean NotEnoughDataToWork;

    public AuthenticationResult getResult() {
        return Result;
    }

    public ShortNameInfo getGroup() {
        return Group;
    }

    public String[] getServerName() {
        // Builds a new empty array for each call on null, so callers can loop over the result
        // directly.
        return ServerName == null ? new String[0] : ServerName;
    }

    public MobileAuthenticationInfo[] getAuthentications() {
        return Authentications == null ? new MobileAuthenticationInfo[0] : Authentications;
    }

    public String getGroupLicenceKey() {
        return GroupLicenceKey;
    }

    public String getLicenseKey() {
        return LicenseKey;
    }

    public String getDriverDispatcherPhone() {
        return DriverDispatcherPhone;
    }

    public String getMessage() {
        return Message;
    }

    public UserRoleStatus getUserRoleStatus() {
        return UserRoleStatus;
    }

    public String getGroupSite(String defaultValue) {
        // TextUtils.isEmpty treats null and "" alike, so a GroupSite of "" also returns
        // defaultValue.
        return TextUtils.isEmpty(GroupSite) ? defaultValue : GroupSite;
    }

    public String getEmail(String defaultValue) {
        return TextUtils.isEmpty(Email) ? defaultValue : Email;
    }

    public boolean isNotEnoughDataToWork() {
        return NotEnoughDataToWork;
    }
}
