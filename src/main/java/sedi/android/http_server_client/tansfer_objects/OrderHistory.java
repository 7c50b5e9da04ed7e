package sedi.android.http_server_client.tansfer_objects;

import android.text.TextUtils;

import org.joda.time.DateTime;

import java.util.List;

/**
 * One order of the driver's history. Phones are the order's own; the owner is the group that
 * dispatched it, with its dispatcher phones.
 */
public class OrderHistory {

    private int OrderId;
    private String Date;
    private String Status;
    private String[] Route;
    private double Cost;
    private Phone[] Phones;
    private Owner Owner;

    public Phone[] getPhones() {
        return Phones;
    }

    public Owner getOwner() {
        return Owner;
    }

    /**
     * The row text: "#id dd.MM.yyyy HH:mm status", then the route points joined by " -> ", then
     * the cost.
     */
    @Override
    public String toString() {
        return "#" + OrderId + " " + DateTime.parse(Date).toString("dd.MM.yyyy HH:mm") + " " + Status
                + (Route != null && Route.length > 0 ? "\n" + TextUtils.join(" -> ", Route) : "")
                + "\n" + Cost;
    }

    public static class Owner {

        private List<Phone> Phones;

        public List<Phone> getPhones() {
            return Phones;
        }
    }
}
