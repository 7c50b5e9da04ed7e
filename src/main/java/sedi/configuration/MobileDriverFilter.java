package sedi.configuration;

/**
 * The driver's order filter kept on the server (GetDriverFilter/SaveDriverFilter). A maximum
 * distance of 0 or less means no limit.
 */
public class MobileDriverFilter {
    public boolean MakeDriverEditFilter;
    public int MaxDistanceToOrder;

    public int getMaxDistanceToOrder() {
        return MaxDistanceToOrder;
    }
}
