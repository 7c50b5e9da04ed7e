/*
 * A tariff parameter for a district id combined with a condition such as In, OnBorder or Out.
 * Parse reads "id-Condition" text. IsMatch hands the position test to DistrictHelper, whose
 * registry must be filled first or every check returns false. FindConflict flags an identical
 * pair, and GetDetails builds text from the district's registered name.
 */
package sedi.android.taximeter.parameters;

import android.content.Context;

import ru.dobrimir.driver.R;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.ConditionsUseGeozone;
import sedi.android.taximeter.geo_tools.DistrictHelper;

public class GeozoneParameter implements IParameter {
	public static String PARAMETER_NAME = "Geozone";
	private ConditionsUseGeozone m_conditionsUse;
	private int m_geozoneId;
	private boolean m_isEnabled;
	private boolean m_isCondition = true;

	/**
	 * Leaves the id at 0, the condition null and the parameter disabled; Parse returns this form
	 * when the key is absent.
	 */
	private GeozoneParameter() {
	}

	private GeozoneParameter(int geozoneId, ConditionsUseGeozone conditionsUse) {
		m_geozoneId = geozoneId;
		m_conditionsUse = conditionsUse;
		m_isEnabled = true;
	}

	public ConditionsUseGeozone GetConditionsUse() {
		return m_conditionsUse;
	}

	public void SetConditionsUse(ConditionsUseGeozone conditionUse) {
		m_conditionsUse = conditionUse;
	}

	public int GetGeozoneId() {
		return m_geozoneId;
	}

	public void SetGeozoneId(int geozoneId) {
		m_geozoneId = geozoneId;
	}

	@Override
	public boolean IsEnabled() {
		return m_isEnabled;
	}

	@Override
	public void SetEnabled(boolean enabled) {
		m_isEnabled = enabled;
	}

	@Override
	public boolean IsCondition() {
		return m_isCondition;
	}

	@Override
	public String toString() {
		return String.format("%1$s - %2$s", m_geozoneId, m_conditionsUse);
	}

	public static GeozoneParameter Parse(RawTariffParameter rawTariffParameter) {
		if (!rawTariffParameter.GetDictionaryParameters().containsKey(
				PARAMETER_NAME))
			return new GeozoneParameter();

		String value = rawTariffParameter.GetDictionaryParameters().get(
				PARAMETER_NAME);

		// Text such as 12-In gives district 12 and condition In. Text without a dash throws
		// ArrayIndexOutOfBoundsException.
		String[] valuePiece = value.split("-");

		int areaId = Integer.parseInt(valuePiece[0]);
		ConditionsUseGeozone conditionsUse = ConditionsUseGeozone
				.valueOf(valuePiece[1]);

		return new GeozoneParameter(areaId, conditionsUse);
	}

	@Override
	public void SetCondition(boolean isCondition) {
		m_isCondition = isCondition;
	}

	/**
	 * Conflict requires the same condition and the same district id; a disabled instance never
	 * conflicts.
	 */
	public boolean FindConflict(IParameter parameter) {
		if (!IsEnabled())
			return false;
		if (parameter.getClass() != GeozoneParameter.class)
			return false;

		GeozoneParameter geozoneParameter = (GeozoneParameter) parameter;

		return geozoneParameter.GetConditionsUse() == m_conditionsUse
				&& geozoneParameter.GetGeozoneId() == m_geozoneId;
	}

	/**
	 * Ignores the enabled flag. DistrictHelper caches the answer per id, condition and position,
	 * and returns false for an unknown district.
	 */
	public boolean IsMatch(LatLong geoPoint) {
		return DistrictHelper.IsConditionSatisfied(m_geozoneId,
				m_conditionsUse, geoPoint);
	}

	public String GetDetails(Context context) {
		String geozoneName = "";
		if (m_conditionsUse == ConditionsUseGeozone.In)
			geozoneName = context.getString(R.string.taximeter_in);
		else if (m_conditionsUse == ConditionsUseGeozone.OnBorder)
			geozoneName = context.getString(R.string.taximeter_on_border);
		else if (m_conditionsUse == ConditionsUseGeozone.Out)
			geozoneName = context.getString(R.string.taximeter_over);

		// An unknown district yields an empty name, which makes the whole detail empty even when
		// the condition text was found.
		String nameDistrict = DistrictHelper.GetDistrictNameById(m_geozoneId);
		if (nameDistrict != null && !nameDistrict.equals("")) {
			return String.format("%1$s %2$s; ", geozoneName, nameDistrict);
		} else {
			return "";
		}
	}
}
