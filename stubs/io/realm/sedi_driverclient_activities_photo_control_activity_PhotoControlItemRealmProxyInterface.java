// Stand-in for the realm-annotations-processor interface generated for sedi.driverclient.activities.photo_control_activity.PhotoControlItem.
package io.realm;

public interface sedi_driverclient_activities_photo_control_activity_PhotoControlItemRealmProxyInterface {
    long realmGet$dateTime();
    void realmSet$dateTime(long value);
    int realmGet$driverId();
    void realmSet$driverId(int value);
    String realmGet$fileName();
    void realmSet$fileName(String value);
    String realmGet$typeDesc();
    void realmSet$typeDesc(String value);
    int realmGet$photocontrolId();
    void realmSet$photocontrolId(int value);
    String realmGet$status();
    void realmSet$status(String value);
    String realmGet$type();
    void realmSet$type(String value);
    boolean realmGet$uploaded();
    void realmSet$uploaded(boolean value);
}
