package sedi.android.taximeter.service_type;

import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.RawTariffParameter;

/**
 * Trip distance charged per kilometre (or per Amount kilometres).
 */
public class TravelDistance extends MainCostBase {

	public TravelDistance(RawTariffParameter rawTariffParameter) {
		super(rawTariffParameter);
	}

	@Override
	public ParameterMeasure GetParameterMeasure() {
		return ParameterMeasure.Km;
	}
}
