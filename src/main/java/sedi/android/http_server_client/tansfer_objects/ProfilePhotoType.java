/*
 * Kinds of profile photo: driver, licences front and back, car registration.
 */
package sedi.android.http_server_client.tansfer_objects;

public enum ProfilePhotoType {
    DriverPhoto,
    DriverLicence,
    DriverLicenceBack,
    DriverTaxiLicence,
    DriverTaxiLicenceBack,
    CarRegistrationLicence
}
