/*
 * A tariff parameter that ties a rate to a named group of geo points and a direction such as In or
 * Out. Parse reads it from the raw dictionary. IsMatch compares it with a single GeoPointParameter
 * by direction and group name, FindConflict flags another group parameter with the same pair, and
 * GetDetails renders the direction plus the group name.
 */
package sedi.android.taximeter.parameters;

import android.content.Context;
import android.text.TextUtils;

import ru.dobrimir.driver.R;

import sedi.android.taximeter.enums.ConditionsUseGeoPoint;

public class GeoPointGroupParameter implements IParameter {

	public static String PARAMETER_NAME = "GeoPointGroup";

	private boolean m_isEnabled;
	private boolean m_isCondition = true;
	/**
	 * Public, so callers can also read or write it directly, bypassing GetGeoPointGroup.
	 */
	public String m_geoPointsGroup;
	private ConditionsUseGeoPoint m_conditionsUse;

	private GeoPointGroupParameter() {
	}

	private GeoPointGroupParameter(String geoPointsGroup,
			ConditionsUseGeoPoint conditionsUse) {
		m_geoPointsGroup = geoPointsGroup;
		m_conditionsUse = conditionsUse;
		m_isEnabled = true;
	}

	public static GeoPointGroupParameter Parse(RawTariffParameter rawTariffParameter) {
		if (!rawTariffParameter.GetDictionaryParameters().containsKey(
				PARAMETER_NAME))
			return new GeoPointGroupParameter();

		String value = rawTariffParameter.GetDictionaryParameters().get(
				PARAMETER_NAME);
		String[] param = value.split("-");

		// Keeps the piece before the first dash minus its first character and last two characters,
		// so "abcdef" becomes "bcd". The piece needs at least 3 characters, and only the first two
		// dash-separated pieces are read.
		String geoPointGroup = param[0].substring(1, param[0].length() - 2);
		ConditionsUseGeoPoint conditionsUse = ConditionsUseGeoPoint
				.valueOf(param[1]);

		return new GeoPointGroupParameter(geoPointGroup, conditionsUse);
	}

	/**
	 * Conflict requires the same direction and the same group name; a disabled instance never
	 * conflicts.
	 */
	public boolean FindConflict(IParameter parameter) {
		if (!IsEnabled())
			return false;
		if (parameter.getClass() != GeoPointGroupParameter.class)
			return false;

		GeoPointGroupParameter geoPointGroupParameter = (GeoPointGroupParameter) parameter;

		return geoPointGroupParameter.GetConditionsUse() == GetConditionsUse()
				&& TextUtils.equals(geoPointGroupParameter.GetGeoPointGroup(), GetGeoPointGroup());
	}

	/**
	 * A null point never matches. Because TextUtils.equals treats two null names as equal, the
	 * comparison is null-safe. The enabled flag is not consulted here.
	 */
	public boolean IsMatch(GeoPointParameter pointParameter) {
		return pointParameter != null
				&& m_conditionsUse == pointParameter.GetConditionsUse()
				&& TextUtils.equals(m_geoPointsGroup, pointParameter.GetGeoPointGroup());
	}

	@Override
	public String toString() {
		return String.format("%1$s - %2$s", m_geoPointsGroup, m_conditionsUse);
	}

	public String GetGeoPointGroup() {
		return m_geoPointsGroup;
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

	public ConditionsUseGeoPoint GetConditionsUse() {
		return m_conditionsUse;
	}

	public void SetConditionsUseGeoPoint(ConditionsUseGeoPoint conditionsUseGeoPoint) {
		m_conditionsUse = conditionsUseGeoPoint;
	}

	@Override
	public void SetCondition(boolean isCondition) {
		m_isCondition = isCondition;
	}

	/**
	 * Ignores the enabled flag. For directions other than In and Out, the direction text stays
	 * empty.
	 */
	public String GetDetails(Context context) {
		String direction = "";
		if (m_conditionsUse == ConditionsUseGeoPoint.In)
			direction = context.getString(R.string.taximeter_in);
		else if (m_conditionsUse == ConditionsUseGeoPoint.Out)
			direction = context.getString(R.string.taximeter_from);

		return String.format("%1$s %2$s; ", direction, m_geoPointsGroup);
	}
}
