package sedi.android.taximeter.service_type;

import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.RawTariffParameter;

/**
 * A fixed sum charged once per trip when its conditions first hold; after that it is marked used.
 */
public class OneTimeCost extends MainCostBase {

	private boolean m_isUsed;

	public OneTimeCost(RawTariffParameter rawTariffParameter) {
		super(rawTariffParameter);
	}

	@Override
	public ParameterMeasure GetParameterMeasure() {
		return ParameterMeasure.OneTimeCost;
	}

	public boolean IsUsed() {
		return m_isUsed;
	}

	public void SetUsed(boolean value) {
		m_isUsed = value;
	}
}
