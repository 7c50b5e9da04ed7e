package sedi.android.taximeter.service_type;

import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.RawTariffParameter;

/**
 * Rent time charged per hour (or per Amount hours).
 */
public class HourTravel extends MainCostBase {

	public HourTravel(RawTariffParameter rawTariffParameter) {
		super(rawTariffParameter);
	}

	@Override
	public ParameterMeasure GetParameterMeasure() {
		return ParameterMeasure.Hour;
	}
}
