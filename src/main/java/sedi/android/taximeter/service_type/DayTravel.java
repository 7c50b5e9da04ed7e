package sedi.android.taximeter.service_type;

import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.RawTariffParameter;

/**
 * Rent time charged per day (or per Amount days).
 */
public class DayTravel extends MainCostBase {

	public DayTravel(RawTariffParameter rawTariffParameter) {
		super(rawTariffParameter);
	}

	@Override
	public ParameterMeasure GetParameterMeasure() {
		return ParameterMeasure.Day;
	}
}
