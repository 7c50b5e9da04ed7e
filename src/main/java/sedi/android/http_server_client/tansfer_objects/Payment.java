package sedi.android.http_server_client.tansfer_objects;

import org.joda.time.DateTime;

/**
 * One balance operation. Dates arrive in ISO format (the web API is asked for dateformat=iso).
 */
public class Payment {

    private double Sum;
    private String Date;
    private double BalanceBefore;
    private String Type;
    private String Comment;

    public double getSum() {
        return Sum;
    }

    public String getDate() {
        return DateTime.parse(Date).toString("dd.MM.yyyy HH:mm");
    }

    public double getBalanceBefore() {
        return BalanceBefore;
    }

    public String getType() {
        return Type;
    }

    public String getComment() {
        return Comment;
    }
}
