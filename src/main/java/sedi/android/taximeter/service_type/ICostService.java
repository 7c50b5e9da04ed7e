package sedi.android.taximeter.service_type;

import android.content.Context;

import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;

/**
 * One priced entry of a tariff. Its conditions can be written back as the two ';'-joined fields
 * of a tariff record.
 */
public interface ICostService
{
	double GetCost();

	void SetCost(double value);

	GroupServiceType GetGroupServiceType();

	ParameterMeasure GetParameterMeasure();

	String GetParameterConditions();

	String GetConditionsMeasure();

	/**
	 * Hash of the tariff record the entry was parsed from; saved taximeter state refers to entries
	 * by it.
	 */
	int getHash();

	String GetDetails(Context context, String tag);
}
