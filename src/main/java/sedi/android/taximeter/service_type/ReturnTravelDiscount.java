/*
 * Represents a return-travel discount, which reuses RateBase's parsing, matching and conflict
 * logic. It differs only in its measure and its localized detail text, and it takes its hash from
 * the tariff record it was built from.
 */
package sedi.android.taximeter.service_type;

import android.content.Context;

import ru.dobrimir.driver.R;

import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.RawTariffParameter;

public class ReturnTravelDiscount extends RateBase {

    private RawTariffParameter mParameter;

    /**
     * Private, so every instance comes from a tariff record.
     */
    private ReturnTravelDiscount() {

    }

    public ReturnTravelDiscount(RawTariffParameter parameter) {
        super(parameter);
        mParameter = parameter;
    }

    @Override
    public String GetDetails(Context context, String tag) {
        return context.getString(R.string.taximeter_returntravel_discount, String.valueOf(GetCost()));
    }

    @Override
    public int getHash() {
        return mParameter.getHash();
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.ReturnTravelDiscount;
    }
}
