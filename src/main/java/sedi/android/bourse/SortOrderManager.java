/*
 * Sorts lists of exchange orders in place by a sort type held in one static field, which is read
 * lazily from the "ORDER_SORT_TYPE" preference the first time Sort or getSortType runs.
 * setSortType and restoreLastSortType change that field together with the preferences, and
 * "ORDER_SORT_TYPE_LAST" keeps a type to return to. Each criterion builds a key extractor and
 * passes it to SortList, whose comparator reads the shared field to choose the direction.
 * SortMyActiveOrders separately moves orders waiting for completion to the end. Exceptions thrown
 * while sorting are swallowed without logging.
 */
package sedi.android.bourse;

import android.util.Log;

import java.util.Collections;
import java.util.Comparator;

import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OrderStatus;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;

public class SortOrderManager {
	/**
	 * Cached sort type, null until first resolved; the comparator in SortList reads it on every
	 * comparison, so it sets the direction of any sort.
	 */
	private static BourseOrderSortType sortType = null;

	public static void Sort(QueryList<BourseOrderInfo> list) {

		// If no ordinal matches the stored value, the Default sort type is used.
		if(sortType == null)
		{
			// The preference is read again on each pass; if reading throws, the error is shown as
			// a toast and the loop moves to the next type.
			for (BourseOrderSortType type : BourseOrderSortType.values()){
				try{
					if(type.ordinal() == Prefs.getInt("ORDER_SORT_TYPE"))
					{
						sortType = type;
						break;
					}
				}catch(Exception ex){
					ToastHelper.ShowError(Log.ERROR, ex.getMessage());
				}
			}
			if(sortType == null)
				sortType = BourseOrderSortType.Default;
		}

		switch(sortType)
		{
			case ByCost:
				SortByCost(list);
				break;
			case ByOrderTime:
				SortByTime(list);
				break;
			case Default:
				SortById(list);
				break;
			case ByPosition:
				SortByDistance(list);
				break;
			// Only Rush and Preliminary orders are put back into the list, so orders of any other
			// type are removed by this sort.
			case TypeAndDistance:
				sortByTypeAndDistance(list);
				break;
		}
	}

	/**
	 * Splits the list into orders not yet waiting for completion and orders waiting for
	 * completion, sorts the first group by StartTime ascending, and rebuilds the list as first
	 * group then second. list.clear() runs only after the sort has returned without throwing.
	 */
	public static void SortMyActiveOrders(QueryList<MobileOrderInfo> list)
	{
		QueryList<MobileOrderInfo> onWayOrInOrder = list.Where(new IWhere<MobileOrderInfo>() {
			@Override
			public boolean Condition(MobileOrderInfo mobileOrderInfo) {
				return mobileOrderInfo.Status != OrderStatus.WaitComplete;
			}
		});
		QueryList<MobileOrderInfo> onFinish = list.Where(new IWhere<MobileOrderInfo>() {
			@Override
			public boolean Condition(MobileOrderInfo mobileOrderInfo) {
				return mobileOrderInfo.Status == OrderStatus.WaitComplete;
			}
		});
		// The key is the start time in milliseconds, so with natural ordering the earliest started
		// order comes first.
		IOrderBy smallIsTopOrdering = new IOrderBy<MobileOrderInfo>() {
			@Override
			public Comparable OrderBy(MobileOrderInfo mobileOrderInfo) {
				return mobileOrderInfo.StartTime.getMillis();
			}
		};
		try{
			Collections.sort(onWayOrInOrder, new Comparator<MobileOrderInfo>() {
				@Override
				public int compare(MobileOrderInfo mobileOrderInfo, MobileOrderInfo t1) {
					return smallIsTopOrdering.OrderBy(mobileOrderInfo).compareTo(smallIsTopOrdering.OrderBy(t1));
				}
			});
			list.clear();
			list.addAll(onWayOrInOrder);
			list.addAll(onFinish);
		}
		catch(Exception ex){
		}
	}

	/**
	 * With sticky, the new type also becomes the "last" type; without it, the type stored so far
	 * is kept as "last". Example: stored ByCost, then setSortType(ByPosition, false) stores ByCost
	 * as last and ByPosition as current, so restoreLastSortType returns to ByCost.
	 */
	public static void setSortType(BourseOrderSortType type, boolean sticky){
		sortType = type;

		if(sticky)
			Prefs.setValue("ORDER_SORT_TYPE_LAST", type.ordinal());
		else
			Prefs.setValue("ORDER_SORT_TYPE_LAST", Prefs.getInt("ORDER_SORT_TYPE"));

		Prefs.setValue("ORDER_SORT_TYPE", type.ordinal());
	}

	public static BourseOrderSortType getSortType(){
		// Sorting an empty list only triggers the lazy load of the stored type.
		if(sortType == null)
			Sort(new QueryList<>());
		return sortType;
	}

	/**
	 * While this runs, sortType is TypeAndDistance, so both groups sort ascending: nearest rush
	 * orders first, then preliminary orders by earliest time.
	 */
	private static void sortByTypeAndDistance(QueryList<BourseOrderInfo> list) {
		QueryList<BourseOrderInfo> rushOrders = list.Where(info -> info.getOrderType().equals(OrderType.Rush));
		SortByDistance(rushOrders);

		QueryList<BourseOrderInfo> preOrders = list.Where(info -> info.getOrderType().equals(OrderType.Preliminary));
		SortByTime(preOrders);

		list.clear();
		list.addAll(rushOrders);
		list.addAll(preOrders);
	}

	/**
	 * Because Sort reaches this only when sortType is Default, SortList orders ids descending
	 * here.
	 */
	private static void SortById(QueryList<BourseOrderInfo> lst)
	{
		try{
			SortList(lst, new IOrderBy<BourseOrderInfo>() {
				@Override
				public Comparable OrderBy(BourseOrderInfo iBourseOrderInfo) {
					return iBourseOrderInfo.getInternalId();
				}
			});
		}
		catch (Exception ignored) {}
	}

	private static void SortByDistance(QueryList<BourseOrderInfo> lst)
	{
		try{
			SortList(lst, new IOrderBy<BourseOrderInfo>() {
				@Override
				public Comparable OrderBy(BourseOrderInfo iBourseOrderInfo) {
					return iBourseOrderInfo.getDistanceToOrder().getDistance();
				}
			});
		}
		catch (Exception ignored) {}
	}

	private static void SortByCost(QueryList<BourseOrderInfo> lst)
	{
		try{
			SortList(lst, new IOrderBy<BourseOrderInfo>() {
				@Override
				public Comparable OrderBy(BourseOrderInfo iBourseOrderInfo) {
					return iBourseOrderInfo.getCost();
				}
			});
		}
		catch (Exception ignored) {}
	}
	private static void SortByTime(QueryList<BourseOrderInfo> lst)
	{
		try{
			SortList(lst, new IOrderBy<BourseOrderInfo>() {
				@Override
				public Comparable OrderBy(BourseOrderInfo iBourseOrderInfo) {
					return iBourseOrderInfo.GetOrderTime().getMillis();
				}
			});
		}
		catch (Exception ignored) {}
	}

	/**
	 * Direction depends on sortType at comparison time. Example with ByCost and costs 100 and 250:
	 * the comparator compares 250 to 100, so the order costing 250 comes first.
	 */
	private static void SortList(QueryList<BourseOrderInfo> lst, final IOrderBy<BourseOrderInfo> orderBy) {
		try{
			Collections.sort(lst, (t0, t1) -> {
				// Default (by id) and by cost sort descending, the rest ascending
				if(sortType == BourseOrderSortType.Default || sortType == BourseOrderSortType.ByCost)
				{
					return orderBy.OrderBy(t1).compareTo(orderBy.OrderBy(t0));
				}
				return orderBy.OrderBy(t0).compareTo(orderBy.OrderBy(t1));
			});
		}
		catch (Exception ignored) {}
	}

	/**
	 * Copies the remembered type into the current preference and the cached field, undoing a
	 * non-sticky setSortType.
	 */
	public static void restoreLastSortType() {
		int type = Prefs.getInt("ORDER_SORT_TYPE_LAST");
		Prefs.setValue("ORDER_SORT_TYPE", type);
		sortType = BourseOrderSortType.getTypeByOrdinal(type);
	}
}
