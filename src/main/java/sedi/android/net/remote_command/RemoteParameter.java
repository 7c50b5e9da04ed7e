package sedi.android.net.remote_command;

/**
 * One named argument of a remote command; a null Value travels as an absent field.
 */
public class RemoteParameter {
    public String Name;
    public Object Value;

    public RemoteParameter(String name, Object value) {
        Name = name;
        Value = value;
    }
}
