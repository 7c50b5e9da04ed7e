package sedi.android.taximeter.service_type;

import sedi.android.taximeter.HistoryValues;

/**
 * An entry whose charge grows over the trip (per minute, kilometre, hour or day).
 */
public interface IAccumulativeService extends ICostService
{
	HistoryValues GetHistoryValues();
}
