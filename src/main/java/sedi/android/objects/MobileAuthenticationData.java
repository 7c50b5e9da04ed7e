package sedi.android.objects;

/**
 * Reply to GetAuthenticationData: the licence key given for a confirmed SMS key.
 */
public class MobileAuthenticationData {
    public String LicenceKey;
}
