/*
 * Keeps a static, process-wide registry of districts and answers whether a driver position meets a
 * geozone condition for a given district. FillDistricts replaces entries by DistrictId and
 * GetDistrictById looks them up. IsConditionSatisfied first checks a small cache keyed by
 * district, condition and position; on a miss it classifies the point against the district polygon
 * via GeometryHelper and stores the answer. Districts must be filled before any condition check,
 * or every check returns false.
 */
package sedi.android.taximeter.geo_tools;

import sedi.android.net.transfer_object.DistrictM;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.ConditionsUseGeozone;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class DistrictHelper {
	private static final QueryList<DistrictM> m_districts = new QueryList<DistrictM>();
	/**
	 * Recent condition results, oldest first; AddCache caps the list at 100 entries.
	 */
	private static final QueryList<DistrictCache> m_districtCaches = new QueryList<DistrictCache>();

	public static void FillDistricts(DistrictM[] districts) {
		for (DistrictM district : districts) {

			// Drops any stored district with the same id before adding, so a later fill replaces
			// instead of duplicating. If one array holds the same id twice, the last one is kept.
			m_districts.RemoveAll(new IWhere<DistrictM>() {

				@Override
				public boolean Condition(DistrictM p) {
					return p.DistrictId == district.DistrictId;
				}
			});
			m_districts.add(district);
		}
	}

	public static DistrictM[] GetAllDistricts() {
		return m_districts.toArray(new DistrictM[m_districts.size()]);
	}

	public static boolean IsConditionSatisfied(final int districtId,
			final ConditionsUseGeozone conditionsUseGeozone,
			final LatLong driverPosition) {
		DistrictCache districtCache = m_districtCaches
				.FirstOrDefault(new IWhere<DistrictHelper.DistrictCache>() {

					@Override
					public boolean Condition(DistrictCache c) {
						return c.ConditionsUseGeozone == conditionsUseGeozone
								&& c.DistrictId == districtId
								&& c.DriverPosition.Equals(driverPosition);
					}
				});

		// A hit requires the same district id, the same condition and a position that
		// LatLong.Equals accepts as equal.
		if (districtCache != null)
			return districtCache.IsConditionSatisfied;

		DistrictM district = GetDistrictById(districtId);

		// An unknown district id counts as not satisfied, and that answer is not cached, so it is
		// looked up again on the next call.
		if (district == null)
			return false;

		// True when the condition's own Equals accepts the point's state relative to the district
		// polygon.
		boolean isConditionSatisfing = conditionsUseGeozone
				.Equals(PointInObject(driverPosition, district));

		AddCache(new DistrictCache(districtId, conditionsUseGeozone,
				driverPosition, isConditionSatisfing));

		return isConditionSatisfing;
	}

	private static void AddCache(DistrictCache cache) {
		m_districtCaches.add(cache);

		// First-in, first-out eviction: adding the 101st entry removes the oldest, keeping the
		// size at 100.
		if (m_districtCaches.size() > 100)
			m_districtCaches.remove(0);
	}

	private static GeoPointStates PointInObject(LatLong geoPoint,
			DistrictM district) {
		// Classifies the point using the district's vertices and its bounds, with a fixed last
		// argument of 0.0018.
		return GeometryHelper.GetPointStateRelativelyToPolygon(
				district.Points, district.GetBounds(), geoPoint, 0.0018);
	}

	public static DistrictM GetDistrictById(final int districtId) {
		return m_districts.FirstOrDefault(new IWhere<DistrictM>() {

			@Override
			public boolean Condition(DistrictM districtM) {
				return districtM.DistrictId == districtId;
			}
		});
	}

	public static String GetDistrictNameById(int districtId) {
		DistrictM district = GetDistrictById(districtId);

		// Returns an empty string for an unknown id, which GeozoneParameter.GetDetails checks for.
		if (district == null)
			return "";

		return district.GetName();
	}

	/**
	 * One cached answer: district id, condition and exact position, plus the result computed for
	 * them.
	 */
	private static class DistrictCache {
		public DistrictCache(int districtId,
				ConditionsUseGeozone conditionsUseGeozone,
				LatLong driverPosition, boolean isConditionSatisfied) {
			DistrictId = districtId;
			ConditionsUseGeozone = conditionsUseGeozone;
			DriverPosition = driverPosition;
			IsConditionSatisfied = isConditionSatisfied;
		}

		public int DistrictId;
		public ConditionsUseGeozone ConditionsUseGeozone;
		public LatLong DriverPosition;
		public boolean IsConditionSatisfied;
	}

}
