/*
 * Holds one bill as read from a reply, with no setters; its getters turn the ISO date texts into
 * dd.MM.yyyy HH:mm display strings and fall back to a localized text when no payment system name
 * is given.
 */
package sedi.android.http_server_client.tansfer_objects;

import android.content.Context;
import android.text.TextUtils;

import org.joda.time.DateTime;

import ru.dobrimir.driver.R;

/**
 * A bill issued through a payment system. Dates arrive in ISO format.
 */
public class Bills {

    private String Id;
    private String Date;
    private String DateLife;
    private int Sum;
    private String Currency;
    private String PayUrl;
    private NameId PaymentSystem;
    private NameId Status;
    private Payer Payer;
    private String PayeePurse;
    private String Comment;
    private boolean WasDebtRecoveryUsed;

    public String getId() {
        return Id;
    }

    public String getDate() {
        // Parses on each call; a text that is not in ISO format makes DateTime.parse throw
        // IllegalArgumentException.
        return DateTime.parse(Date).toString("dd.MM.yyyy HH:mm");
    }

    public String getDateLife() {
        return getDateLifeDate().toString("dd.MM.yyyy HH:mm");
    }

    /**
     * DateLife parsed as a DateTime; getDateLife formats this same value.
     */
    public DateTime getDateLifeDate() {
        return DateTime.parse(DateLife);
    }

    public int getSum() {
        return Sum;
    }

    public String getCurrency() {
        return Currency;
    }

    public String getPayUrl() {
        return PayUrl;
    }

    /**
     * The payment system's name, or the "unknown" text when the bill names none.
     */
    public String getFormattedName(Context context) {
        // Checks for null before reading the name, so a bill with no PaymentSystem object and one
        // with an empty name both show R.string.unknown.
        return PaymentSystem != null && !TextUtils.isEmpty(PaymentSystem.getName())
                ? PaymentSystem.getName() : context.getString(R.string.unknown);
    }

    public NameId getStatus() {
        return Status;
    }

    public Payer getPayer() {
        return Payer;
    }

    public String getPayeePurse() {
        return PayeePurse;
    }

    public String getComment() {
        return Comment;
    }

    public boolean isWasDebtRecoveryUsed() {
        return WasDebtRecoveryUsed;
    }
}
