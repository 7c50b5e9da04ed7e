/*
 * Holds the driver's rating together with company contact details. Every field defaults to an
 * empty value, so a newly created object holds no nulls. getCompanyInfo renders a two-line company
 * and address text and writes a localized "not set" text back into any empty field.
 */
package sedi.android.net.transfer_object;

import android.content.Context;
import android.text.TextUtils;

import ru.dobrimir.driver.R;

/**
 * Рейтинг водителя + дополнительная информация
 */

public class MobileDriverRating {

    public String CompanyName = "";
    public String CompanyAddress = "";
    public String CompanyEmail = "";
    public String[] DispatcherPhones = new String[]{};
    public DriverRating DriverRating = new DriverRating();
    public String DriverManagerPhone = "";

    public String getCompanyEmail() {
        return CompanyEmail;
    }

    public String[] getDispatcherPhones() {
        // A null array is replaced by an empty one for the caller only; the field stays null.
        return DispatcherPhones == null ? new String[]{} : DispatcherPhones;
    }

    public String getDriverManagerPhone() {
        return DriverManagerPhone;
    }

    public DriverRating getDriverRating() {
        return DriverRating;
    }

    public String getCompanyInfo(Context ctx) {
        StringBuilder infoBuilder = new StringBuilder();

        // Writes the placeholder into the field itself. After this call isActual returns true even
        // if no company name was received.
        if (TextUtils.isEmpty(CompanyName)) {
            CompanyName = ctx.getString(R.string.NotSet);
        }

        if (TextUtils.isEmpty(CompanyAddress)) {
            CompanyAddress = ctx.getString(R.string.NotSet);
        }

        infoBuilder.append(ctx.getString(R.string.Company_)).append(CompanyName).append("\n")
                .append(ctx.getString(R.string.Address_)).append(CompanyAddress);
        return infoBuilder.toString();
    }

    /**
     * Only the company name decides this; the other fields are ignored.
     */
    public boolean isActual() {
        return CompanyName != null && !CompanyName.isEmpty();
    }
}
