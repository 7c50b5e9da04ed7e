package sedi.android.taximeter.service_type;

import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.RawTariffParameter;

/**
 * Trip time charged per minute (or per Amount minutes).
 */
public class MinuteTravel extends MainCostBase {

	public MinuteTravel(RawTariffParameter rawTariffParameter) {
		super(rawTariffParameter);
	}

	@Override
	public ParameterMeasure GetParameterMeasure() {
		return ParameterMeasure.Min;
	}
}
