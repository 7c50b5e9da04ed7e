package sedi.android.taximeter.service_type;

import sedi.android.taximeter.parameters.MutexCalendarParameter;
import sedi.android.taximeter.parameters.MutexGeoParameter;
import sedi.android.taximeter.parameters.TimeRangeParameter;

/**
 * An entry limited by time of day, calendar and place.
 */
public interface IServiceConditions
{
	MutexCalendarParameter GetMutexCalendarParameter();

	MutexGeoParameter GetMutexGeoParameter();

	TimeRangeParameter GetTimeRange();
}
