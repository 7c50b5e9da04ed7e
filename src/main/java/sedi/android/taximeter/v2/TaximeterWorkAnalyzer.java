package sedi.android.taximeter.v2;

/**
 * Counts what happened to the points offered to the taximeter, so a trip that ends with no time
 * and no distance can be explained in the error journal.
 */
public class TaximeterWorkAnalyzer {

    private int mPointCounter;
    private int mUncorrectTimeCounter;
    private int mUnvalidGpsStateCounter;
    private int mNullCounter;
    private int mNonGpsPointCounter;

    public synchronized void reset() {
        mPointCounter = 0;
        mUncorrectTimeCounter = 0;
        mUnvalidGpsStateCounter = 0;
        mNullCounter = 0;
        mNonGpsPointCounter = 0;
    }

    /** A point reached the taximeter. */
    public synchronized void tickPointCounter() {
        mPointCounter++;
    }

    /** A point older than the last one was dropped. */
    public synchronized void tickUncorrectTimeCounter() {
        mUncorrectTimeCounter++;
    }

    /** A point without a valid location was dropped. */
    public synchronized void tickUnvalidGpsStateCouner() {
        mUnvalidGpsStateCounter++;
    }

    /** A tick found no location at all. */
    public synchronized void tickNullCounter() {
        mNullCounter++;
    }

    /** A tick found a location that is not a valid GPS fix. */
    public synchronized void tickNonGpsPointCounter() {
        mNonGpsPointCounter++;
    }

    public synchronized String getAnalyzeInfo() {
        return "Points: " + mPointCounter
                + "\nPoints with incorrect time: " + mUncorrectTimeCounter
                + "\nPoints with invalid GPS state: " + mUnvalidGpsStateCounter
                + "\nTicks without location: " + mNullCounter
                + "\nTicks without GPS location: " + mNonGpsPointCounter;
    }
}
