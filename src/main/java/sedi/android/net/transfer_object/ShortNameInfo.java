package sedi.android.net.transfer_object;

/**
 * Id, name and key of a driver or group; for the signed-in driver the key is the licence key.
 */
public class ShortNameInfo {
    public int Id;
    public String Name;
    public String Key;

    public ShortNameInfo() {
    }

    public ShortNameInfo(int id, String name, String key) {
        Id = id;
        Name = name;
        Key = key;
    }

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getKey() {
        return Key;
    }
}
