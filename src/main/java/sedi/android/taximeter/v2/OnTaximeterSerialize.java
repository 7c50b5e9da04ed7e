package sedi.android.taximeter.v2;

/**
 * Part of the taximeter state that writes itself to bytes for the saved taximeter data.
 */
public interface OnTaximeterSerialize {
    byte[] serialize();
}
