package sedi.android.net.transfer_object;

/**
 * How an order uses the taximeter. ManualTurnOn: the driver starts it and the order's cost counts.
 * AutoTurnOn: it starts by itself and its cost is the order's cost. AutoTurnOnAndUseWhenRouteChanged:
 * it starts by itself, and its cost counts only after a route change (or without an order cost).
 */
public enum TaximeterMode {
    ManualTurnOn, AutoTurnOn, AutoTurnOnAndUseWhenRouteChanged;

    public boolean isAutostartTaximeter() {
        return this != ManualTurnOn;
    }

    public boolean isUseTaximeterCost() {
        return this == AutoTurnOn;
    }
}
