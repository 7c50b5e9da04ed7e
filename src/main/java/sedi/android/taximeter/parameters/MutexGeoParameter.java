/*
 * Holds three alternative location conditions: a geo point, a geo point group and a geozone. The
 * selected one drives enabled state, name, text, details and conflict checks, in the same way as
 * the calendar wrapper. The constructor prefers the group, then the zone, then the point.
 * FitForTransferPoint and FitWithoutTransferPoint read the point and group parameters directly,
 * whatever is selected, and ReturnTravelDiscountCollection uses them to filter discounts by an
 * optional transfer point. These two checks require all three members to be set, so they need the
 * three-argument constructor.
 */
package sedi.android.taximeter.parameters;

import android.content.Context;

import sedi.android.taximeter.enums.ConditionsUseGeoPoint;

public class MutexGeoParameter implements IParameter
{
    private GeoPointParameter m_geoPointParameter;
    private GeozoneParameter m_geozoneParameter;
    private GeoPointGroupParameter m_geoPointGroupParameter;
    private IParameter mSelectedParameter;

    public MutexGeoParameter()
    {
    }

    public MutexGeoParameter(GeoPointParameter geoPointParameter, GeoPointGroupParameter geoPointGroupParameter, GeozoneParameter geozoneParameter)
    {
        m_geoPointParameter = geoPointParameter;
        m_geoPointGroupParameter = geoPointGroupParameter;
        m_geozoneParameter = geozoneParameter;


        // Priority order: an enabled group first, then an enabled zone; if neither is enabled, the
        // point is selected even when it is disabled.
        if (geoPointGroupParameter.IsEnabled())
            SetParameter(geoPointGroupParameter);
        else if (geozoneParameter.IsEnabled())
            SetParameter(geozoneParameter);
        else SetParameter(geoPointParameter);

        SetEnabled(mSelectedParameter.IsEnabled());
    }

    public GeoPointParameter GetGeoPointParameter()
    {
        return m_geoPointParameter;
    }

    public GeozoneParameter GetGeozoneParameter()
    {
        return m_geozoneParameter;
    }

    public GeoPointGroupParameter GetGeoPointGroupParameter() { return m_geoPointGroupParameter;  }

    @Override
    public boolean IsCondition()
    {
        return true;
    }

    @Override
    public void SetCondition(boolean value)
    {
        //not using
    }

    public IParameter GetParameter()
    {
        return mSelectedParameter;
    }

    public void SetParameter(IParameter parameter)
    {
        // Only the three geo types are accepted, each by exact class; anything else leaves the
        // current selection unchanged.
        if (parameter.getClass() == GeoPointParameter.class
                || parameter.getClass() == GeozoneParameter.class
                || parameter.getClass() == GeoPointGroupParameter.class
                )
        {
            mSelectedParameter = parameter;
        }
    }

    @Override
    public void SetEnabled(boolean value)
    {
        if (mSelectedParameter != null)
        mSelectedParameter.SetEnabled(value);
    }

    @Override
    public boolean IsEnabled()
    {
        // False when nothing is selected, which is the state after the no-argument constructor.
        return mSelectedParameter != null && mSelectedParameter.IsEnabled();
    }

    public String GetParameterName()
    {
        if (mSelectedParameter.getClass() == GeoPointParameter.class)
        {
            return GeoPointParameter.PARAMETER_NAME;
        }
        else if (mSelectedParameter.getClass() == GeozoneParameter.class)
        {
            return GeozoneParameter.PARAMETER_NAME;
        }
        else if (mSelectedParameter.getClass() == GeoPointGroupParameter.class)
        {
            return GeoPointGroupParameter.PARAMETER_NAME;
        }
        else return "";
    }

    @Override
    public String toString()
    {
        // The text comes from the stored member of the same class, not from the selection object
        // itself.
        if (mSelectedParameter.getClass() == GeoPointParameter.class)
        {
            return m_geoPointParameter.toString();
        }
        else if (mSelectedParameter.getClass() == GeozoneParameter.class)
        {
            return m_geozoneParameter.toString();
        }
        else if (mSelectedParameter.getClass() == GeoPointGroupParameter.class)
        {
            return m_geoPointGroupParameter.toString();
        }
        else return "";
    }

    public boolean FindConflict(IParameter target)
    {
        // Only another wrapper counts, and only when both selections are the same kind; a point
        // against a zone falls through to false.
        if (target.getClass() == MutexGeoParameter.class)
        {
            MutexGeoParameter anotherGeoParameter = (MutexGeoParameter) target;
            if (mSelectedParameter.getClass() == GeoPointParameter.class
                    && anotherGeoParameter.GetParameter().getClass() == GeoPointParameter.class)
            {
                return m_geoPointParameter.FindConflict(anotherGeoParameter.GetParameter());
            }
            if (mSelectedParameter.getClass() == GeozoneParameter.class
                    && anotherGeoParameter.GetParameter().getClass() == GeozoneParameter.class)
            {
                return m_geozoneParameter.FindConflict(anotherGeoParameter.GetParameter());
            }
            if (mSelectedParameter.getClass() == GeoPointGroupParameter.class
                    && anotherGeoParameter.GetParameter().getClass() == GeoPointGroupParameter.class)
            {
                return m_geoPointGroupParameter.FindConflict(anotherGeoParameter.GetParameter());
            }
        }

        return false;
    }

    public String GetDetails(Context context) {

        // Requires a selection; a disabled one gives "" before dispatch.
        if (!mSelectedParameter.IsEnabled()) {
            return "";
        }

        if (mSelectedParameter.getClass() == GeoPointParameter.class) {
            return m_geoPointParameter.GetDetails(context);
        } else if (mSelectedParameter.getClass() == GeozoneParameter.class) {
            return m_geozoneParameter.GetDetails(context);
        } else if (mSelectedParameter.getClass() == GeoPointGroupParameter.class) {
            return m_geoPointGroupParameter.GetDetails(context);
        }
        return "";
    }

    public boolean FitForTransferPoint(GeoPointParameter transferGeoPoint)
    {
        // Fits when the transfer point matches either the point or the group condition, or when
        // FitWithoutTransferPoint already accepts the discount without one.
        return m_geoPointParameter.IsMatch(transferGeoPoint) || m_geoPointGroupParameter.IsMatch(transferGeoPoint) || FitWithoutTransferPoint();
    }

    public boolean FitWithoutTransferPoint()
    {
        // True when neither the point nor the group is enabled, or when the point's use condition
        // is Through, whether or not the point is enabled. For example, a disabled point, an
        // enabled group and a non-Through condition give false, so ReturnTravelDiscountCollection
        // drops that discount when no transfer point is given.
        return (!m_geoPointParameter.IsEnabled() && !m_geoPointGroupParameter.IsEnabled()) || (m_geoPointParameter.GetConditionsUse() == ConditionsUseGeoPoint.Through);
    }
}
