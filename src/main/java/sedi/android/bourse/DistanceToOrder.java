package sedi.android.bourse;

/**
 * Distance from the driver to an order in kilometres, by road or in a straight line. Zero or less
 * means not known yet.
 */
public class DistanceToOrder {

    public enum DistanceType {
        ROAD, AIR
    }

    private final double mDistance;
    private final DistanceType mType;

    public DistanceToOrder() {
        this(0, DistanceType.AIR);
    }

    public DistanceToOrder(double distance, DistanceType type) {
        mDistance = distance;
        mType = type;
    }

    public DistanceToOrder(DistanceToOrder other) {
        this(other.mDistance, other.mType);
    }

    public double getDistance() {
        return mDistance;
    }

    public boolean isRoadDistance() {
        return mType == DistanceType.ROAD;
    }
}
