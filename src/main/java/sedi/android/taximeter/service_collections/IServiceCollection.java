/*
 * Describes one group of cost services: its service group, its measure, the class of its entries
 * and the entries themselves as a queryable list.
 */
package sedi.android.taximeter.service_collections;

import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.utils.linq.QueryList;

/**
 * The entries of one service kind of a tariff.
 */
public interface IServiceCollection
{
	GroupServiceType GetGroupService();

	ParameterMeasure GetParameterMeasure();

	Class GetServiceType();

	QueryList<ICostService> GetServices();
}
