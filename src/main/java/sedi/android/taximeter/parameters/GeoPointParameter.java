/*
 * A tariff parameter for a single geo point id with a direction. Parse reads "id-Direction" text
 * from the raw dictionary. Matching and conflict detection use the same test: this instance must
 * be enabled, and the other must have the same direction and id.
 */
package sedi.android.taximeter.parameters;

import android.content.Context;

import ru.dobrimir.driver.R;

import sedi.android.taximeter.enums.ConditionsUseGeoPoint;

public class GeoPointParameter implements IParameter {

	public static String PARAMETER_NAME = "GeoPoint";

	private boolean m_isEnabled;
	private boolean m_isCondition = true;
	private int m_geoPointId;
	private ConditionsUseGeoPoint m_conditionsUse;
	/**
	 * Parse always stores an empty string here; GeoPointGroupParameter.IsMatch compares its own
	 * group name against this value.
	 */
	private String m_geoPointGroup;

	private GeoPointParameter() {
	}

	private GeoPointParameter(int geoPointId, String geoPointGroup,
			ConditionsUseGeoPoint conditionsUse) {
		m_geoPointId = geoPointId;
		m_geoPointGroup = geoPointGroup;
		m_conditionsUse = conditionsUse;
		m_isEnabled = true;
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

	public int GetGeoPointId() {
		return m_geoPointId;
	}

	public void SetGeoPointId(int geoPointId) {
		m_geoPointId = geoPointId;
	}

	public ConditionsUseGeoPoint GetConditionsUse() {
		return m_conditionsUse;
	}

	public void SetConditionsUseGeoPoint(ConditionsUseGeoPoint conditionsUseGeoPoint) {
		m_conditionsUse = conditionsUseGeoPoint;
	}

	public String GetGeoPointGroup() {
		return m_geoPointGroup;
	}

	@Override
	public String toString() {
		return String.format("%1$s - %2$s", m_geoPointId, m_conditionsUse);
	}

	public static GeoPointParameter Parse(RawTariffParameter rawTariffParameter) {
		if (!rawTariffParameter.GetDictionaryParameters().containsKey(
				PARAMETER_NAME))
			return new GeoPointParameter();

		String value = rawTariffParameter.GetDictionaryParameters().get(
				PARAMETER_NAME);

		String[] param = value.split("-");

		// Text such as 12-In gives id 12 and direction In. The direction must equal a constant
		// name exactly, or valueOf throws.
		int geoPointId = Integer.parseInt(param[0]);
		ConditionsUseGeoPoint conditionsUse = ConditionsUseGeoPoint
				.valueOf(param[1]);

		return new GeoPointParameter(geoPointId, "", conditionsUse);
	}

	@Override
	public void SetCondition(boolean isCondition) {
		m_isCondition = isCondition;
	}

	/**
	 * Delegates to FindConflict, so a disabled instance never matches, and an enabled one matches
	 * a point with the same id and direction.
	 */
	public boolean IsMatch(GeoPointParameter paramGeoPoint) {
		return FindConflict(paramGeoPoint);
	}

	/**
	 * Only another GeoPointParameter can conflict, compared on direction and id; the group string
	 * is not part of the test.
	 */
	public boolean FindConflict(IParameter parameter) {
		if (!IsEnabled())
			return false;
		if (parameter.getClass() != GeoPointParameter.class)
			return false;

		GeoPointParameter geoPointParameter = (GeoPointParameter) parameter;

		return geoPointParameter.GetConditionsUse() == GetConditionsUse()
				&& geoPointParameter.GetGeoPointId() == m_geoPointId;
	}

	public String GetDetails(Context context) {
		String direction = "";
		if (m_conditionsUse == ConditionsUseGeoPoint.In)
			direction = context.getString(R.string.taximeter_in);
		else if (m_conditionsUse == ConditionsUseGeoPoint.Out)
			direction = context.getString(R.string.taximeter_from);

		return String.format("%1$s %2$s; ", direction, "");
	}
}
