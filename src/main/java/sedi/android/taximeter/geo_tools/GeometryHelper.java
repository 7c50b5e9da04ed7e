package sedi.android.taximeter.geo_tools;

import sedi.android.net.transfer_object.LatLong;

/**
 * Plane geometry on latitude/longitude degrees, good enough for district-sized polygons.
 */
public class GeometryHelper {

	/**
	 * A point within borderWidth degrees of an edge is OnBorder; otherwise it is Inside or Outside
	 * by the even-odd rule. Points outside the widened bounding box are Outside at once.
	 */
	public static GeoPointStates GetPointStateRelativelyToPolygon(LatLong[] polygon,
			GeoRectangle bounds, LatLong point, double borderWidth) {
		if (polygon == null || polygon.length < 3 || point == null)
			return GeoPointStates.Outside;

		if (bounds != null && (point.Latitude > bounds.GetNorthWest().Latitude + borderWidth
				|| point.Latitude < bounds.GetSouthEast().Latitude - borderWidth
				|| point.Longitude < bounds.GetNorthWest().Longitude - borderWidth
				|| point.Longitude > bounds.GetSouthEast().Longitude + borderWidth))
			return GeoPointStates.Outside;

		boolean inside = false;
		for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
			LatLong a = polygon[i];
			LatLong b = polygon[j];

			if (DistanceToSegment(point, a, b) <= borderWidth)
				return GeoPointStates.OnBorder;

			if ((a.Latitude > point.Latitude) != (b.Latitude > point.Latitude)
					&& point.Longitude < (b.Longitude - a.Longitude) * (point.Latitude - a.Latitude)
							/ (b.Latitude - a.Latitude) + a.Longitude)
				inside = !inside;
		}

		return inside ? GeoPointStates.Inside : GeoPointStates.Outside;
	}

	private static double DistanceToSegment(LatLong p, LatLong a, LatLong b) {
		double dx = b.Longitude - a.Longitude;
		double dy = b.Latitude - a.Latitude;
		double lengthSquared = dx * dx + dy * dy;
		double t = 0;
		if (lengthSquared > 0)
			t = Math.max(0, Math.min(1, ((p.Longitude - a.Longitude) * dx + (p.Latitude - a.Latitude) * dy) / lengthSquared));
		double x = a.Longitude + t * dx - p.Longitude;
		double y = a.Latitude + t * dy - p.Latitude;
		return Math.sqrt(x * x + y * y);
	}
}
