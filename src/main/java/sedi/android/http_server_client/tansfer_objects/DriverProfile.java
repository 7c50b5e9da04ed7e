/*
 * Holds the driver's editable profile fields with plain getters and setters, so a screen can read
 * a loaded profile, change it and pass it on.
 */
package sedi.android.http_server_client.tansfer_objects;

import sedi.geocoderplus.Address;

/**
 * The driver's own profile as the web API reads and saves it. The language lists come from the
 * server; the selected other languages are one comma-separated string.
 */
public class DriverProfile {

    private String Name;
    private String Surname;
    private String Email;
    private String Phone;
    /**
     * Starts as an empty Address, so getAddress gives a non-null value until a null is stored in
     * the field.
     */
    private Address Address = new Address();
    private String MWST;
    private String SelectedNativeLanguage;
    private String SelectedLanguages;
    /**
     * Empty arrays rather than null, so callers can loop over the language lists of a profile
     * built without server data.
     */
    private String[] AllLanguages = new String[0];
    private String[] AllNativeLanguages = new String[0];

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getSurname() {
        return Surname;
    }

    public void setSurname(String surname) {
        Surname = surname;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public Address getAddress() {
        return Address;
    }

    public void setAddress(Address address) {
        Address = address;
    }

    public String getMWST() {
        return MWST;
    }

    public void setMWST(String mwst) {
        MWST = mwst;
    }

    public String getSelectedNativeLanguage() {
        return SelectedNativeLanguage;
    }

    public void setSelectedNativeLanguage(String language) {
        SelectedNativeLanguage = language;
    }

    /**
     * Gives the raw comma-separated text, not a split list; splitting is left to the caller.
     */
    public String getSelectedLanguagesString() {
        return SelectedLanguages;
    }

    /**
     * Expects the same comma-separated form that getSelectedLanguagesString returns; nothing here
     * checks or splits it.
     */
    public void setSelectedLanguages(String languages) {
        SelectedLanguages = languages;
    }

    public String[] getAllLanguages() {
        return AllLanguages;
    }

    public String[] getAllNativeLanguages() {
        return AllNativeLanguages;
    }
}
