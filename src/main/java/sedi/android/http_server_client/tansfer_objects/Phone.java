/*
 * Pairs a phone number with a type string and exposes the type as an enum.
 */
package sedi.android.http_server_client.tansfer_objects;

public class Phone {

    public Phone(String nubmer, String type){
        this.Number = nubmer;
        this.Type = type;
    }

    private String Number;
    private String Type;

    public String getNumber(){
        return Number;
    }

    /**
     * Matches case-sensitively: only the two exact strings map to their constants and anything
     * else gives other. A null Type throws NullPointerException.
     */
    public PhoneType getType(){
        switch (Type){
            case "driverdispatcherphone": return PhoneType.driverdispatcherphone;
            case "dispatcherphone": return PhoneType.dispatcherphone;
            default: return PhoneType.other;
        }
    }

    public enum PhoneType{
        driverdispatcherphone,
        dispatcherphone,
        other
    }

}
