/*
 * Accumulates elapsed minutes and travelled kilometres from a sequence of timestamped GPS points
 * fed through addPoint.
 */
package sedi.android.taximeter;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.utils.GeoTools;
import sedi.android.utils.Units;
import sedi.configuration.Prefs;

public class RouteInfo
{
	private double mElapsedMinutes;
	private double mElapsedDistance;

	private DateTime mLastPointTime = null;
	private LatLong mLastPoint;
	private int gpsFilterRadius =60;

	
	public RouteInfo()
	{
		mElapsedMinutes = 0;
		mElapsedDistance = 0;
		gpsFilterRadius = Prefs.getInt("GPS_FILTER_RADIUS");
	}
	
	/**
	 * Time is added for every point, but distance is added only between valid points. An invalid
	 * point stays out of the distance and does not replace the last valid point, so the next valid
	 * point is measured from that one.
	 */
	public void addPoint(DateTime pPointTime, LatLong pNewPoint)
	{

		double time = 0;
		if (mLastPointTime!=null)
		{
				// The absolute whole-second gap means out-of-order timestamps still add time; a 90
				// s gap, for example, becomes 1.5 minutes.
				time = Math.abs(Seconds.secondsBetween(pPointTime, mLastPointTime).getSeconds());
				time = time/60;
		}
		mElapsedMinutes += time;
		mLastPointTime = new DateTime(pPointTime);

		double distance = 0;
		if (mLastPoint != null && pNewPoint.isValid())
		{
			distance = GeoTools.calculateDistance(pNewPoint, mLastPoint, Units.Kilometers);
		}
		mElapsedDistance += distance;
		
		if (pNewPoint.isValid())
			mLastPoint = pNewPoint;
	}
	
	public double getElapsedMinutes()
	{
		if (mElapsedMinutes<0) return 0;
		return mElapsedMinutes;
		}
	
	public double getElapsedDistance()
	{
		return mElapsedDistance;
	}
	
	public LatLong getLastPoint()
	{
		return mLastPoint;
	}
	

}
