package sedi.driverclient.activities.tariffs_editor_activity;

/**
 * Field type of SMSDeliveredListenerActivity, which never fills it; nothing is kept here.
 */
public class SMSStatusStore {
}
