package sedi.android.taximeter.service_collections;

import sedi.android.utils.linq.QueryList;

/**
 * A queryable list of the entries of one service kind.
 */
public abstract class ServiceCollectionBase<T> extends QueryList<T> implements IServiceCollection
{
}
