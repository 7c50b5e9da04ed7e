/*
 * Immutable holder pairing a contact's name and phone with the kind of party it is. toString
 * returns the name, so lists of contacts display names.
 */
package sedi.android.utils;

public class DialContact {
    private Type mType;
    private String mPhone;
    private String mName;

    public enum Type{
        Customer,
        Dispatcher,
        DriverDispatcher
    }

    public DialContact(String name, String phone, Type type)
    {
        mPhone = phone;
        mName = name;
        mType = type;
    }

    public String getPhone(){
        return mPhone;
    }
    public String getName(){
        return mName;
    }
    public Type getType(){
        return mType;
    }

    @Override
    public String toString(){
        return getName();
    }
}
